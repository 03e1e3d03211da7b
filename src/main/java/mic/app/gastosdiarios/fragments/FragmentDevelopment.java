/*
 * Builds a screen that lists contributors and offers three actions: opening the FAQ, emailing a
 * suggestion, or emailing a proposed translation. A suggestion starts with a confirm dialog: OK
 * opens the mail form and Cancel opens the FAQ instead. For a translation, the user picks a string
 * from a list dialog, which stores it in originalString and copies it into the edit field. Sending
 * checks the edit against that stored value, then builds an email with the language, the old text
 * and the new text. Both mail paths pass an ACTION_SEND intent to a chooser and then dismiss their
 * dialog. The helpers are created in onCreateView from the context saved in onAttach, so every
 * dialog depends on that order.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDevelopment extends Fragment {

    /**
     * Set in onAttach and used by every helper and string lookup, so nothing here works before the
     * fragment is attached.
     */
    private Context context;
    private CustomDialog customDialog;
    private Functions functions;
    private Theme theme;

    /**
     * The string last picked in the strings list. It starts empty and is kept across translation
     * dialogs, so a new dialog still compares against the previous pick until another one is
     * chosen.
     */
    private String originalString = "";

    /**
     * Eleven entries in a fixed order: the collaborators line first, then the translation credits
     * from 10 down to 01.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> itemList = new ArrayList<>();
        itemList.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_10)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_09)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        itemList.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        return itemList;
    }

    /**
     * The body is the user's text, a blank spacer line and the device info, so "Hi" becomes "Hi\n
     * \n" followed by that info. The subject is the app name and version from Functions.
     */
    private void sendSuggestion(EditText editBody, Dialog dialog) {
        String messageBody = editBody.getText().toString() + "\n \n"
                + functions.getDeviceInfo();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        // The message/rfc822 MIME type marks the content as an email message for the chooser.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name)));
        // The dialog closes right after the chooser starts, even if the user then backs out of the
        // chooser.
        dialog.dismiss();
    }

    /**
     * Rejects an empty field with message 36 and an unchanged field with message 15. Only text
     * that differs from originalString is mailed.
     */
    private void sendSuggestionTranslation(EditText editString, Dialog dialog) {
        if (editString.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (originalString.equals(editString.getText().toString())) {
            customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // With language "English", original "Save" and edit "Store", the body is
            // "English\n'Save' \n->\n'Store'".
            StringBuilder messageBody = new StringBuilder();
            messageBody.append(context.getString(R.string.language)).append("\n");
            messageBody.append("'").append(originalString).append("' \n->\n");
            messageBody.append("'").append(editString.getText().toString()).append("'");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody.toString());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name)));
            dialog.dismiss();
        }
    }

    /**
     * OK leads on to the suggestion form, while Cancel skips it and opens the FAQ.
     */
    private void showDialogReadFAQ() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View btnOk = customDialog.setButtonDialog(R.id.buttonOk);
        View btnCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_14);
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            showDialogSuggestions();
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            functions.openFAQ();
        });
    }

    /**
     * originalString is set before setText, so the unchanged check in sendSuggestionTranslation
     * compares against the picked text.
     */
    private void showDialogStrings(EditText editString) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listItems = functions.getListStrings();
        ListView listView = dialog.findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(dialog.getContext(),
                android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            originalString = listItems.get(position);
            editString.setText(originalString);
            dialog.dismiss();
        });
    }

    /**
     * The recipient is fixed to the support address and can't be edited. The subject row is hidden
     * because sendSuggestion supplies the subject itself.
     */
    private void showDialogSuggestions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        TextView textTitle = customDialog.setTextDialog(R.id.textTitle);
        TextView textSendTo = customDialog.setTextDialog(R.id.textSendTo);
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
        EditText editBody = dialog.findViewById(R.id.editBody);
        Button btnSend = customDialog.setButtonDialog(R.id.buttonSend);
        View btnCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        layoutSubject.setVisibility(View.GONE);
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);
        // Send starts disabled and is handed, with editBody, to the watcher from Functions.
        btnSend.setEnabled(false);
        editBody.setTextColor(theme.getTextColor());
        editBody.addTextChangedListener(functions.getWatcher(editBody, btnSend));

        btnSend.setOnClickListener(v -> sendSuggestion(editBody, dialog));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogTranslations() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        View spinnerString = customDialog.setSpinnerDialog(R.id.spinnerString);
        EditText editString = customDialog.setEditDialog(R.id.editString);
        View btnSend = customDialog.setButtonDialog(R.id.buttonSend);
        View btnCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The spinner view only opens the list dialog on a click, and the pick lands in
        // editString.
        spinnerString.setOnClickListener(v -> showDialogStrings(editString));
        btnSend.setOnClickListener(v -> sendSuggestionTranslation(editString, dialog));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This is kept for onCreateView, which builds Functions, CustomDialog and Theme from it.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_development, container, false);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        // Theme takes the inflated view, so it must be built after inflation and before any
        // theme.set call.
        theme = new Theme(context, view);

        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        View btnFAQ = theme.setButton(R.id.buttonFAQ);
        View btnSuggestions = theme.setButton(R.id.buttonSuggestions);
        View btnTranslations = theme.setButton(R.id.buttonTranslations);
        theme.setHeaderText(R.id.textContributions);

        ListView listView = theme.setListView(R.id.listContributions);
        listView.setAdapter(new AdapterContribution(context, getListContributions()));

        btnFAQ.setOnClickListener(v -> functions.openFAQ());
        btnSuggestions.setOnClickListener(v -> showDialogReadFAQ());
        btnTranslations.setOnClickListener(v -> showDialogTranslations());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh SetAnalytics is created on every resume, and the instance isn't kept.
        new SetAnalytics(context);
    }

}
