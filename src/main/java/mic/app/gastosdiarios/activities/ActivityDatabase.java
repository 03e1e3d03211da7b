/*
 * Lists five backup options and passes the tapped position to select, which dispatches on it.
 * Backup and restore copy the app's file named "database" to or from the folder given by
 * FileManager.getFolderBackups, through BackupManager.copyFile. Restore and delete both ask for
 * confirmation in a CustomDialog first. The Dropbox option needs a licence from PurchaseManager,
 * and the server option opens ServerApi with an action extra.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterBackupOption;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The backup options: back up now, restore a backup of the backups folder, delete all backups,
 * Dropbox (PRO) and the JSON backup sent to the server.
 */
public class ActivityDatabase extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_DATABASE";

    // Positions of the options in the list.
    private static final int OPTION_BACKUP = 0;
    private static final int OPTION_RESTORE = 1;
    private static final int OPTION_DELETE = 2;
    private static final int OPTION_DROPBOX = 3;
    private static final int OPTION_SERVER = 4;

    private BackupManager backupManager;
    private FileManager fileManager;
    private CustomDialog customDialog;
    private Functions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.backup_title);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        backupManager = new BackupManager(this);
        fileManager = new FileManager(this);
        customDialog = new CustomDialog(this);
        functions = new Functions(this);

        // The order of these rows must match the OPTION_* values, because select gets only the
        // position that was tapped.
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.file_database_device, getString(R.string.backup_option_now)));
        list.add(new ModelImageText(R.drawable.file_database_ok, getString(R.string.backup_option_restore)));
        list.add(new ModelImageText(R.drawable.backup_delete, getString(R.string.backup_option_delete)));
        list.add(new ModelImageText(R.drawable.file_database_dropbox, getString(R.string.dropbox)));
        list.add(new ModelImageText(R.drawable.backup_server, getString(R.string.backup_option_server)));

        ListView listOptions = theme.setListView(R.id.listOptions);
        listOptions.setAdapter(new AdapterBackupOption(this, list));
        listOptions.setOnItemClickListener((parent, view, position, id) -> select(position));
    } /* onCreate */

    private void select(int position) {
        Log.i(TAG, "select(): " + position);
        switch (position) {
            case OPTION_BACKUP:
                backupNow();
                break;
            case OPTION_RESTORE:
                showDialogBackups();
                break;
            case OPTION_DELETE:
                showDialogDeleteBackups();
                break;
            case OPTION_DROPBOX:
                // The licence is checked on each tap, not once when the screen opens.
                if (new PurchaseManager(this).isLicensed()) {
                    startActivity(new Intent(this, ActivityDropboxSettings.class));
                } else {
                    customDialog.showDialogLicenseRequired();
                }
                break;
            case OPTION_SERVER:
                Intent intent = new Intent(this, ServerApi.class);
                // ServerApi is started as an activity; the extra tells it to send the backup.
                intent.putExtra("server_action", ServerApi.ACTION_SEND_BACKUP);
                startActivity(intent);
                break;
        }
    } /* select */

    /**
     * Copies the database file into the backups folder as "backup_yyyy-MM-dd_HHmmss.sqlite", a
     * name that the daily automatic backup never takes.
     */
    private void backupNow() {
        // The name "backup_" plus the 17-character stamp plus ".sqlite" has 31 characters, so
        // getListBackups labels it as a user backup.
        String date = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(new Date());
        File fileBackup = new File(fileManager.getFolderBackups(), "backup_" + date + ".sqlite");
        // A failed copy shows a short toast; a successful one shows a long toast with the file
        // name.
        if (backupManager.copyFile(getDatabasePath("database"), fileBackup)) {
            Toast.makeText(this, getString(R.string.backup_created, fileBackup.getName()), Toast.LENGTH_LONG).show();
        } else {
            functions.toast(R.string.backup_not_created);
        }
    } /* backupNow */

    /**
     * The files of the backups folder, newest first.
     */
    private List<ModelFileBackup> getListBackups() {
        List<ModelFileBackup> list = new ArrayList<>();
        File[] files = fileManager.getFolderBackups().listFiles();
        // listFiles gives null when the folder can't be listed; that case shows an empty list.
        if (files == null) return list;
        // file2 is compared with file1, so the order is descending by modification time: newest
        // first.
        Arrays.sort(files, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File file : files) {
            // The automatic backup's name has 26 characters: database_yyyy-MM-dd.sqlite.
            String type = getString(file.getName().length() == 26 ? R.string.automatic : R.string.user);
            // The date shown is the file's modification day, not the date in its name.
            list.add(new ModelFileBackup(file.getName(), format.format(new Date(file.lastModified())), type, (int) file.length()));
        }
        return list;
    } /* getListBackups */

    private void showDialogBackups() {
        DialogBackups dialogBackups = DialogBackups.newInstance(this, "", getListBackups(), backup -> {
            // Nothing is restored straight from the list; a null backup is ignored, and any other
            // goes to the confirmation dialog first.
            if (backup != null) showDialogConfirmRestore(backup);
        });
        dialogBackups.setType(R.string.backup_option_restore, 0);
        dialogBackups.setShowButtonDelete(true);
        dialogBackups.show(getSupportFragmentManager(), "");
    } /* showDialogBackups */

    private void showDialogConfirmRestore(ModelFileBackup backup) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        // The confirmation names the file that will replace the current data.
        textBody.setText(getString(R.string.message_question_04) + "\n\n" + backup.getFileName());
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            dialog.dismiss();
            restore(backup);
        });
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
    } /* showDialogConfirmRestore */

    /**
     * Copies the backup over the database file, then opens the restored database.
     */
    private void restore(ModelFileBackup backup) {
        Log.i(TAG, "restore(): " + backup.getFileName());
        File fileInput = new File(fileManager.getFolderBackups(), backup.getFileName());
        // The backup file is written over the database file; when the copy fails, the database is
        // not opened and the failure toast is shown.
        if (backupManager.copyFile(fileInput, getDatabasePath("database"))) {
            // After the copy, the database is opened for writing once and then closed again.
            Database database = new Database(this);
            database.getWritableDatabase();
            database.close();
            functions.toast(R.string.message_information_02);
        } else {
            functions.toast(R.string.message_attention_04);
        }
    } /* restore */

    private void showDialogDeleteBackups() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_10);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            dialog.dismiss();
            // The success toast follows the call without checking any result.
            backupManager.deleteBackups();
            functions.toast(R.string.message_toast_15);
        });
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
    } /* showDialogDeleteBackups */

} /* Class */
