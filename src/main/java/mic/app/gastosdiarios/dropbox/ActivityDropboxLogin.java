package mic.app.gastosdiarios.dropbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;

import java.io.File;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Signs in to Dropbox through the Dropbox SDK, stores the access token under DropboxV2's key and
 * then runs the action DropboxV2 saved before opening this screen ("dropbox_action", "file_name",
 * "file_output"). DropboxV2 closes this screen through getInstance() when its dialog closes.
 */
public class ActivityDropboxLogin extends AppCompatActivity {

    private static final String TAG = "DROPBOX_LOGIN";

    /**
     * Static so DropboxV2 can finish this screen. onDestroy clears it only while it still points
     * to this instance, so a newer screen is not lost.
     */
    private static ActivityDropboxLogin instance;

    private boolean authStarted;
    private boolean actionStarted;

    public static ActivityDropboxLogin getInstance() {
        return instance;
    } /* getInstance */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_login);
        instance = this;
    } /* onCreate */

    /**
     * The first resume opens the Dropbox sign-in; the resume after it reads its result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Once the action has started, later resumes do nothing, so the action runs once per
        // screen.
        if (actionStarted) return;
        if (!authStarted) {
            // Set before the sign-in opens, so the resume on return reads the result instead of
            // opening the sign-in again.
            authStarted = true;
            Auth.startOAuth2PKCE(this, getString(R.string.dropbox_app_key), new DbxRequestConfig("dropbox"));
            return;
        }
        DbxCredential credential = Auth.getDbxCredential();
        // There is no credential when the user cancelled or the sign-in did not finish.
        if (credential == null) {
            Log.i(TAG, "sign-in cancelled");
            finish();
            return;
        }
        SharedPreferences preferences = new Functions(this).getSharedPreferences();
        // Saved before the action runs. apply() writes to disk later, but the in-memory value is
        // visible at once.
        preferences.edit().putString(DropboxV2.ACCESS_TOKEN, credential.getAccessToken()).apply();
        actionStarted = true;
        runAction(preferences);
    } /* onResume */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    } /* onDestroy */

    private void runAction(SharedPreferences preferences) {
        int action = preferences.getInt("dropbox_action", 0);
        Log.i(TAG, "runAction(): " + action);
        BackupManager backupManager = new BackupManager(this);
        DropboxV2 dropboxV2 = new DropboxV2(this);
        switch (action) {
            case DropboxV2.UPLOAD_BACKUP:
                // Downloads and manual uploads use the temporary folder through getFileContainer;
                // the automatic upload below uses the backups folder.
                dropboxV2.startUploadBackup(backupManager.getFileContainer(preferences.getString("file_output", "")), false);
                break;
            case DropboxV2.DOWNLOAD_BACKUP:
                dropboxV2.startDownloadBackup(backupManager.getFileContainer(preferences.getString("file_name", "")));
                break;
            case DropboxV2.GET_BACKUPS_LIST:
                dropboxV2.requestBackupList();
                break;
            case DropboxV2.UPLOAD_AUTOMATIC_BACKUP:
                // The automatic backup lies in the backups folder.
                File folderBackups = new FileManager(this).getFolderBackups();
                dropboxV2.startUploadBackup(new File(folderBackups, preferences.getString("file_output", "")), true);
                break;
            // An action that matches no case closes the screen.
            default:
                finish();
                break;
        }
    } /* runAction */

} /* Class */
