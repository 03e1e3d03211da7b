/*
 * Shows a list of backup files in a dialog and reports the tapped entry, or null when the Close
 * button is used, to an OnSelectedListener before dismissing. newInstance stores the context,
 * email, list and listener. setType and setShowButtonDelete must be called before the view is
 * created, because onViewCreated reads the title, adapter type and delete flag only once. The list
 * object is shared by the adapter, the item-click handler and the delete-all confirmation, so
 * clearing it after BackupManager.deleteBackups empties the visible list as well.
 */
package mic.app.gastosdiarios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class DialogBackups extends DialogFragment {

    private static final String TAG = "DIALOG_BACKUPS";

    /**
     * Receives the tapped backup, or null when the dialog is closed with the Close button, so
     * callers can tell a choice from a cancel.
     */
    public interface OnSelectedListener {
        void onBackupSelected(ModelFileBackup selectedFile);
    }

    private OnSelectedListener selectedListener;
    private AdapterFileBackup adapter;
    private Functions functions;
    private List<ModelFileBackup> listFiles;

    /**
     * Context passed to newInstance, used instead of the fragment's own context for Functions,
     * Theme, the adapter and the confirmation dialog.
     */
    private Context context;

    private String email;
    /**
     * String resource id set by setType and shown as the dialog title.
     */
    private int resourceTitle;
    /**
     * Passed on to AdapterFileBackup and also picks the email line format: 2 shows the email
     * alone, any other value adds a folder name.
     */
    private int typeAdapter;
    private boolean showButtonDelete;

    /**
     * Defaults before initialize runs: the delete button is hidden and the list is empty.
     */
    public DialogBackups() {
        showButtonDelete = false;
        listFiles = new ArrayList<>();
    }

    /**
     * The list reference is stored as given, so deleting all backups later also clears the
     * caller's list.
     */
    private void initialize(Context context, String email,
                            List<ModelFileBackup> listFiles, OnSelectedListener selectedListener) {
        this.context = context;
        this.email = email;
        this.listFiles = listFiles;
        this.selectedListener = selectedListener;
        functions = new Functions(context);
    }

    /**
     * Use this rather than the constructor, which leaves context, email, listener and functions
     * unset.
     */
    public static DialogBackups newInstance(Context context, String email,
                                            List<ModelFileBackup> listFiles, OnSelectedListener selectedListener) {
        Log.i(TAG, "DialogBackups()");
        DialogBackups instance = new DialogBackups();
        instance.initialize(context, email, listFiles, selectedListener);
        return instance;
    }

    /**
     * On Yes, the toast is shown first, then every backup is deleted and the shared list is
     * cleared. notifyDataSetChanged then empties the ListView; this relies on adapter having been
     * set in onViewCreated.
     */
    private void showDialogDeleteBackups() {
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textQuestion = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textQuestion.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(view -> {
            Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();
            BackupManager bkp = new BackupManager(context);
            bkp.deleteBackups();
            listFiles.clear();
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_backups, container);
        // Removes the window title; Android requires requestFeature to run before the window
        // content is set.
        Objects.requireNonNull(getDialog()).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps this instance, with the fields set by newInstance and setType, across
        // configuration changes.
        setRetainInstance(true);
        return view;
    }

    // Update dialog width when not in landscape mode
    @Override
    public void onStart() {
        super.onStart();
        boolean isLandscape = functions.isLandscape();
        if (!isLandscape) {
            // Set dialog's width to match screen size
            Objects.requireNonNull(getDialog()).getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Theme theme = new Theme(context, view);
        TextView textTitle = theme.setTitleDialog(R.id.titleDialog);
        TextView textEmail = theme.setTextDialog(R.id.textEmail);
        ListView listBackups = theme.setListView(R.id.listBackups, 1);
        View buttonDeleteAll = theme.setButton(R.id.buttonDeleteAll);
        View buttonClose = theme.setButton(R.id.buttonClose);

        textTitle.setText(resourceTitle);

        // Checked only when the view is built; the button is not disabled again after a delete-all
        // empties the list.
        if (listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }

        if (email.isEmpty()) {
            textEmail.setVisibility(View.GONE);
        } else {
            // For other types the stored "dropbox_folder_name" preference goes on a second line,
            // falling back to the app name when none is stored. With no stored name, the text is
            // the email, a line break, then the app name.
            if (typeAdapter == 2) {
                textEmail.setText(email);
            } else {
                SharedPreferences sp = functions.getSharedPreferences();
                String dropboxFolderName = sp.getString(
                        "dropbox_folder_name", context.getString(R.string.app_name));
                textEmail.setText(email + "\n" + dropboxFolderName);
            }
        }

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        buttonDeleteAll.setVisibility(showButtonDelete ? View.VISIBLE : View.INVISIBLE);
        buttonDeleteAll.setOnClickListener(view1 -> showDialogDeleteBackups());

        adapter = new AdapterFileBackup(context, listFiles, typeAdapter);
        listBackups.setAdapter(adapter);
        // position indexes listFiles directly because the adapter was built on the same list.
        listBackups.setOnItemClickListener((parent, view1, position, id) -> {
            ModelFileBackup fileSelected = listFiles.get(position);
            selectedListener.onBackupSelected(fileSelected);
            dismiss();
        });

        buttonClose.setOnClickListener(view1 -> {
            selectedListener.onBackupSelected(null);
            dismiss();
        });

    }

    /**
     * Read in onViewCreated, so it must be set before the dialog is shown.
     */
    public void setShowButtonDelete(boolean showButtonDelete) {
        this.showButtonDelete = showButtonDelete;
    }

    /**
     * Both values are read in onViewCreated, so this must be called before the dialog is shown.
     */
    public void setType(int resourceTitle, int typeAdapter) {
        this.resourceTitle = resourceTitle;
        this.typeAdapter = typeAdapter;
    }

}
