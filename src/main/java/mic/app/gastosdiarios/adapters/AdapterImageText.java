/*
 * Fills a list of rows, each with an icon and a label, from ModelImageText items. It can tint the
 * icon to the row text color and draws a check mark on checked items. getView reuses a recycled
 * row when one is given and restyles it through Theme on every call.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;
    private final Context context;
    /**
     * When true, each icon is tinted to the theme's row text color.
     */
    private final boolean changeDrawableColor;
    /**
     * Picks the larger check mark drawable on tablets.
     */
    private final boolean isTablet;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list,
                            boolean changeDrawableColor) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
        this.changeDrawableColor = changeDrawableColor;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_image_text, null);
        }

        Theme theme = new Theme(context, view);
        theme.setRowRelativeLayout(R.id.relativeLayout);
        ImageView imageSimple = view.findViewById(R.id.imageSimple);
        TextView textSimple = theme.setRowText(R.id.textSimple);
        ModelImageText modelImageText = getItem(position);

        if (modelImageText != null) {
            int res = modelImageText.getResource();
            String text = modelImageText.getText();
            // Literal text wins. When it is null, the string resource id from getString() is
            // resolved instead.
            text = text == null ? context.getString(modelImageText.getString()) : text;

            textSimple.setText(text);
            imageSimple.setImageResource(res);

            if (changeDrawableColor) {
                theme.changeDrawableColor(imageSimple, theme.getRowTextColor());
            }

            // Both branches set the end drawable, so a recycled row that was checked before loses
            // its mark when it shows an unchecked item.
            if (modelImageText.isChecked()) {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isTablet ? R.drawable.ok_medium : R.drawable.small_ok, 0);
            } else {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return view;
    }

}
