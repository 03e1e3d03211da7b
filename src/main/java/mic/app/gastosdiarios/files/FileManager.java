package mic.app.gastosdiarios.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import mic.app.gastosdiarios.R;

/**
 * The app's folders: "backups" (in the app's external files folder, or its internal one when
 * there is no external storage) and "temporary" (in the cache folder).
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private static final int MAX_BACKUPS = 10;

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public File getFolderBackups() {

        File root = context.getExternalFilesDir(null);

        // getExternalFilesDir returns null while shared storage is unavailable, so backups then go
        // under the internal files folder.
        return getFolder(root != null ? root : context.getFilesDir(), "backups");

    } /* getFolderBackups */

    public File getFolderTemporary() {
        return getFolder(context.getCacheDir(), "temporary");
    } /* getFolderTemporary */

    private File getFolder(File parent, String name) {

        File folder = new File(parent, name);

        // The folder is returned even when it could not be made; listFiles on it then gives null,
        // which the clean methods treat as nothing to do.
        if (!folder.exists() && !folder.mkdirs()) Log.i(TAG, "Cannot create " + folder);

        return folder;

    } /* getFolder */

    /**
     * Moves the backups left in the old public folder (named as the app, in the external storage
     * root) into the app's own backups folder.
     */
    public void moveToAuthorizedFolders() {

        File oldFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

        File[] files = oldFolder.listFiles();

        // Null when the old folder is missing or cannot be listed, so there is nothing to move.
        if (files == null) return;

        BackupManager backupManager = new BackupManager(context);

        File folderBackups = getFolderBackups();

        for (File file : files) {

            // Only database backups move; any other file stays in the old folder.
            if (!file.getName().endsWith(".sqlite") && !file.getName().endsWith(".db")) continue;

            File target = new File(folderBackups, file.getName());

            // renameTo fails across file systems, so the file is copied instead, and the original
            // is deleted only when copyFile reports true. A failed copy leaves it in place.
            if (file.renameTo(target) || (backupManager.copyFile(file, target) && file.delete())) {
                Log.i(TAG, "moved " + file.getName());
            }

        }

    } /* moveToAuthorizedFolders */

    /**
     * Keeps only the newest backups.
     */
    public void cleanFolderBackups() {

        File[] files = getFolderBackups().listFiles();

        // With ten backups or fewer, nothing is deleted.
        if (files == null || files.length <= MAX_BACKUPS) return;

        // Newest first, so indexes from MAX_BACKUPS on are the oldest. With 13 backups, the 3
        // oldest are deleted.
        Arrays.sort(files, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));

        for (int n = MAX_BACKUPS; n < files.length; n++) {
            if (files[n].delete()) Log.i(TAG, "deleted " + files[n].getName());
        }

    } /* cleanFolderBackups */

    public void cleanFolderTemporary() {

        File[] files = getFolderTemporary().listFiles();

        if (files == null) return;

        for (File file : files) {
            // File.delete fails on a non-empty subfolder, so only files and empty folders go.
            if (file.delete()) Log.i(TAG, "deleted " + file.getName());
        }

    } /* cleanFolderTemporary */

} /* Class */
