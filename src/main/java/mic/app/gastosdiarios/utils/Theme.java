package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;
import java.util.function.Consumer;

import mic.app.gastosdiarios.R;

/**
 * Colours the views of a screen, a dialog or a row after the "color_app" setting: a mode
 * ("light" or "dark", which gives the backgrounds and texts) and a colour (black, blue, green,
 * pink, purple, red, white or yellow, which gives toolbars, buttons and marks), e.g. "dark_blue".
 * The set* methods find the view by its id under the root view given to the constructor, colour
 * it and return it.
 */
public class Theme {

    private static final String TAG = "THEME";
    private static final String COLOR_APP = "color_app";
    private static final String DEFAULT_THEME = "light_black";

    /**
     * The order here is the order of the four resource arrays below. colorIndex picks from all of
     * them, so a colour added or moved must be added or moved at the same place in each.
     */
    private static final String[] COLORS = {
            "black", "blue", "green", "pink", "purple", "red", "white", "yellow"
    };
    private static final int[] COLOR_RESOURCES = {
            R.color.theme_black, R.color.theme_blue, R.color.theme_green, R.color.theme_pink,
            R.color.theme_purple, R.color.theme_red, R.color.theme_white, R.color.theme_yellow
    };
    private static final int[] BUTTON_BORDER_RESOURCES = {
            R.drawable.theme_button_border_black, R.drawable.theme_button_border_blue,
            R.drawable.theme_button_border_green, R.drawable.theme_button_border_pink,
            R.drawable.theme_button_border_purple, R.drawable.theme_button_border_red,
            R.drawable.theme_button_border_white, R.drawable.theme_button_border_yellow
    };
    private static final int[] BUTTON_FILLED_RESOURCES = {
            R.drawable.theme_button_filled_black, R.drawable.theme_button_filled_blue,
            R.drawable.theme_button_filled_green, R.drawable.theme_button_filled_pink,
            R.drawable.theme_button_filled_purple, R.drawable.theme_button_filled_red,
            R.drawable.theme_button_filled_white, R.drawable.theme_button_filled_yellow
    };
    private static final int[] CELL_ACCENT_RESOURCES = {
            R.drawable.theme_cell_accent_black, R.drawable.theme_cell_accent_blue,
            R.drawable.theme_cell_accent_green, R.drawable.theme_cell_accent_pink,
            R.drawable.theme_cell_accent_purple, R.drawable.theme_cell_accent_red,
            R.drawable.theme_cell_accent_white, R.drawable.theme_cell_accent_yellow
    };

    private final Context context;
    private final View root;
    private final Functions functions;

    /**
     * The current theme, e.g. "light_black".
     */
    public String color;

    private boolean dark;
    private int colorIndex;

    /**
     * The theme is read once, here. A theme stored later by another Theme object is not seen by
     * this one.
     */
    public Theme(Context context, View root) {
        this.context = context;
        this.root = root;
        this.functions = new Functions(context);
        readTheme(functions.getSharedPreferences().getString(COLOR_APP, DEFAULT_THEME));
    } /* Theme */

    /**
     * Splits e.g. "dark_blue" into dark = true and colorIndex = 1. A name with no "_" is read
     * whole as the colour, because indexOf gives -1, and is in light mode. Any theme not starting
     * with "dark_" is light.
     */
    private void readTheme(String theme) {
        color = theme;
        dark = theme.startsWith("dark_");
        // Reset first, so an unknown colour name falls back to black instead of keeping the index
        // of the previous theme.
        colorIndex = 0;
        String name = theme.substring(theme.indexOf('_') + 1);
        for (int n = 0; n < COLORS.length; n++) {
            if (COLORS[n].equals(name)) {
                colorIndex = n;
            }
        }
    } /* readTheme */

    /**
     * Stores a new theme ("light_blue", "dark_red" ...) and uses it from now on.
     */
    public void setNewTheme(String theme) {
        Log.i(TAG, "setNewTheme(): " + theme);
        // apply() writes the preference in the background, but this object changes at once. Other
        // Theme objects read the preference only when built, so they keep the old theme until made
        // again.
        functions.getSharedPreferences().edit().putString(COLOR_APP, theme).apply();
        readTheme(theme);
    } /* setNewTheme */

    public boolean isDark() {
        return dark;
    } /* isDark */

    public int getColor(int resource) {
        return ContextCompat.getColor(context, resource);
    } /* getColor */

    /**
     * colorIndex is always an index of COLORS, so it is in range for every resource array.
     */
    private int getPrimaryColor() {
        return getColor(COLOR_RESOURCES[colorIndex]);
    } /* getPrimaryColor */

    /**
     * The colour of texts and icons over the theme colour: dark over white and yellow, white
     * over the others.
     */
    private int getOnPrimaryColor() {
        String name = COLORS[colorIndex];
        boolean lightColor = name.equals("white") || name.equals("yellow");
        return getColor(lightColor ? R.color.theme_text_light : R.color.theme_on_color);
    } /* getOnPrimaryColor */

    /**
     * The colour of discreet texts over the theme colour: hints and unselected tabs.
     */
    private int getOnPrimaryDiscreteColor() {
        // 170 of 255 keeps about two thirds of the colour's opacity, so these texts show weaker
        // than the normal ones over the same colour.
        return ColorUtils.setAlphaComponent(getOnPrimaryColor(), 170);
    } /* getOnPrimaryDiscreteColor */

    /**
     * The theme colour for texts over the background; black and white, which would not show
     * over a background of their own kind, give the normal text colour.
     */
    private int getAccentTextColor() {
        String name = COLORS[colorIndex];
        if (name.equals("black") || name.equals("white")) {
            return getTextColor();
        }
        return getPrimaryColor();
    } /* getAccentTextColor */

    private int getBackgroundColor() {
        return getColor(dark ? R.color.theme_background_dark : R.color.theme_background_light);
    } /* getBackgroundColor */

    private int getSurfaceColor() {
        return getColor(dark ? R.color.theme_surface_dark : R.color.theme_surface_light);
    } /* getSurfaceColor */

    private int getDiscreteTextColor() {
        return getColor(dark
                ? R.color.theme_text_discrete_dark : R.color.theme_text_discrete_light);
    } /* getDiscreteTextColor */

    public int getTextColor() {
        return getColor(dark ? R.color.theme_text_dark : R.color.theme_text_light);
    } /* getTextColor */

    public int getRowTextColor() {
        return getTextColor();
    } /* getRowTextColor */

    /**
     * The colour of texts that can be edited or are switched on.
     */
    public int getEditTextColor() {
        return getAccentTextColor();
    } /* getEditTextColor */

    public int getCellSundayTextColor() {
        return getAccentTextColor();
    } /* getCellSundayTextColor */

    public int getDrawerTextColor() {
        return getTextColor();
    } /* getDrawerTextColor */

    public int getDrawerDividerColor() {
        return getColor(dark ? R.color.theme_divider_dark : R.color.theme_divider_light);
    } /* getDrawerDividerColor */

    public int getButtonBorderResource() {
        return BUTTON_BORDER_RESOURCES[colorIndex];
    } /* getButtonBorderResource */

    public int getButtonFilledResource() {
        return BUTTON_FILLED_RESOURCES[colorIndex];
    } /* getButtonFilledResource */

    public int getCellNormalResource() {
        return dark ? R.drawable.theme_cell_dark : R.drawable.theme_cell_light;
    } /* getCellNormalResource */

    public int getCellSundayResource() {
        return CELL_ACCENT_RESOURCES[colorIndex];
    } /* getCellSundayResource */

    public int getRowBackgroundResource() {
        return dark ? R.drawable.theme_row_dark : R.drawable.theme_row_light;
    } /* getRowBackgroundResource */

    public int getDrawerBackgroundResource() {
        return dark ? R.drawable.theme_drawer_dark : R.drawable.theme_drawer_light;
    } /* getDrawerBackgroundResource */

    /**
     * Uses the same accent drawables as the Sunday cells.
     */
    public int getDrawerSelectedItem() {
        return CELL_ACCENT_RESOURCES[colorIndex];
    } /* getDrawerSelectedItem */

    /**
     * The back arrow of the toolbars, in the colour of the toolbar's texts.
     */
    public Drawable getNavigationDrawable() {
        Drawable drawable = Objects.requireNonNull(AppCompatResources.getDrawable(context,
                androidx.appcompat.R.drawable.abc_ic_ab_back_material));
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same back-arrow resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, getOnPrimaryColor());
        return drawable;
    } /* getNavigationDrawable */

    public void changeDrawableColor(ImageView imageView, int color) {
        // SRC_IN keeps the image's shape and replaces all its colours with the given one.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    } /* changeDrawableColor */

    /**
     * The view of the id under the root; null, and nothing coloured, when the root does not hold
     * it (e.g. an id of a dialog asked of a screen's theme).
     */
    private <T extends View> T find(int id) {
        // findViewById also matches the root itself, not only the views under it.
        T view = root.findViewById(id);
        if (view == null) {
            Log.w(TAG, "No view " + context.getResources().getResourceEntryName(id)
                    + " under the root");
        }
        return view;
    } /* find */

    /**
     * Finds the view of the id and, when the root holds it, colours it.
     */
    private <T extends View> T style(int id, Consumer<T> styler) {
        T view = find(id);
        if (view != null) {
            styler.accept(view);
        }
        return view;
    } /* style */

    /**
     * Walks up every ancestor, not only the parent, so a view nested in a layout inside a toolbar
     * also counts.
     */
    private boolean isInToolbar(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof Toolbar) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    } /* isInToolbar */

    public View setLayoutMain(int id) {
        return style(id, view -> view.setBackgroundColor(getBackgroundColor()));
    } /* setLayoutMain */

    public View setRelativeLayoutMain(int id) {
        return style(id, view -> view.setBackgroundColor(getBackgroundColor()));
    } /* setRelativeLayoutMain */

    public View setConstraintLayoutMain(int id) {
        return style(id, view -> view.setBackgroundColor(getBackgroundColor()));
    } /* setConstraintLayoutMain */

    public View setScrollMain(int id) {
        return style(id, view -> view.setBackgroundColor(getBackgroundColor()));
    } /* setScrollMain */

    public View setDialogLinearLayout(int id) {
        return style(id, view -> view.setBackgroundColor(getSurfaceColor()));
    } /* setDialogLinearLayout */

    public TextView setTextView(int id) {
        return style(id, (TextView view) -> view.setTextColor(getTextColor()));
    } /* setTextView */

    public TextView setHeaderText(int id) {
        return style(id, (TextView view) -> view.setTextColor(getAccentTextColor()));
    } /* setHeaderText */

    public TextView setTitleDialog(int id) {
        return style(id, (TextView view) -> view.setTextColor(getAccentTextColor()));
    } /* setTitleDialog */

    public TextView setTextDialog(int id) {
        return style(id, (TextView view) -> view.setTextColor(getTextColor()));
    } /* setTextDialog */

    /**
     * A text of a two-way selector of a dialog; its background is set by the caller.
     */
    public TextView setSelector(Dialog dialog, int id) {
        // Looks in the dialog, not under the root, and does not skip a missing id as style() does,
        // so the id must be in the dialog.
        TextView textView = dialog.findViewById(id);
        textView.setTextColor(getTextColor());
        return textView;
    } /* setSelector */

    public EditText setEditText(int id) {
        return style(id, (EditText view) -> {
            view.setTextColor(getTextColor());
            view.setHintTextColor(getDiscreteTextColor());
            // The background tint colours the line under the text.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(getAccentTextColor()));
        });
    } /* setEditText */

    /**
     * A text that opens a list; inside a toolbar it takes the toolbar's text colour.
     */
    public TextView setSpinner(int id) {
        return style(id, (TextView view) -> {
            // Inside a toolbar the border background is left out, and the text takes the colour
            // that shows over the toolbar.
            if (isInToolbar(view)) {
                view.setTextColor(getOnPrimaryColor());
            } else {
                view.setBackgroundResource(getButtonBorderResource());
                view.setTextColor(getTextColor());
            }
        });
    } /* setSpinner */

    public View setButton(int id) {
        return style(id, view -> {
            view.setBackgroundResource(getButtonFilledResource());
            // Any view can be given this background; only text views, buttons among them, get the
            // text colour.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getOnPrimaryColor());
            }
        });
    } /* setButton */

    public ImageButton setActionButton(int id) {
        return style(id, (ImageButton view) -> {
            // A tint, unlike a new background, keeps the button's own shape.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(getPrimaryColor()));
            changeDrawableColor(view, getOnPrimaryColor());
        });
    } /* setActionButton */

    public ImageView setImageView(int id) {
        return style(id, (ImageView view) -> changeDrawableColor(view, getAccentTextColor()));
    } /* setImageView */

    /**
     * The toolbar in the theme colour, with its texts in the colour that shows over it.
     */
    public Toolbar setToolbar(int id) {
        return style(id, (Toolbar view) -> {
            view.setBackgroundColor(getPrimaryColor());
            view.setTitleTextColor(getOnPrimaryColor());
            // Texts the toolbar holds besides its title, at any depth, would otherwise keep the
            // background's text colour and might not show over the theme colour.
            colorToolbarTexts(view);
        });
    } /* setToolbar */

    private void colorToolbarTexts(ViewGroup group) {
        for (int n = 0; n < group.getChildCount(); n++) {
            View child = group.getChildAt(n);
            // An EditText is a TextView, so it is coloured here and its hint gets the weaker
            // colour.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getOnPrimaryColor());
                ((TextView) child).setHintTextColor(getOnPrimaryDiscreteColor());
            } else if (child instanceof ViewGroup) {
                colorToolbarTexts((ViewGroup) child);
            }
        }
    } /* colorToolbarTexts */

    public TabLayout setTabLayout(int id) {
        return style(id, (TabLayout view) -> {
            view.setBackgroundColor(getPrimaryColor());
            // The unselected colour comes first, the selected one second.
            view.setTabTextColors(getOnPrimaryDiscreteColor(), getOnPrimaryColor());
            view.setSelectedTabIndicatorColor(getOnPrimaryColor());
        });
    } /* setTabLayout */

    public ListView setListView(int id) {
        return setListView(id, 0);
    } /* setListView */

    /**
     * A list with thin dividers; type 0 lies on a screen, type 1 in a dialog.
     */
    public ListView setListView(int id, int type) {
        return style(id, (ListView view) -> {
            // Any type other than 1 takes the screen background.
            view.setBackgroundColor(type == 1 ? getSurfaceColor() : getBackgroundColor());
            view.setDivider(new ColorDrawable(getDrawerDividerColor()));
            // One pixel, as setDividerHeight counts pixels.
            view.setDividerHeight(1);
        });
    } /* setListView */

    /**
     * The list's background; rows it already shows are bound again, so a new theme reaches them.
     */
    public RecyclerView setRecyclerView(int id) {
        return style(id, (RecyclerView view) -> {
            view.setBackgroundColor(getBackgroundColor());
            if (view.getAdapter() != null) view.getAdapter().notifyDataSetChanged();
        });
    } /* setRecyclerView */

    public View setRowLayout(int id) {
        return style(id, view -> view.setBackgroundResource(getRowBackgroundResource()));
    } /* setRowLayout */

    public View setRowRelativeLayout(int id) {
        return style(id, view -> view.setBackgroundResource(getRowBackgroundResource()));
    } /* setRowRelativeLayout */

    /**
     * The frame that holds a row's bar; it shows the empty part of the bar.
     */
    public ViewGroup setRowFrameLayout(int id) {
        return style(id, (ViewGroup view) -> view.setBackgroundColor(getDrawerDividerColor()));
    } /* setRowFrameLayout */

    public TextView setRowText(int id) {
        return style(id, (TextView view) -> view.setTextColor(getRowTextColor()));
    } /* setRowText */

    public TextView setRowTextDiscrete(int id) {
        return style(id, (TextView view) -> view.setTextColor(getDiscreteTextColor()));
    } /* setRowTextDiscrete */

    public ImageView setIconDrawer(int id) {
        return style(id, (ImageView view) -> changeDrawableColor(view, getDrawerTextColor()));
    } /* setIconDrawer */

    public TextView setTextDrawer(int id) {
        return style(id, (TextView view) -> view.setTextColor(getDrawerTextColor()));
    } /* setTextDrawer */

    public TextView setCalculatorTextResult(int id) {
        return style(id, (TextView view) -> view.setTextColor(getTextColor()));
    } /* setCalculatorTextResult */

    public View setCalculatorButtonNumber(int id) {
        return style(id, view -> {
            // Number keys take the plain cell background, while operator keys take the filled
            // theme colour.
            view.setBackgroundResource(getCellNormalResource());
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getTextColor());
            }
        });
    } /* setCalculatorButtonNumber */

    public View setCalculatorButtonOperator(int id) {
        // Operator keys look like the filled theme buttons.
        return setButton(id);
    } /* setCalculatorButtonOperator */

    public View setCalculatorImageDelete(int id) {
        return setImageView(id);
    } /* setCalculatorImageDelete */

} /* Class */
