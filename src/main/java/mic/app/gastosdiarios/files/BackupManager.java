package mic.app.gastosdiarios.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * Copies of the database file ("database_yyyy-MM-dd.sqlite" in the backups folder) and the files
 * exchanged with Dropbox.
 */
public class BackupManager {

    private static final String TAG = "BACKUP_MANAGER";

    private final Context context;
    private final FileManager fileManager;
    private final SharedPreferences preferences;

    public BackupManager(Context context) {
        this.context = context;
        this.fileManager = new FileManager(context);
        this.preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * Makes today's backup unless it exists, and uploads it to Dropbox when the automatic upload
     * is on ("dropbox" is 1) and the user is licensed.
     */
    public void createAutomaticBackup() {

        // Locale.US keeps Western digits whatever the device language. Since there is one name per
        // day, at most one automatic backup is made a day.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        File fileBackup = new File(fileManager.getFolderBackups(), "database_" + date + ".sqlite");

        // When today's file already exists, nothing is copied or uploaded.
        if (fileBackup.exists()) return;

        // A failed copy skips the upload.
        if (!copyFile(context.getDatabasePath("database"), fileBackup)) return;

        Log.i(TAG, "createAutomaticBackup() " + fileBackup.getName());

        if (preferences.getInt("dropbox", 0) == 1 && new PurchaseManager(context).isLicensed()) {
            new DropboxV2(context).startUploadBackup(fileBackup, true);
        }

    } /* createAutomaticBackup */

    public boolean copyFile(File fileInput, File fileOutput) {

        // The output file is created or overwritten. Both streams close even when the copy fails.
        try (InputStream input = new FileInputStream(fileInput);
             OutputStream output = new FileOutputStream(fileOutput)) {

            byte[] buffer = new byte[8192];
            // read() returns -1 at the end of the file; with a non-empty buffer it never returns
            // 0.
            int length;

            while ((length = input.read(buffer)) > 0) output.write(buffer, 0, length);

            return true;

        } catch (IOException error) {
            Log.i(TAG, "copyFile() " + error.getMessage());
            return false;
        }

    } /* copyFile */

    /**
     * The local file that a backup downloaded under this name is written to.
     */
    public File getFileContainer(String fileName) {
        return new File(fileManager.getFolderTemporary(), fileName);
    } /* getFileContainer */

    public void deleteBackups() {

        File[] files = fileManager.getFolderBackups().listFiles();

        // listFiles() returns null when the folder is missing or cannot be read.
        if (files == null) return;

        for (File file : files) {
            if (file.delete()) Log.i(TAG, "deleted " + file.getName());
        }

    } /* deleteBackups */

    /**
     * Records when the last backup was sent to the folder type given (DropboxV2.FOLDER_*), in
     * the preference "backup_date_" + folder as "yyyy-MM-dd HH:mm".
     */
    public void saveBackupDate(int folder) {

        // Locale.US gives the same digits as the backup file names.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());

        preferences.edit().putString("backup_date_" + folder, date).apply();

    } /* saveBackupDate */

} /* Class */
