/*
 * Runs the settings screen: a RecyclerView lists the options, and a tap on a row is routed by
 * select to a dialog, to another activity, or to an outside link or email. Most dialogs read their
 * starting values from the shared preferences and write changes back with apply(), either as the
 * user changes each control or when Save is pressed. The notification and password dialogs keep
 * their work-in-progress values in instance fields, which their listeners change and their save
 * methods read. The host activity must implement both listener interfaces so that theme and
 * floating button changes reach the rest of the screen. onAttach must run before onCreateView, and
 * onResume must run before any theme change, because setTheme reports through the analytics object
 * created there.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.adapters.AdapterLanguages;
import mic.app.gastosdiarios.adapters.AdapterSettings;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Options run only while the fragment is attached and its view exists, because every handler uses
 * the context, preferences and helpers set up in onAttach and onCreateView.
 */
public class FragmentSettings extends Fragment {

    /**
     * Stored as ints under the "floating_button" key, so renumbering these changes what already
     * saved settings mean.
     */
    private static final int FLOATING_BUTTON_HIDE = 0;
    private static final int FLOATING_BUTTON_SIMPLE = 1;
    private static final int FLOATING_BUTTON_MENU = 2;
    /**
     * Stored as ints under the "button_save" key, so the same renumbering warning applies.
     */
    private static final int BUTTON_SAVE_TOP = 0;
    private static final int BUTTON_SAVE_DOWN = 1;
    private static final int BUTTON_SAVE_BOTH = 2;

    /**
     * Working copy of the password switch while its dialog is open; updateSelector sets it and
     * savePassword decides which branch to take from it.
     */
    private boolean isPasswordEnabled;
    /**
     * Set by the biometric switch, cleared by authenticateWithBiometric when a check fails, and
     * saved by savePassword.
     */
    private boolean isPasswordBiometric;
    /**
     * Notification state while the notification dialog is open; it is loaded from preferences each
     * time the dialog opens and is only persisted by saveNotification.
     */
    private boolean isNotificationEnabled;
    /**
     * Hour of day, kept within 0..23 by the wrap-around arrow handlers.
     */
    private int notificationHours;
    /**
     * Minute, kept within 0..59 by the wrap-around arrow handlers.
     */
    private int notificationMinutes;
    /**
     * Styles the fragment's own views; showDialogHelp and showDialogDevelopment build local Theme
     * objects for their inflated views and do not use this one.
     */
    private Theme theme;
    /**
     * The sixteen colour buttons are fields so that getTheme and disableButton can reach them;
     * they stay null until showDialogChangeColors assigns them from its dialog.
     */
    private ImageButton buttonLightBlack;
    private ImageButton buttonLightBlue;
    private ImageButton buttonLightGreen;
    private ImageButton buttonLightPink;
    private ImageButton buttonLightPurple;
    private ImageButton buttonLightRed;
    private ImageButton buttonLightWhite;
    private ImageButton buttonLightYellow;
    private ImageButton buttonDarkBlack;
    private ImageButton buttonDarkBlue;
    private ImageButton buttonDarkGreen;
    private ImageButton buttonDarkPink;
    private ImageButton buttonDarkPurple;
    private ImageButton buttonDarkRed;
    private ImageButton buttonDarkWhite;
    private ImageButton buttonDarkYellow;
    /**
     * Points to the same object as context; both are assigned in onAttach.
     */
    private Activity activity;
    private Context context;
    private Functions functions;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private SetAnalytics analytics;
    private SharedPreferences preferences;
    /**
     * Holds the setting rows; select asks it for a stable index instead of using the raw row
     * position.
     */
    private AdapterSettings adapterSetting;
    private RecyclerView recyclerView;
    /**
     * Text of the string last picked in showDialogStrings; it starts empty and survives between
     * translation dialogs for the life of the fragment.
     */
    private String originalString = "";
    /**
     * The host activity cast in onAttach; it is told the colour key whenever the theme changes.
     */
    private OnChangeThemeListener listenerTheme;
    /**
     * The host activity cast in onAttach; it is told to refresh when the floating button dialog is
     * closed.
     */
    private OnFloatingButtonListener listenerFloatingButton;

    /**
     * Implemented by the host activity so it can restyle itself when a colour is picked here.
     */
    public interface OnChangeThemeListener {

        /**
         * Receives a colour key in the same form stored under "color_app", for example
         * "dark_blue".
         */
        void updateTheme(String theme);

    }

    /**
     * Implemented by the host activity so it can re-read the "floating_button" preference.
     */
    public interface OnFloatingButtonListener {

        /**
         * Called with no arguments, so the host has to read the new choice from preferences
         * itself.
         */
        void setFloatingButton();

    }

    /**
     * Captures the context and requires the host to implement both listener interfaces before any
     * option can fire.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
        // If the host implements only one interface, the second cast fails and attaching stops
        // with a ClassCastException whose message is the activity's toString.
        try {
            listenerTheme = (OnChangeThemeListener) activity;
            listenerFloatingButton = (OnFloatingButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    /**
     * Creates the helpers in dependency order: preferences come from functions, and the recycler
     * view is looked up through theme, so both must exist first.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);
        theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        theme.setLayoutMain(R.id.layoutMain);
        adapterSetting = new AdapterSettings(context);
        // theme.setRecyclerView returns the RecyclerView with that id found in the inflated view,
        // and the adapter and click support are then attached to it.
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapterSetting);
        // Fixed size tells the RecyclerView that adapter changes do not resize the list itself,
        // which lets it skip a layout pass.
        recyclerView.setHasFixedSize(true);
        // Every row tap goes to select with its adapter position; select turns that position into
        // an option index.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> select(position));
        return view;
    }

    /**
     * The analytics object is rebuilt on each resume; setTheme depends on it, so a colour cannot
     * be picked before the first resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics = new SetAnalytics(context);
    }

    /**
     * There is no save step: each of the four visible switches writes its own preference key the
     * moment it is toggled, and Close only dismisses the dialog.
     */
    @SuppressWarnings("Convert2Lambda")
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogTransfers() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfers_config, true);
        customDialog.setTextDialog(R.id.textInfo);
        Switch switch01 = customDialog.setSwitchDialog(R.id.switchTransfer01);
        Switch switch02 = customDialog.setSwitchDialog(R.id.switchTransfer02);
        Switch switch03 = customDialog.setSwitchDialog(R.id.switchTransfer03);
        Switch switch04 = customDialog.setSwitchDialog(R.id.switchTransfer04);
        Switch switch05 = customDialog.setSwitchDialog(R.id.switchTransfer05);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // The fifth switch exists in the layout but is hidden, so it never shows and has no stored
        // key.
        switch05.setVisibility(View.GONE);
        // Each key defaults to true when it has never been saved, so all four options start
        // switched on.
        switch01.setChecked(preferences.getBoolean("transfers_reports_by_date", true));
        switch02.setChecked(preferences.getBoolean("transfers_reports_by_category", true));
        switch03.setChecked(preferences.getBoolean("transfers_summaries", true));
        switch04.setChecked(preferences.getBoolean("transfers_budgets", true));
        // Listeners are attached after setChecked, so the initial state shown does not trigger a
        // write back to preferences.
        switch01.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putBoolean("transfers_reports_by_date", isChecked).apply());
        switch02.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putBoolean("transfers_reports_by_category", isChecked).apply());
        switch03.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putBoolean("transfers_summaries", isChecked).apply());
        switch04.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putBoolean("transfers_budgets", isChecked).apply());
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Each of the three radio groups stores a fixed literal string, and these same literals are
     * compared when the dialog opens.
     */
    @SuppressLint("NonConstantResourceId")
    private void showDialogDateFormat() {
        // The defaults apply when nothing is saved yet: "dd/mm/yyyy", "12:00 pm" and "sunday".
        String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
        String timeFormat = preferences.getString("time_format", "12:00 pm");
        String weekStartDay = preferences.getString("week_start_day", "sunday");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format, true);
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setTitleDialog(R.id.titleDialog3);
        customDialog.setRadioButtonDialog(R.id.radioDate1);
        customDialog.setRadioButtonDialog(R.id.radioDate2);
        customDialog.setRadioButtonDialog(R.id.radioDate3);
        customDialog.setRadioButtonDialog(R.id.radioTime1);
        customDialog.setRadioButtonDialog(R.id.radioTime2);
        customDialog.setRadioButtonDialog(R.id.radioWeek1);
        customDialog.setRadioButtonDialog(R.id.radioWeek2);
        RadioGroup radioGroup1 = dialog.findViewById(R.id.radioDate);
        RadioGroup radioGroup2 = dialog.findViewById(R.id.radioTime);
        RadioGroup radioGroup3 = dialog.findViewById(R.id.radioWeek);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // The checks run one after another; a stored value that matches none of the literals
        // leaves its group with no button checked.
        if (dateFormat.equals("dd/mm/yyyy")) {
            radioGroup1.check(R.id.radioDate1);
        }
        if (dateFormat.equals("mm/dd/yyyy")) {
            radioGroup1.check(R.id.radioDate2);
        }
        if (dateFormat.equals("yyyy/mm/dd")) {
            radioGroup1.check(R.id.radioDate3);
        }
        if (timeFormat.equals("12:00 pm")) {
            radioGroup2.check(R.id.radioTime1);
        }
        if (timeFormat.equals("24:00 hrs")) {
            radioGroup2.check(R.id.radioTime2);
        }
        if (weekStartDay.equals("sunday")) {
            radioGroup3.check(R.id.radioWeek1);
        }
        if (weekStartDay.equals("monday")) {
            radioGroup3.check(R.id.radioWeek2);
        }
        // Listeners are added after the initial check() calls, so preselecting a button does not
        // rewrite the value that was just read.
        radioGroup1.setOnCheckedChangeListener((group, idCheck) -> {
            switch (idCheck) {
                case R.id.radioDate1:
                    preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                    break;
                case R.id.radioDate2:
                    preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                    break;
                case R.id.radioDate3:
                    preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                    break;
            }
        });
        radioGroup2.setOnCheckedChangeListener((group, idCheck) -> {
            switch (idCheck) {
                case R.id.radioTime1:
                    preferences.edit().putString("time_format", "12:00 pm").apply();
                    break;
                case R.id.radioTime2:
                    preferences.edit().putString("time_format", "24:00 hrs").apply();
                    break;
            }
        });
        radioGroup3.setOnCheckedChangeListener((group, idCheck) -> {
            switch (idCheck) {
                case R.id.radioWeek1:
                    preferences.edit().putString("week_start_day", "sunday").apply();
                    break;
                case R.id.radioWeek2:
                    preferences.edit().putString("week_start_day", "monday").apply();
                    break;
            }
        });
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The preview image follows the floating-button radio group at all times, and the host is only
     * told about the change when Close is pressed.
     */
    @SuppressWarnings("Convert2Lambda")
    @SuppressLint("NonConstantResourceId")
    private void showDialogFloatingButton() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_floating_button, true);
        theme.setTitleDialog(R.id.titleDialog1);
        theme.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton1);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton2);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton3);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave1);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave2);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave3);
        ImageView image = dialog.findViewById(R.id.imageFloatingButton);
        RadioGroup radioFloatingButton = dialog.findViewById(R.id.radioFloatingButton);
        RadioGroup radioButtonSave = dialog.findViewById(R.id.radioButtonSave);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // The default is the simple style (1); an int outside 0..2 leaves both the radio group and
        // the preview image unset.
        int floatingButton = preferences.getInt("floating_button", FLOATING_BUTTON_SIMPLE);
        switch (floatingButton) {
            case FLOATING_BUTTON_HIDE:
                image.setImageResource(R.drawable.floating_button_01);
                radioFloatingButton.check(R.id.radioFloatingButton1);
                break;
            case FLOATING_BUTTON_SIMPLE:
                image.setImageResource(R.drawable.floating_button_02);
                radioFloatingButton.check(R.id.radioFloatingButton2);
                break;
            case FLOATING_BUTTON_MENU:
                image.setImageResource(R.drawable.floating_button_03);
                radioFloatingButton.check(R.id.radioFloatingButton3);
                break;
        }
        // The default is the bottom position (1); other ints leave the group unchecked.
        int buttonSaveAt = preferences.getInt("button_save", BUTTON_SAVE_DOWN);
        switch (buttonSaveAt) {
            case BUTTON_SAVE_TOP:
                radioButtonSave.check(R.id.radioButtonSave1);
                break;
            case BUTTON_SAVE_DOWN:
                radioButtonSave.check(R.id.radioButtonSave2);
                break;
            case BUTTON_SAVE_BOTH:
                radioButtonSave.check(R.id.radioButtonSave3);
                break;
        }
        // Each choice updates the preview and saves at once, so a back-press dismissal still keeps
        // the new value even though the host is not notified.
        radioFloatingButton.setOnCheckedChangeListener((group, idCheck) -> {
            switch (idCheck) {
                case R.id.radioFloatingButton1:
                    image.setImageResource(R.drawable.floating_button_01);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_HIDE).apply();
                    break;
                case R.id.radioFloatingButton2:
                    image.setImageResource(R.drawable.floating_button_02);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_SIMPLE).apply();
                    break;
                case R.id.radioFloatingButton3:
                    image.setImageResource(R.drawable.floating_button_03);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_MENU).apply();
                    break;
            }
        });
        radioButtonSave.setOnCheckedChangeListener((group, idCheck) -> {
            switch (idCheck) {
                case R.id.radioButtonSave1:
                    preferences.edit().putInt("button_save", BUTTON_SAVE_TOP).apply();
                    break;
                case R.id.radioButtonSave2:
                    preferences.edit().putInt("button_save", BUTTON_SAVE_DOWN).apply();
                    break;
                case R.id.radioButtonSave3:
                    preferences.edit().putInt("button_save", BUTTON_SAVE_BOTH).apply();
                    break;
            }
        });
        // The listener is called before dismiss so the host reads the value that has just been
        // stored.
        buttonClose.setOnClickListener(view -> {
            listenerFloatingButton.setFloatingButton();
            dialog.dismiss();
        });
    }

    /**
     * The list is built once before the dialog opens, and the tapped entry is looked up by
     * position in that same list.
     */
    private void showDialogChangeLanguage() {
        List<ModelLanguage> list = getLanguages();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listLanguages = customDialog.setListViewDialog(R.id.listView);
        listLanguages.setAdapter(new AdapterLanguages(context, list));
        listLanguages.setOnItemClickListener((parent, view, position, id) -> {
            changeLanguage(list.get(position));
            dialog.dismiss();
        });
    }

    /**
     * Saves the code, switches the app locale, and then refreshes the visible texts, because the
     * activity is not recreated here.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void changeLanguage(ModelLanguage model) {
        // The default entry saves an empty code, which getLanguages later matches as the selected
        // entry.
        preferences.edit().putString("application_language", model.getCode()).apply();
        // The default entry is recognised by its string resource key, not by its code, and it
        // switches the app back to the system locale.
        if (model.getKey() == R.string.language_default) {
            Lingver.getInstance().setFollowSystemLocale(context);
        } else {
            Lingver.getInstance().setLocale(context, model.getCode());
        }
        // Rebinding every row makes the setting labels load again under the new locale.
        adapterSetting.notifyDataSetChanged();
        // The header views belong to the host activity and are looked up there; the layout must
        // contain all three ids or setText will fail.
        TextView textTitle = activity.findViewById(R.id.textTitle);
        TextView textAppName = activity.findViewById(R.id.textAppName);
        TextView textAppVersion = activity.findViewById(R.id.textAppVersion);
        // The result has the form version + " - " + licence label; for example, a version of "4.0"
        // on a licensed copy gives "4.0 - " followed by the professional string.
        String license = functions.getAppVersion() + " - ";
        String license_type = context.getString(purchaseManager.isLicensed() ? R.string.professional : R.string.free);
        license = license + license_type;
        textTitle.setText(R.string.title_settings);
        textAppName.setText(R.string.app_name);
        textAppVersion.setText(license);
    }

    /**
     * Builds the picker list with the default entry first and the rest sorted by their localized
     * display names, so the order changes with the current UI language.
     */
    private List<ModelLanguage> getLanguages() {
        List<ModelLanguage> listFixed = new ArrayList<>();
        List<ModelLanguage> listSorted = new ArrayList<>();
        // Fixed languages
        addLanguage(listFixed, "", R.string.language_default);
        // Sorted languages
        addLanguage(listSorted, "ca", R.string.language_catalan);
        addLanguage(listSorted, "de", R.string.language_german);
        addLanguage(listSorted, "en", R.string.language_english);
        addLanguage(listSorted, "es", R.string.language_spanish);
        addLanguage(listSorted, "fr", R.string.language_french);
        addLanguage(listSorted, "in", R.string.language_indonesian);
        addLanguage(listSorted, "it", R.string.language_italian);
        addLanguage(listSorted, "ko", R.string.language_korean);
        addLanguage(listSorted, "pt", R.string.language_portuguese);
        addLanguage(listSorted, "ro", R.string.language_romanian);
        addLanguage(listSorted, "ru", R.string.language_russian);
        addLanguage(listSorted, "uk", R.string.language_ukrainian);
        addLanguage(listSorted, "zh", R.string.language_chinese);
        // The comparison ignores case and uses the names resolved through context.getString, not
        // the codes.
        Collections.sort(listSorted, (model01, model02) ->
                model01.getValue().compareToIgnoreCase(model02.getValue()));
        // The default entry stays at index 0 because the sorted list is appended after it.
        listFixed.addAll(listSorted);
        // Mark the selected language
        String code = preferences.getString("application_language", "");
        Log.i("LANGUAGE_CODE", "code: " + code);
        // All codes in the list are distinct, so at most one entry ends up selected.
        for (ModelLanguage model : listFixed) {
            if (code.equals(model.getCode())) {
                model.setSelected(true);
            }
        }
        return listFixed;
    }

    /**
     * The display name is resolved at build time, so it reflects the locale active when the dialog
     * opens.
     */
    private void addLanguage(List<ModelLanguage> list, String code, int key) {
        ModelLanguage model = new ModelLanguage(code, key, context.getString(key));
        list.add(model);
    }

    /**
     * Assigns the sixteen button fields from the new dialog, marks the current colour, wires each
     * button to apply its colour key, and then locks the paid colours for unlicensed users.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogChangeColors() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_change_colors, true);
        customDialog.setTextDialog(R.id.textLight);
        customDialog.setTextDialog(R.id.textDark);
        buttonLightBlack = dialog.findViewById(R.id.buttonLightBlack);
        buttonLightBlue = dialog.findViewById(R.id.buttonLightBlue);
        buttonLightGreen = dialog.findViewById(R.id.buttonLightGreen);
        buttonLightPink = dialog.findViewById(R.id.buttonLightPink);
        buttonLightPurple = dialog.findViewById(R.id.buttonLightPurple);
        buttonLightRed = dialog.findViewById(R.id.buttonLightRed);
        buttonLightWhite = dialog.findViewById(R.id.buttonLightWhite);
        buttonLightYellow = dialog.findViewById(R.id.buttonLightYellow);
        buttonDarkBlack = dialog.findViewById(R.id.buttonDarkBlack);
        buttonDarkBlue = dialog.findViewById(R.id.buttonDarkBlue);
        buttonDarkGreen = dialog.findViewById(R.id.buttonDarkGreen);
        buttonDarkPink = dialog.findViewById(R.id.buttonDarkPink);
        buttonDarkPurple = dialog.findViewById(R.id.buttonDarkPurple);
        buttonDarkRed = dialog.findViewById(R.id.buttonDarkRed);
        buttonDarkWhite = dialog.findViewById(R.id.buttonDarkWhite);
        buttonDarkYellow = dialog.findViewById(R.id.buttonDarkYellow);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> dialog.dismiss());
        // This runs before the lock step, so a locked current colour shows the padlock rather than
        // the checkmark.
        getTheme();
        // Every colour button works the same way: apply the key through setTheme, then close the
        // dialog.
        buttonLightBlack.setOnClickListener(view -> {
            setTheme("light_black");
            dialog.dismiss();
        });
        buttonLightBlue.setOnClickListener(view -> {
            setTheme("light_blue");
            dialog.dismiss();
        });
        buttonLightGreen.setOnClickListener(view -> {
            setTheme("light_green");
            dialog.dismiss();
        });
        buttonLightPink.setOnClickListener(view -> {
            setTheme("light_pink");
            dialog.dismiss();
        });
        buttonLightPurple.setOnClickListener(view -> {
            setTheme("light_purple");
            dialog.dismiss();
        });
        buttonLightRed.setOnClickListener(view -> {
            setTheme("light_red");
            dialog.dismiss();
        });
        buttonLightWhite.setOnClickListener(view -> {
            setTheme("light_white");
            dialog.dismiss();
        });
        buttonLightYellow.setOnClickListener(view -> {
            setTheme("light_yellow");
            dialog.dismiss();
        });
        buttonDarkBlack.setOnClickListener(view -> {
            setTheme("dark_black");
            dialog.dismiss();
        });
        buttonDarkBlue.setOnClickListener(view -> {
            setTheme("dark_blue");
            dialog.dismiss();
        });
        buttonDarkGreen.setOnClickListener(view -> {
            setTheme("dark_green");
            dialog.dismiss();
        });
        buttonDarkPink.setOnClickListener(view -> {
            setTheme("dark_pink");
            dialog.dismiss();
        });
        buttonDarkPurple.setOnClickListener(view -> {
            setTheme("dark_purple");
            dialog.dismiss();
        });
        buttonDarkRed.setOnClickListener(view -> {
            setTheme("dark_red");
            dialog.dismiss();
        });
        buttonDarkWhite.setOnClickListener(view -> {
            setTheme("dark_white");
            dialog.dismiss();
        });
        buttonDarkYellow.setOnClickListener(view -> {
            setTheme("dark_yellow");
            dialog.dismiss();
        });
        // Unlicensed users can only use light_black, dark_black and dark_white; the other thirteen
        // buttons are locked.
        if (!purchaseManager.isLicensed()) {
            // This must come after the click listeners are set, because Android's
            // setOnClickListener makes a view clickable again and would undo setClickable(false).
            disableButton(buttonLightBlue);
            disableButton(buttonLightGreen);
            disableButton(buttonLightPink);
            disableButton(buttonLightPurple);
            disableButton(buttonLightRed);
            disableButton(buttonLightWhite);
            disableButton(buttonLightYellow);
            disableButton(buttonDarkBlue);
            disableButton(buttonDarkGreen);
            disableButton(buttonDarkPink);
            disableButton(buttonDarkPurple);
            disableButton(buttonDarkRed);
            disableButton(buttonDarkYellow);
        }
        // Entry animations use mixed directions and durations of 500, 750 or 1000 ms, so the
        // buttons appear in a staggered way.
        YoYo.with(Techniques.ZoomInLeft).duration(500).playOn(buttonLightBlack);
        YoYo.with(Techniques.ZoomInLeft).duration(750).playOn(buttonLightPurple);
        YoYo.with(Techniques.ZoomInRight).duration(1000).playOn(buttonLightPink);
        YoYo.with(Techniques.ZoomInRight).duration(500).playOn(buttonLightYellow);
        YoYo.with(Techniques.ZoomIn).duration(750).playOn(buttonLightBlue);
        YoYo.with(Techniques.ZoomIn).duration(1000).playOn(buttonLightWhite);
        YoYo.with(Techniques.ZoomInDown).duration(500).playOn(buttonLightGreen);
        YoYo.with(Techniques.ZoomInDown).duration(750).playOn(buttonLightRed);
        YoYo.with(Techniques.ZoomInLeft).duration(1000).playOn(buttonDarkBlack);
        YoYo.with(Techniques.ZoomInLeft).duration(500).playOn(buttonDarkPurple);
        YoYo.with(Techniques.ZoomInRight).duration(750).playOn(buttonDarkPink);
        YoYo.with(Techniques.ZoomInRight).duration(1000).playOn(buttonDarkYellow);
        YoYo.with(Techniques.ZoomIn).duration(500).playOn(buttonDarkBlue);
        YoYo.with(Techniques.ZoomIn).duration(750).playOn(buttonDarkWhite);
        YoYo.with(Techniques.ZoomInDown).duration(1000).playOn(buttonDarkGreen);
        YoYo.with(Techniques.ZoomInDown).duration(500).playOn(buttonDarkRed);
    }

    /**
     * Marks only the button that matches the stored colour key (the default is "light_black"); a
     * key not in this list marks nothing.
     */
    private void getTheme() {
        String currentColor = preferences.getString("color_app", "light_black");
        if (currentColor.equals("light_black"))
            updateImageButton(buttonLightBlack, Color.WHITE);
        if (currentColor.equals("light_blue"))
            updateImageButton(buttonLightBlue, Color.WHITE);
        if (currentColor.equals("light_green"))
            updateImageButton(buttonLightGreen, Color.WHITE);
        // Pale colours such as light_pink, light_white, light_yellow, dark_white and dark_yellow
        // get a black checkmark, and the others get a white one.
        if (currentColor.equals("light_pink"))
            updateImageButton(buttonLightPink, Color.BLACK);
        if (currentColor.equals("light_purple"))
            updateImageButton(buttonLightPurple, Color.WHITE);
        if (currentColor.equals("light_red"))
            updateImageButton(buttonLightRed, Color.WHITE);
        if (currentColor.equals("light_white"))
            updateImageButton(buttonLightWhite, Color.BLACK);
        if (currentColor.equals("light_yellow"))
            updateImageButton(buttonLightYellow, Color.BLACK);
        if (currentColor.equals("dark_black"))
            updateImageButton(buttonDarkBlack, Color.WHITE);
        if (currentColor.equals("dark_blue"))
            updateImageButton(buttonDarkBlue, Color.WHITE);
        if (currentColor.equals("dark_green"))
            updateImageButton(buttonDarkGreen, Color.WHITE);
        if (currentColor.equals("dark_pink"))
            updateImageButton(buttonDarkPink, Color.WHITE);
        if (currentColor.equals("dark_purple"))
            updateImageButton(buttonDarkPurple, Color.WHITE);
        if (currentColor.equals("dark_red"))
            updateImageButton(buttonDarkRed, Color.WHITE);
        if (currentColor.equals("dark_white"))
            updateImageButton(buttonDarkWhite, Color.BLACK);
        if (currentColor.equals("dark_yellow"))
            updateImageButton(buttonDarkYellow, Color.BLACK);
    }

    /**
     * SRC_ATOP paints the colour only over the drawable's opaque pixels, so the checkmark shape is
     * kept and recoloured.
     */
    private void updateImageButton(ImageButton button, int color) {
        button.setImageResource(R.drawable.ok);
        button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Swaps the swatch image for a padlock and stops taps; the colour listener stays attached but
     * can no longer fire.
     */
    private void disableButton(ImageButton button) {
        button.setImageResource(R.drawable.simple_padlock);
        button.setClickable(false);
    }

    /**
     * Tells the host first, then restyles this fragment's own layout and list, so both sides match
     * the new colour.
     */
    private void setTheme(String color) {
        listenerTheme.updateTheme(color);
        theme.setNewTheme(color);
        theme.setLayoutMain(R.id.layoutMain);
        // The field is re-read through the new theme so that later uses get the restyled view.
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        // Stores a flag after each colour change, then reports theme.color, the value the theme
        // holds after setNewTheme, with the "application" label.
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(theme.color, "application");
    }

    /**
     * Each of these launchers calls overridePendingTransition straight after startActivity, which
     * is when Android applies the custom slide animation.
     */
    private void startActivityDevelopment() {
        startActivity(new Intent(context, ActivityDevelopment.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionDropboxSettings() {
        startActivity(new Intent(activity, ActivityDropboxSettings.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityDailyExpenses4() {
        startActivity(new Intent(activity, ActivityDailyExpenses4.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityHelp() {
        startActivity(new Intent(context, ActivityHelp.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Resets two flags to false before the categories screen opens, so that screen starts in its
     * plain mode with the tab layout shown.
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putBoolean("activity_add_records", false).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Uses a bottom-in and fade-out animation instead of the side slide used by the other screens.
     */
    private void optionAboutPRO() {
        startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * If no installed app can handle the link, a long toast is shown instead of crashing.
     */
    private void openLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    context, R.string.message_attention_35, Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Switches on the index the adapter assigns to the row, not on the raw position; indices that
     * are not listed, such as 5, 9 and 15, do nothing.
     */
    private void select(int position) {
        switch (adapterSetting.getIndex(position)) {
            case 1:
                optionEditCategories();
                break;

            case 2:
                optionCurrencyFormat();
                break;

            case 3:
                showDialogDateFormat();
                break;

            case 4:
                showDialogTransfers();
                break;

            case 6:
                showDialogChangeColors();
                break;

            case 7:
                showDialogFloatingButton();
                break;

            case 8:
                showDialogChangeLanguage();
                break;

            case 10:
                optionDatabase();
                break;

            case 11:
                showDialogPassword();
                break;

            // Cloud backup settings need a licence; unlicensed users get the licence-required
            // dialog instead.
            case 12:
                if (purchaseManager.isLicensed()) {
                    optionDropboxSettings();
                } else {
                    customDialog.showDialogLicenseRequired();
                }
                break;

            case 13:
                showDialogNotifications();
                break;

            case 14:
                startActivityDailyExpenses4();
                break;

            // On a landscape tablet the contact and help pages open in a dialog over this screen;
            // otherwise a full activity is started.
            case 16:
                if (functions.isTabletLandscape()) {
                    showDialogDevelopment();
                } else {
                    startActivityDevelopment();
                }
                break;

            case 20:
                if (functions.isTabletLandscape()) {
                    showDialogHelp();
                } else {
                    startActivityHelp();
                }
                break;

            case 17:
                optionAboutPRO();
                break;

            case 18:
                showDialogRateApp();
                break;

            case 19:
                customDialog.showDialogAbout();
                break;

            case 21:
                openLink("https://app.example/noticeofprivacy/");
                break;

            case 22:
                openLink("https://app.example/termsandconditions/");
                break;
        }
    }

    /**
     * Inflates the help layout into the tablet dialog's frame container, styles it with a separate
     * Theme, and hides the paid sections when there is no licence.
     */
    private void showDialogHelp() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup viewGroup = dialog.findViewById(R.id.frameContainer);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Because a root is passed, the layout is attached to the container and inflate returns
        // the container itself; the id lookups below still reach the inflated children.
        View view = inflater.inflate(R.layout.fragment_help, viewGroup);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        // This local Theme hides the field of the same name and styles only the inflated help
        // views.
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setImageView(R.id.image_add_income);
        theme.setImageView(R.id.image_add_expense);
        theme.setImageView(R.id.image_transfer);
        theme.setImageView(R.id.image_movement_list);
        theme.setImageView(R.id.image_budgets);
        theme.setImageView(R.id.image_report_by_date);
        theme.setImageView(R.id.image_report_by_category);
        theme.setImageView(R.id.image_trends);
        theme.setImageView(R.id.image_agenda);
        theme.setImageView(R.id.image_accounts);
        theme.setImageView(R.id.image_frequent_records);
        theme.setImageView(R.id.image_settings);
        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_transfer);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_trends);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);
        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        theme.setTextView(R.id.text_transfer);
        theme.setTextView(R.id.text_movement_list);
        theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_trends);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);
        // Four sections (budgets, trends, agenda and accounts) are hidden for unlicensed users.
        if (!purchaseManager.isLicensed()) {
            LinearLayout layoutBudgets = view.findViewById(R.id.layoutBudgets);
            LinearLayout layoutTrends = view.findViewById(R.id.layoutTrends);
            LinearLayout layoutAgenda = view.findViewById(R.id.layoutAgenda);
            LinearLayout layoutAccounts = view.findViewById(R.id.layoutAccounts);
            layoutBudgets.setVisibility(View.GONE);
            layoutTrends.setVisibility(View.GONE);
            layoutAgenda.setVisibility(View.GONE);
            layoutAccounts.setVisibility(View.GONE);
        }
        title.setText(R.string.title_help);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the contact page in a tablet dialog: an FAQ button, a suggestions button that asks
     * about the FAQ first, a translations button, and the contributors list.
     */
    private void showDialogDevelopment() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup viewGroup = dialog.findViewById(R.id.frameContainer);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_development, viewGroup);
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        View buttonFAQ = theme.setButton(R.id.buttonFAQ);
        View buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        View buttonTranslations = theme.setButton(R.id.buttonTranslations);
        title.setText(R.string.title_contact);
        theme.setDialogLinearLayout(R.id.layoutMain);
        // The adapter gets the fixed list built by getListContributions.
        AdapterContribution adapter = new AdapterContribution(context, getListContributions());
        theme.setListView(R.id.listContributions).setAdapter(adapter);
        buttonFAQ.setOnClickListener(view1 -> functions.openFAQ());
        buttonSuggestions.setOnClickListener(view1 -> showDialogReadFAQ());
        buttonTranslations.setOnClickListener(view1 -> showDialogTranslations());
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(view12 -> dialog.dismiss());
    }

    /**
     * Returns nine entries in a fixed order: one collaborators heading followed by eight
     * translation credits, each read from string resources.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        return list;
    }

    /**
     * OK opens the store page and closes the dialog; Cancel only closes it.
     */
    private void showDialogRateApp() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
        // The heart image plays a one-second Tada animation as the dialog opens.
        YoYo.with(Techniques.Tada).duration(1000).playOn(dialog.findViewById(R.id.imageHeart));
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(view -> {
            openGooglePlay();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Loads the saved state (defaults: enabled at 20:30) into the fields, and lets the switch and
     * arrows change only those fields; nothing is stored until Save.
     */
    @SuppressWarnings("Convert2Lambda")
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogNotifications() {
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
        notificationHours = preferences.getInt("notification_hours", 20);
        notificationMinutes = preferences.getInt("notification_minutes", 30);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_notifications, true);
        LinearLayout layoutHours = dialog.findViewById(R.id.layoutHours);
        LinearLayout layoutMinutes = dialog.findViewById(R.id.layoutMinutes);
        // Both rows use the theme's row background, so they match list rows elsewhere.
        layoutHours.setBackgroundResource(theme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(theme.getRowBackgroundResource());
        Switch switchOnOff = customDialog.setSwitchTitleDialog(R.id.switchOnOff);
        View imageHoursUp = customDialog.setImageDialog(R.id.imageHoursUp);
        View imageHoursDown = customDialog.setImageDialog(R.id.imageHoursDown);
        View imageMinutesUp = customDialog.setImageDialog(R.id.imageMinutesUp);
        View imageMinutesDown = customDialog.setImageDialog(R.id.imageMinutesDown);
        customDialog.setTextDialog(R.id.textPoints);
        customDialog.setTextDialog(R.id.textHrs);
        TextView textHours = customDialog.setTextDialog(R.id.textHours);
        TextView textMinutes = customDialog.setTextDialog(R.id.textMinutes);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // The hour and minute texts take the edit-text colour when notifications are on, and the
        // plain text colour when they are off.
        int colorOn = theme.getEditTextColor();
        int colorOff = theme.getTextColor();
        if (isNotificationEnabled) {
            textHours.setTextColor(colorOn);
            textMinutes.setTextColor(colorOn);
        } else {
            textHours.setTextColor(colorOff);
            textMinutes.setTextColor(colorOff);
        }
        switchOnOff.setChecked(isNotificationEnabled);
        // functions.doubleDigit formats each value for display, for example 20:30 before any
        // change.
        textHours.setText(functions.doubleDigit(notificationHours));
        textMinutes.setText(functions.doubleDigit(notificationMinutes));
        // Toggling only changes the field and the text colours; the alarm itself is only touched
        // in saveNotification.
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                isNotificationEnabled = isChecked;
                if (isChecked) {
                    textHours.setTextColor(colorOn);
                    textMinutes.setTextColor(colorOn);
                } else {
                    textHours.setTextColor(colorOff);
                    textMinutes.setTextColor(colorOff);
                }
            }
        });
        imageHoursUp.setOnClickListener(view -> {
            // Wraps around at the end: from 23, up goes to 0, and from 0, down goes to 23.
            notificationHours = (notificationHours >= 23) ? 0 : notificationHours + 1;
            textHours.setText(functions.doubleDigit(notificationHours));
        });
        imageHoursDown.setOnClickListener(view -> {
            notificationHours = (notificationHours <= 0) ? 23 : notificationHours - 1;
            textHours.setText(functions.doubleDigit(notificationHours));
        });
        imageMinutesUp.setOnClickListener(view -> {
            // Minutes wrap the same way: from 59, up goes to 0, and from 0, down goes to 59.
            notificationMinutes = (notificationMinutes >= 59) ? 0 : notificationMinutes + 1;
            textMinutes.setText(functions.doubleDigit(notificationMinutes));
        });
        imageMinutesDown.setOnClickListener(view -> {
            notificationMinutes = (notificationMinutes <= 0) ? 59 : notificationMinutes - 1;
            textMinutes.setText(functions.doubleDigit(notificationMinutes));
        });
        // Save stores the values and closes; Close drops the changes, since the fields are
        // reloaded from preferences the next time the dialog opens.
        buttonSave.setOnClickListener(view -> {
            saveNotification();
            dialog.dismiss();
        });
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Schedules or cancels the alarm depending on the switch, and then hands the time and state to
     * AlarmNotification.save.
     */
    private void saveNotification() {
        AlarmNotification alarmNotification = new AlarmNotification(context, true);
        // When notifications are on, the alarm is set for the chosen hour and minute, for example
        // 20:30.
        if (isNotificationEnabled) {
            alarmNotification.set(notificationHours, notificationMinutes);
        } else {
            // When notifications are off, the disabled flag is written here, in addition to the
            // save call below.
            preferences.edit().putBoolean("notifications_enabled", false).apply();
            alarmNotification.cancel();
        }
        alarmNotification.save(notificationHours, notificationMinutes, isNotificationEnabled);
    }

    /**
     * Loads the stored password settings into the dialog, prefills both password fields with the
     * saved password, and wires the on/off selector, the biometric switch, and the Save and Cancel
     * buttons.
     */
    @SuppressWarnings("Convert2Lambda")
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogPassword() {
        isPasswordEnabled = preferences.getBoolean("password_enabled", false);
        isPasswordBiometric = preferences.getBoolean("password_biometric", false);
        String savedPassword = preferences.getString("password", "");
        String savedEmail = preferences.getString("password_email", "");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        LinearLayout layoutSelector = dialog.findViewById(R.id.layoutSelector);
        layoutSelector.setBackgroundResource(theme.getButtonBorderResource());
        TextView textEnabled = theme.setSelector(dialog, R.id.textEnabled);
        TextView textDisabled = theme.setSelector(dialog, R.id.textDisabled);
        EditText editPassword1 = customDialog.setEditDialog(R.id.editPassword1);
        EditText editPassword2 = customDialog.setEditDialog(R.id.editPassword2);
        EditText editEmail = customDialog.setEditDialog(R.id.editEmail);
        Switch switchBiometric = customDialog.setSwitchDialog(R.id.switchBiometric);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        editPassword1.setText(savedPassword);
        editPassword2.setText(savedPassword);
        editEmail.setText(savedEmail);
        switchBiometric.setChecked(isPasswordBiometric);
        // Sets up the selector highlight and field enabling from the stored state before any
        // listener is attached.
        updateSelector(isPasswordEnabled, textEnabled, textDisabled,
                editPassword1, editPassword2, editEmail, switchBiometric);
        // The biometric switch is hidden below API 23 (Android M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            switchBiometric.setVisibility(View.GONE);
        }
        textEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelector(true, textEnabled, textDisabled,
                        editPassword1, editPassword2, editEmail, switchBiometric);
            }
        });
        textDisabled.setOnClickListener(v -> updateSelector(false, textEnabled, textDisabled,
                editPassword1, editPassword2, editEmail, switchBiometric));
        // A failed check inside authenticateWithBiometric calls setChecked(false), which calls
        // this listener again with false; the second pass skips the check and does not change the
        // switch, so the loop stops after one extra call.
        switchBiometric.setOnCheckedChangeListener((button, isChecked) -> {
            isPasswordBiometric = isChecked;
            authenticateWithBiometric(switchBiometric, editPassword1, editPassword2);
        });
        // Save validates and stores the input; Cancel discards it, because nothing is written
        // before Save.
        buttonSave.setOnClickListener(view -> savePassword(dialog, editPassword1, editPassword2, editEmail));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Applies the on/off choice to the dialog: enables or disables the three fields, highlights
     * the chosen option, and records it in isPasswordEnabled.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void updateSelector(boolean enabled, TextView textEnabled, TextView textDisabled,
                                EditText editPassword1, EditText editPassword2,
                                EditText editEmail, Switch switchBiometric) {
        editPassword1.setEnabled(enabled);
        editPassword2.setEnabled(enabled);
        editEmail.setEnabled(enabled);
        int buttonBackground = theme.getButtonFilledResource();
        // White is used for the text of the highlighted option, and the theme's text colour for
        // the other one.
        int white = context.getResources().getColor(R.color.white);
        int textColor = theme.getTextColor();
        isPasswordEnabled = enabled;
        if (enabled) {
            textEnabled.setBackgroundResource(buttonBackground);
            textEnabled.setTextColor(white);
            textDisabled.setBackgroundResource(0);
            textDisabled.setTextColor(textColor);
            // Turning the password on puts the cursor in the first password field.
            editPassword1.requestFocus();
        } else {
            textEnabled.setBackgroundResource(0);
            textEnabled.setTextColor(textColor);
            textDisabled.setBackgroundResource(buttonBackground);
            textDisabled.setTextColor(white);
            // Turning it off clears both password fields and unchecks biometric login; the email
            // is kept.
            editPassword1.setText("");
            editPassword2.setText("");
            // Unchecking the switch runs its listener with false, which leaves isPasswordBiometric
            // false.
            switchBiometric.setChecked(false);
            isPasswordBiometric = false;
        }
    }

    /**
     * When the password is enabled, it rejects an empty password, a password with a space, or a
     * mismatch, and keeps the dialog open in those cases; when disabled, it clears all four stored
     * keys and closes the dialog.
     */
    private void savePassword(Dialog dialog, EditText editPassword1, EditText editPassword2, EditText editEmail) {
        String password1 = editPassword1.getText().toString();
        String password2 = editPassword2.getText().toString();
        String emailCad = editEmail.getText().toString();
        // Only the space character is checked; for example, "ab c" gives index 2 and is rejected,
        // while "abc" gives -1 and passes.
        int findSpaces01 = password1.indexOf(" ");
        if (isPasswordEnabled) {
            if (password1.equals("")) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            }
            // A password containing a space gets the same message as an empty one.
            if (findSpaces01 > -1) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            }
            // All four keys are written in one editor, so they are stored together.
            if (password1.equals(password2)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("password_enabled", true);
                editor.putBoolean("password_biometric", isPasswordBiometric);
                editor.putString("password", password1);
                editor.putString("password_email", emailCad);
                editor.apply();
                // The confirmation message depends on whether biometric login was also turned on.
                int information = isPasswordBiometric ?
                        R.string.biometric_message_02 : R.string.message_information_03;
                customDialog.showDialog(information, "", R.layout.dialog_information);
                dialog.dismiss();
            } else {
                customDialog.showDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
            }
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("password_enabled", false);
            editor.putBoolean("password_biometric", false);
            editor.putString("password", "");
            editor.putString("password_email", "");
            editor.apply();
            dialog.dismiss();
        }
    }

    /**
     * Confirms that biometric login can be turned on: both password fields must be non-empty and
     * the device must report that it can authenticate; the switch is then set to the final result.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void authenticateWithBiometric(Switch switchBiometric, EditText editPassword1,
                                           EditText editPassword2) {
        if (isPasswordBiometric) {
            // Only emptiness is checked here; the two fields are compared for equality later, in
            // savePassword.
            if (editPassword1.getText().toString().isEmpty()) {
                functions.toast(R.string.biometric_message_01);
                isPasswordBiometric = false;
            } else if (editPassword2.getText().toString().isEmpty()) {
                functions.toast(R.string.biometric_message_01);
                isPasswordBiometric = false;
            } else {
                // BIOMETRIC_WEAK accepts any biometric class the device offers.
                int error = BiometricManager.from(context).canAuthenticate(
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
                );
                // Three failure statuses each show their own toast and clear the flag; any other
                // status leaves the flag as it was.
                switch (error) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        isPasswordBiometric = true;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        functions.toast(R.string.biometric_error_01);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        functions.toast(R.string.biometric_error_02);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        functions.toast(R.string.biometric_error_03);
                        isPasswordBiometric = false;
                        break;
                }
            }
        }
        // This runs on every path, so the switch always ends up matching the field.
        switchBiometric.setChecked(isPasswordBiometric);
    }

    /**
     * Shows the strings from functions.getListStrings in a simple list; the picked string becomes
     * originalString and is copied into the edit field for rewording.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogStrings(EditText editString) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> stringLists = functions.getListStrings();
        ListView listBox = dialog.findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(dialog.getContext(),
                android.R.layout.simple_list_item_1, stringLists);
        listBox.setAdapter(adapter);
        listBox.setOnItemClickListener((adapterView, view, position, id) -> {
            originalString = stringLists.get(position);
            editString.setText(originalString);
            dialog.dismiss();
        });
    }

    /**
     * OK goes on to the suggestion form, and Cancel opens the FAQ instead; each closes this prompt
     * first.
     */
    private void showDialogReadFAQ() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_14);
        buttonOk.setOnClickListener(view -> {
            dialog.dismiss();
            showDialogSuggestions();
        });
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
            functions.openFAQ();
        });
    }

    /**
     * Shows a mail form whose recipient is fixed to the support address and cannot be edited, and
     * whose subject row is hidden.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogSuggestions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        customDialog.setTextDialog(R.id.textTitle);
        customDialog.setTextDialog(R.id.textSendTo);
        dialog.findViewById(R.id.layoutSubject).setVisibility(View.GONE);
        EditText sendTo = customDialog.setEditDialog(R.id.editSendTo);
        sendTo.setText(R.string.support_email);
        sendTo.setEnabled(false);
        EditText editBody = dialog.findViewById(R.id.editBody);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // Send starts disabled; the watcher from functions is given the body and the button so it
        // can change the button's state as the body is edited.
        buttonSend.setEnabled(false);
        editBody.setTextColor(theme.getTextColor());
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        buttonSend.setOnClickListener(view -> sendSuggestion(editBody, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Appends a blank line and device details to the body, uses the app name and version as the
     * subject, and lets the user pick a mail app from a chooser.
     */
    private void sendSuggestion(EditText editBody, Dialog dialog) {
        String text = editBody.getText().toString() + "\n \n" + functions.getDeviceInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
        dialog.dismiss();
    }

    /**
     * The string picker fills the edit field; Send checks the result and mails it as a translation
     * suggestion.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogTranslations() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        View spinnerString = customDialog.setSpinnerDialog(R.id.spinnerString);
        EditText editString = customDialog.setEditDialog(R.id.editString);
        View buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        spinnerString.setOnClickListener(view -> showDialogStrings(editString));
        buttonSend.setOnClickListener(view -> sendSuggestionTranslation(editString, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Rejects an empty suggestion, or one that is identical to the picked string, with separate
     * messages.
     */
    private void sendSuggestionTranslation(EditText editString, Dialog dialog) {
        if (editString.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (originalString.equals(editString.getText().toString())) {
            customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            String language = context.getString(R.string.language);
            // For example, with the language string "English", original "Save" and new text
            // "Store", the text is "English\n'Save' \n->\n'Store'".
            String text = language + "\n'" + originalString + "' \n->\n'" +
                    editString.getText().toString() + "'";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
            dialog.dismiss();
        }
    }

    /**
     * Tries the store app through the market scheme first; if no app handles it, it opens the
     * store's web page for the same package.
     */
    private void openGooglePlay() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    /**
     * Does the same work as the notification switch listener, for a given fragment instance: it
     * sets that instance's field and recolours both time texts.
     */
    public static void updateNotificationSwitch(FragmentSettings settings,
                                                TextView textHours,
                                                int colorOn,
                                                TextView textMinutes,
                                                int colorOff,
                                                CompoundButton button,
                                                boolean isChecked) {
        settings.isNotificationEnabled = isChecked;
        if (isChecked) {
            textHours.setTextColor(colorOn);
            textMinutes.setTextColor(colorOn);
        } else {
            textHours.setTextColor(colorOff);
            textMinutes.setTextColor(colorOff);
        }
    }

    /**
     * Has the same effect as tapping the enabled option on the given fragment; the view argument
     * is not read.
     */
    public static void enablePasswordSelector(FragmentSettings settings, TextView textEnabled,
                                              TextView textDisabled, EditText editPassword1,
                                              EditText editPassword2, EditText editEmail,
                                              Switch switchBiometric, View v) {
        settings.updateSelector(true, textEnabled, textDisabled, editPassword1,
                editPassword2, editEmail, switchBiometric);
    }
}
