/*
 * Exercises the database screen's option list. Position 0 makes a backup, 1 opens the
 * DialogBackups list, 2 deletes all backups, and 3 leads to the cloud settings screen. setUp
 * stores one movement before the activity is built, so every backup taken holds it. Tests click
 * list items through Robolectric shadows, confirm through the latest dialog's OK button, and idle
 * the main looper after each step so posted work is applied before assertions. BackupManager and
 * FileManager are also called directly to check the automatic backup file kept in the backups
 * folder.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityDatabaseTest {

    private Application app;
    private ActivityDatabase activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The movement is inserted before the screen opens, so the backup made by option 0
        // contains exactly one movement.
        addMovement("before the backup");
        activity = Robolectric.buildActivity(ActivityDatabase.class).setup().get();
    }

    private void addMovement(String detail) {
        ContentValues values = new ContentValues();
        values.put("account", "Personal");
        values.put("category", "Salary");
        values.put("amount", 10.0);
        values.put("sign", "+");
        values.put("detail", detail);
        Database database = new Database(app);
        // Each helper opens and closes its own Database, so no connection stays open between
        // steps.
        database.getWritableDatabase().insert("table_movements", null, values);
        database.close();
    }

    private int countMovements() {
        Database database = new Database(app);
        int count = database.getCount("table_movements", "rows");
        database.close();
        return count;
    }

    private void selectOption(int position) {
        shadowOf((ListView) activity.findViewById(R.id.listOptions)).performItemClick(position);
        // Idling applies what the click posted, such as a dialog or fragment being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickLatestDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openBackupList() {
        selectOption(1);
        // The backup list is shown by a DialogBackups fragment rather than a plain Dialog, so it
        // is looked up among the fragment manager's fragments and the list is read from its view.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogBackups) return fragment.requireView().findViewById(R.id.listBackups);
        }
        throw new AssertionError("no backup list shown");
    }

    @Test
    public void backupAppearsInListAndRestoringItBringsBackADeletedMovement() {
        selectOption(0);
        Database database = new Database(app);
        // Every movement is deleted after the backup, so only a restore can bring the count back
        // to 1.
        database.getWritableDatabase().delete("table_movements", null, null);
        database.close();
        assertEquals(0, countMovements());

        ListView listBackups = openBackupList();
        assertEquals(1, listBackups.getAdapter().getCount());
        TextView textDate = listBackups.getAdapter().getView(0, null, listBackups).findViewById(R.id.textDate);
        assertEquals(View.VISIBLE, textDate.getVisibility());
        // The row shows the backup's date as yyyy-MM-dd, which equals today's date because the
        // backup was just taken.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), textDate.getText().toString());
        shadowOf(listBackups).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The item click opens a confirmation, and its OK performs the restore.
        clickLatestDialogOk();

        assertEquals(1, countMovements());
    }

    @Test
    public void automaticBackupIsMadeOnceADay() {
        BackupManager backupManager = new BackupManager(app);
        backupManager.createAutomaticBackup();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The automatic backup is named "database_" followed by today's date and ".sqlite".
        File backup = new File(new FileManager(app).getFolderBackups(), "database_" + today + ".sqlite");
        assertTrue(backup.exists());
        long size = backup.length();

        addMovement("after the first backup of the day");
        // The old timestamp marks the file. A second automatic backup on the same day must leave
        // the timestamp, size and file count unchanged, even though the database gained a row
        // since.
        assertTrue(backup.setLastModified(1000));
        backupManager.createAutomaticBackup();

        assertEquals(1, new FileManager(app).getFolderBackups().listFiles().length);
        assertEquals(1000, backup.lastModified());
        assertEquals(size, backup.length());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        selectOption(0);
        new BackupManager(app).createAutomaticBackup();
        // Option 0's backup and the automatic one are two separate files before "delete all" runs.
        assertEquals(2, new FileManager(app).getFolderBackups().listFiles().length);

        selectOption(2);
        clickLatestDialogOk();

        assertEquals(0, openBackupList().getAdapter().getCount());
    }

    @Test
    public void dropboxWithoutATokenOpensTheLoginWithTheActionSaved() {
        // Option 3 requires a licence; the last test shows the licence dialog appearing without
        // one.
        new PurchaseManager(app).setLicense(true);
        selectOption(3);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDropboxSettings.class.getName(), settings.getComponent().getClassName());

        ActivityDropboxSettings dropboxSettings = Robolectric.buildActivity(ActivityDropboxSettings.class).setup().get();
        dropboxSettings.findViewById(R.id.buttonRestore).performClick();

        Intent login = shadowOf(dropboxSettings).getNextStartedActivity();
        assertEquals(ActivityDropboxLogin.class.getName(), login.getComponent().getClassName());
        // With no token stored, tapping restore leaves 4 in "dropbox_action" before the login
        // screen starts.
        assertEquals(4, new Functions(app).getSharedPreferences().getInt("dropbox_action", 0));
    }

    @Test
    public void dropboxWithATokenShowsTheFailedCallsError() throws Exception {
        new PurchaseManager(app).setLicense(true);
        // With a stored "ACCESS_KEY", restore calls the service directly instead of opening the
        // login.
        new Functions(app).getSharedPreferences().edit().putString("ACCESS_KEY", "token").apply();
        selectOption(3);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings screen is built from the intent the database screen started, so it receives
        // the same extras.
        ActivityDropboxSettings dropboxSettings = Robolectric.buildActivity(ActivityDropboxSettings.class, settings).setup().get();

        dropboxSettings.findViewById(R.id.buttonRestore).performClick();

        String error;
        try {
            // This makes the same folder listing with the same token to capture the exact error
            // text the screen should show. If the call succeeds, the test fails because there is
            // no error to compare.
            new DbxClientV2(new DbxRequestConfig("dropbox"), "token").files().listFolder("/" + app.getString(R.string.app_name) + "/");
            throw new AssertionError("the network answered");
        } catch (DbxException e) {
            error = e.getMessage();
        }
        /* Waits, at most ten seconds, until the background calls have posted their results */
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressAction);
        // 200 rounds of 50 ms give the ten-second limit. The loop stops early once the progress
        // view is no longer visible.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further pause and idle let a result posted just after the progress view hid reach the
        // dialog.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        TextView textMessage = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        // The expected text is the try-again message, a blank line, then the exception's own
        // message.
        assertEquals(app.getString(R.string.message_error_try_again) + "\n\n" + error, textMessage.getText().toString());
    }

    @Test
    public void dropboxWhileUnlicensedStaysBehindTheLicenceDialog() {
        selectOption(3);

        // No screen is started; the licence dialog is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView textBody = ShadowDialog.getLatestDialog().findViewById(R.id.textBody);
        assertEquals(activity.getString(R.string.utils_license_required), textBody.getText().toString());
    }
}
