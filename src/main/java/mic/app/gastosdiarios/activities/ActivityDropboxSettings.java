package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Dropbox options (PRO, checked by the screens that open this one): upload a backup, list the
 * backups in Dropbox and restore one, the automatic upload of the daily backup ("dropbox" 1), the
 * Dropbox folder name ("dropbox_folder_name") and unlink, which forgets the stored token.
 */
public class ActivityDropboxSettings extends AppCompatActivity {

    private static final String TAG = "DROPBOX_SETTINGS";

    // The preference key under which DropboxV2 keeps the access token.
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private SharedPreferences preferences;
    private TextView textLinked;
    private SwitchCompat switchAutomatic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_settings);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.dropbox);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        textLinked = theme.setTextView(R.id.textLinked);
        theme.setTextView(R.id.textFolder);
        EditText editFolderName = theme.setEditText(R.id.editFolderName);
        switchAutomatic = findViewById(R.id.switchAutomatic);
        switchAutomatic.setTextColor(theme.getTextColor());

        // The same preferences that showState and the listeners below read and write.
        preferences = new Functions(this).getSharedPreferences();
        // Falls back to the app name while no folder name has been saved.
        editFolderName.setText(preferences.getString("dropbox_folder_name", getString(R.string.app_name)));

        theme.setButton(R.id.buttonUpload).setOnClickListener(v -> uploadBackup());
        theme.setButton(R.id.buttonRestore).setOnClickListener(v -> new DropboxV2(this).requestBackupList());
        // Stores 1 or 0, the values showState compares against. When showState sets the switch,
        // this fires only on a real change and writes back the value it just read.
        switchAutomatic.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putInt("dropbox", isChecked ? 1 : 0).apply());
        theme.setButton(R.id.buttonSaveFolder).setOnClickListener(v -> {
            String folderName = editFolderName.getText().toString().trim();
            // A blank name is ignored, so the stored name stays as it was.
            if (!folderName.isEmpty()) {
                preferences.edit().putString("dropbox_folder_name", folderName).apply();
            }
        });
        theme.setButton(R.id.buttonUnlink).setOnClickListener(v -> unlink());
    } /* onCreate */

    @Override
    protected void onResume() {
        super.onResume();
        // The sign-in screen may have stored a token, or DropboxV2 dropped a bad one, meanwhile.
        showState();
    } /* onResume */

    private void showState() {
        // Linked only means a token is stored; it is not checked against Dropbox here.
        boolean isLinked = preferences.getString(ACCESS_TOKEN, null) != null;
        textLinked.setText(isLinked ? R.string.dropbox_settings_linked : R.string.dropbox_settings_not_linked);
        // Any stored value but 1 shows the switch off.
        switchAutomatic.setChecked(preferences.getInt("dropbox", 0) == 1);
    } /* showState */

    /**
     * Uploads a copy of the database file (DropboxV2 names it "database.sqlite" in Dropbox).
     */
    private void uploadBackup() {
        BackupManager backupManager = new BackupManager(this);
        File fileBackup = backupManager.getFileContainer("database.sqlite");
        // The live database is copied first and the copy is uploaded. If the copy fails, nothing
        // is uploaded.
        if (backupManager.copyFile(getDatabasePath("database"), fileBackup)) {
            new DropboxV2(this).startUploadBackup(fileBackup, false);
        } else {
            new Functions(this).toast(R.string.backup_not_created);
        }
    } /* uploadBackup */

    private void unlink() {
        Log.i(TAG, "unlink()");
        // Removing the token also turns the automatic upload off, so an unlinked state never keeps
        // it on.
        preferences.edit().remove(ACCESS_TOKEN).putInt("dropbox", 0).apply();
        // Refreshes the label and the switch. Turning the switch off calls its listener, which
        // writes 0 again.
        showState();
    } /* unlink */

} /* Class */
