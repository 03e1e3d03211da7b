package mic.app.gastosdiarios.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;

/**
 * Builds the app's dialogs from a layout, in the colours of the theme. buildDialog shows a dialog
 * and keeps it; the set*Dialog methods then find a view of that dialog by its id, colour it and
 * return it. The showDialog* methods show ready-made dialogs of their own.
 */
public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";

    private final Context context;
    private Dialog dialog;
    private Theme theme;

    public CustomDialog(Context context) {
        this.context = context;
    } /* CustomDialog */

    private Dialog createDialog(int layout, boolean cancelable) {
        Dialog newDialog = new Dialog(context);
        // The feature must be requested before setContentView, because Android refuses window
        // features once content has been added.
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(layout);
        newDialog.setCancelable(cancelable);
        // The theme is read from the dialog's own decor view, so it is taken only after the
        // content is set.
        int background = themeOf(newDialog).isDark()
                ? R.drawable.theme_dialog_dark : R.drawable.theme_dialog_light;
        Objects.requireNonNull(newDialog.getWindow()).setBackgroundDrawableResource(background);
        return newDialog;
    } /* createDialog */

    private Theme themeOf(Dialog newDialog) {
        return new Theme(context, Objects.requireNonNull(newDialog.getWindow()).getDecorView());
    } /* themeOf */

    private void showFullWidth(Dialog newDialog) {
        newDialog.show();
        // The size is set after show(), on the window that is now showing. The dialog spans the
        // screen width and wraps its height.
        Objects.requireNonNull(newDialog.getWindow()).setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    } /* showFullWidth */

    /**
     * Shows a dialog of the layout; the back key and a touch outside close it when cancelable.
     */
    public Dialog buildDialog(int layout, boolean cancelable) {
        // Each call replaces the kept dialog and theme. The set*Dialog methods act on the last
        // dialog built here and throw a NullPointerException if none has been built.
        dialog = createDialog(layout, cancelable);
        theme = themeOf(dialog);
        showFullWidth(dialog);
        return dialog;
    } /* buildDialog */

    /**
     * Shows a small dialog of the layout, to be placed next to a view by setPositionChange.
     */
    public Dialog buildPopupDialog(int layout) {
        dialog = createDialog(layout, true);
        dialog.setCanceledOnTouchOutside(true);
        theme = themeOf(dialog);
        // Shown at its own size, not full width, so that setPositionChange can give it half the
        // view's width.
        dialog.show();
        return dialog;
    } /* buildPopupDialog */

    /**
     * Moves a popup dialog over the right half of the view, from the view's top.
     */
    public void setPositionChange(Dialog popup, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Window window = Objects.requireNonNull(popup.getWindow());
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        // A view not yet laid out has width 0. The popup then wraps its content and starts at the
        // view's left edge.
        params.width = view.getWidth() > 0
                ? view.getWidth() / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        // E.g. a view at x 100 that is 400 wide gives a popup 200 wide at x 300, level with the
        // view's top.
        params.x = location[0] + view.getWidth() / 2;
        params.y = location[1];
        window.setAttributes(params);
    } /* setPositionChange */

    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    } /* setTitleDialog */

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    } /* setTextDialog */

    public EditText setEditDialog(int id) {
        return theme.setEditText(id);
    } /* setEditDialog */

    public Button setButtonDialog(int id) {
        // The cast needs the id to name a Button; any other view throws ClassCastException.
        return (Button) theme.setButton(id);
    } /* setButtonDialog */

    public TextView setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    } /* setSpinnerDialog */

    public ImageView setImageDialog(int id) {
        return theme.setImageView(id);
    } /* setImageDialog */

    public ListView setListViewDialog(int id) {
        return theme.setListView(id, 1);
    } /* setListViewDialog */

    /**
     * The list of the dialog; it lies on the dialog's own background.
     */
    public RecyclerView setRecyclerViewDialog(int id) {
        // Returned as it is, without colouring.
        return dialog.findViewById(id);
    } /* setRecyclerViewDialog */

    public RadioButton setRadioButtonDialog(int id) {
        // An id that is not in the kept dialog gives null, and the next line throws.
        RadioButton radioButton = dialog.findViewById(id);
        radioButton.setTextColor(theme.getTextColor());
        // The compat call also tints the button on platforms without
        // CompoundButton.setButtonTintList.
        CompoundButtonCompat.setButtonTintList(radioButton,
                ColorStateList.valueOf(theme.getEditTextColor()));
        return radioButton;
    } /* setRadioButtonDialog */

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch setSwitchDialog(int id) {
        return setSwitch(id, theme.getTextColor());
    } /* setSwitchDialog */

    /**
     * A switch whose text is the title of the dialog.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch setSwitchTitleDialog(int id) {
        // Its text takes the edit-text colour instead of the body text colour.
        return setSwitch(id, theme.getEditTextColor());
    } /* setSwitchTitleDialog */

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch setSwitch(int id, int textColor) {
        Switch switchView = dialog.findViewById(id);
        switchView.setTextColor(textColor);
        switchView.setThumbTintList(ColorStateList.valueOf(theme.getEditTextColor()));
        return switchView;
    } /* setSwitch */

    /**
     * Shows a message (a string resource, with a detail below it when the detail is not empty)
     * in a dialog of the layout (dialog_attention, dialog_information) that OK closes.
     */
    public void showDialog(int message, String detail, int layout) {
        Log.i(TAG, "showDialog(): " + context.getString(message) + " " + detail);
        // This dialog is its own, so the kept dialog and theme stay as they were and set*Dialog
        // calls keep working on them.
        Dialog messageDialog = createDialog(layout, true);
        Theme messageTheme = themeOf(messageDialog);
        messageTheme.setTitleDialog(R.id.titleDialog);
        TextView textBody = messageTheme.setTextDialog(R.id.textBody);
        String text = context.getString(message);
        // detail must not be null; an empty one shows the message alone.
        textBody.setText(detail.isEmpty() ? text : text + "\n" + detail);
        messageTheme.setButton(R.id.buttonOk).setOnClickListener(v -> messageDialog.dismiss());
        showFullWidth(messageDialog);
    } /* showDialog */

    /**
     * Shows the app's name, version and what it does.
     */
    public void showDialogAbout() {
        Dialog aboutDialog = createDialog(R.layout.dialog_information, true);
        Theme aboutTheme = themeOf(aboutDialog);
        aboutTheme.setTitleDialog(R.id.titleDialog)
                .setText(new Functions(context).getAppNameAndVersion());
        aboutTheme.setTextDialog(R.id.textBody).setText(R.string.utils_about);
        aboutTheme.setButton(R.id.buttonOk).setOnClickListener(v -> aboutDialog.dismiss());
        showFullWidth(aboutDialog);
    } /* showDialogAbout */

    /**
     * Says that the option needs the PRO version; OK opens the screen that offers it.
     */
    public void showDialogLicenseRequired() {
        Dialog licenseDialog = createDialog(R.layout.dialog_confirm, true);
        Theme licenseTheme = themeOf(licenseDialog);
        licenseTheme.setTextDialog(R.id.textBody).setText(R.string.utils_license_required);
        licenseTheme.setButton(R.id.buttonOk).setOnClickListener(v -> {
            // The dialog is closed first, so it is not left open behind the new screen.
            licenseDialog.dismiss();
            context.startActivity(new Intent(context, ActivityLicensePurchase.class));
        });
        licenseTheme.setButton(R.id.buttonCancel).setOnClickListener(v -> licenseDialog.dismiss());
        showFullWidth(licenseDialog);
    } /* showDialogLicenseRequired */

} /* Class */
