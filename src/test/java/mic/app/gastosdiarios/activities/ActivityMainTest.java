/*
 * Tests the main screen's start, drawer, back handling, floating button and reminder. startMain
 * builds the activity, waits up to ten seconds for the background thread named "ACTIVITY_MAIN",
 * and then idles the main looper, so the start's work has finished before anything is asserted.
 * Most tests call setCurrency first. The one that does not meets the first-start currency dialog
 * and checks which accounts receive the choice. ActivityMain's static fields actionMenu,
 * buttonTransfer and floatingActionButton are read directly and reflect the most recent start.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Starts the main screen and lets its background start (named after its TAG) and what it
     * posts to the main thread finish.
     */
    public static ActivityMain startMain() throws InterruptedException {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The thread is found by name among the live threads. If it has already ended it is not
        // listed, and no wait happens.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ACTIVITY_MAIN")) {
                // join returns after ten seconds even if the thread is still running.
                thread.join(10000);
            }
        }
        // Idling after the join runs what the thread posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    public static void setCurrency(String isoCode) {
        database().setISOCode(isoCode);
        // The selected currency is stored first, then given to accounts whose currency is empty.
        database().updateEmptyCurrencyAccounts(isoCode);
    }

    private static String title(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.textTitle)).getText().toString();
    }

    private static String isoCodeOf(String account) {
        Cursor cursor = database().getReadableDatabase().rawQuery(
                "SELECT iso_code FROM table_accounts WHERE account=?", new String[]{account});
        cursor.moveToFirst();
        String isoCode = cursor.getString(0);
        cursor.close();
        return isoCode;
    }

    @Test
    public void opensHomeWithTheDrawerItems() throws InterruptedException {
        setCurrency("USD");
        ActivityMain activity = startMain();

        assertEquals("Home", title(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof FragmentHome);

        ListView listDrawer = activity.findViewById(R.id.listDrawer);
        ListAdapter adapter = listDrawer.getAdapter();
        // There are 14 entries, with separator lines at positions 0, 6 and 10; Home at position 1
        // is checked at start.
        assertEquals(14, adapter.getCount());
        assertTrue(((ModelDrawer) adapter.getItem(0)).isLine());
        assertTrue(((ModelDrawer) adapter.getItem(6)).isLine());
        assertTrue(((ModelDrawer) adapter.getItem(10)).isLine());
        assertEquals("Movement list", ((ModelDrawer) adapter.getItem(2)).getItem());
        assertEquals("Reports by category", ((ModelDrawer) adapter.getItem(8)).getItem());
        assertEquals("Settings", ((ModelDrawer) adapter.getItem(13)).getItem());
        assertTrue(((ModelDrawer) adapter.getItem(1)).isChecked());

        // budgets (5) and trends (9) have no screen, and the PRO agenda (3) is hidden while unlicensed
        assertEquals(View.GONE, adapter.getView(5, null, listDrawer).findViewById(R.id.layoutItem).getVisibility());
        assertEquals(View.GONE, adapter.getView(9, null, listDrawer).findViewById(R.id.layoutItem).getVisibility());
        assertEquals(View.GONE, adapter.getView(3, null, listDrawer).findViewById(R.id.layoutItem).getVisibility());
        // Position 7 is an ordinary entry and stays visible.
        assertEquals(View.VISIBLE, adapter.getView(7, null, listDrawer).findViewById(R.id.layoutItem).getVisibility());
    }

    @Test
    public void drawerTapShowsSettings() throws InterruptedException {
        setCurrency("USD");
        ActivityMain activity = startMain();
        ListView listDrawer = activity.findViewById(R.id.listDrawer);

        // Position 13 is Settings, matching the item checked at 746.
        listDrawer.performItemClick(null, 13, 13);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof FragmentSettings);
        assertEquals("Settings", title(activity));
        assertTrue(((ModelDrawer) listDrawer.getAdapter().getItem(13)).isChecked());
        // Only the tapped entry stays checked; Home is unchecked.
        assertFalse(((ModelDrawer) listDrawer.getAdapter().getItem(1)).isChecked());
    }

    @Test
    public void firstStartAsksTheCurrencyAndGivesItToAccountsWithout() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("account", "Savings");
        values.put("iso_code", "GBP");
        // Savings gets its own currency, GBP. Personal, from the new database, has none until one
        // is chosen.
        database().getWritableDatabase().insert("table_accounts", null, values);

        ActivityMain activity = startMain();
        Dialog dialogCurrency = ShadowDialog.getLatestDialog();
        TextView textCurrency = dialogCurrency.findViewById(R.id.textCurrency);
        assertEquals(activity.getString(R.string.spinner_text), textCurrency.getText().toString());

        // no choice yet: the attention dialog, and nothing stored
        dialogCurrency.findViewById(R.id.buttonOk).performClick();
        Dialog dialogAttention = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.currency_message),
                ((TextView) dialogAttention.findViewById(R.id.textBody)).getText().toString());
        dialogAttention.findViewById(R.id.buttonOk).performClick();
        assertTrue(dialogCurrency.isShowing());
        // A refused OK leaves Personal's currency as "".
        assertEquals("", isoCodeOf("Personal"));

        // the list of currencies, then the choice of EUR
        textCurrency.performClick();
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Seven currencies are offered, and position 1 is EUR.
        assertEquals(7, listView.getAdapter().getCount());
        listView.performItemClick(null, 1, 1);
        assertEquals("EUR", textCurrency.getText().toString());
        dialogCurrency.findViewById(R.id.buttonOk).performClick();

        assertFalse(dialogCurrency.isShowing());
        assertEquals("EUR", isoCodeOf("Personal"));
        // Only accounts without a currency receive the choice; Savings keeps GBP.
        assertEquals("GBP", isoCodeOf("Savings"));
        Cursor cursor = database().getCursor("SELECT iso_code FROM table_currencies WHERE selected='1'");
        // Exactly one currency row is marked selected after the choice.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("EUR", cursor.getString(0));
        cursor.close();

        // Home's cards take it at once
        shadowOf(Looper.getMainLooper()).idle();
        ListView listCards = activity.findViewById(R.id.listCards);
        // Home's first card shows a zero total formatted in euros.
        assertEquals("€0.00", ((TextView) listCards.getAdapter().getView(0, null, listCards).findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        setCurrency("USD");
        ActivityMain activity = startMain();

        // a back closes the open drawer first
        DrawerLayout drawerLayout = ActivityMain.getDrawerLayout(activity);
        drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // the drawer's closing animation does not run in this host: end it at once
        drawerLayout.closeDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 2100 ms is just past the two-second window that the previous back opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        // the first back has expired: this one only warns again
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second back within the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingButtonFollowsItsSetting() throws InterruptedException {
        setCurrency("USD");
        SharedPreferences preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        // commit writes synchronously, so the value is stored before startMain builds the
        // activity.
        preferences.edit().putInt("floating_button", 2).commit();
        ActivityMain activity = startMain();

        // the menu's third button opens the record screen for a transfer
        assertNotNull(ActivityMain.actionMenu);
        ActivityMain.buttonTransfer.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAddRecords.class.getName(), intent.getComponent().getClassName());
        // The transfer button starts ActivityAddRecords with record_type 2.
        assertEquals(2, intent.getIntExtra("record_type", -1));

        // hidden: the toolbar's add button is left, and the start offers to show the button again
        preferences.edit().putInt("floating_button", 0).commit();
        activity = startMain();
        // With the setting at 0, the new start leaves the static floating button null.
        assertNull(ActivityMain.floatingActionButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionButtonAdd).getVisibility());
        // Accepting the offer stores 1, creates the floating button and hides the toolbar's add
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(1, preferences.getInt("floating_button", -1));
        assertNotNull(ActivityMain.floatingActionButton);
        assertEquals(View.GONE, activity.findViewById(R.id.actionButtonAdd).getVisibility());
    }

    @Test
    public void theDailyReminderStaysSetOverLaterStarts() throws InterruptedException {
        setCurrency("USD");
        startMain();
        // Starting twice checks that the alarm is still set after a later start.
        startMain();
        assertTrue(new AlarmNotification(RuntimeEnvironment.getApplication(), false).isSetAlarm());
    }
}
