/*
 * Opens the settings screen through the main screen's drawer and works its options by number. It
 * checks which activity each option starts, which dialog it shows and what it saves to the app's
 * shared preferences. start sets the currency, starts the main activity, clicks drawer position 13
 * and clears the activities started so far, so nextStarted sees only what a test's own taps start.
 * tapOption finds the adapter position whose getIndex matches an option number, because row order
 * and option numbers differ. Tests that need the licence set it through PurchaseManager before
 * start.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityMainTest;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.activities.ActivitySplash;
import mic.app.gastosdiarios.adapters.AdapterSettings;
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * FragmentSettings as the main screen shows it: each option of the list, and what the dialogs
 * save.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

    /**
     * The expected data of the ACTION_VIEW intents that options 21 and 22 start.
     */
    private static final String PRIVACY = "https://app.example/noticeofprivacy/";
    private static final String TERMS = "https://app.example/termsandconditions/";

    private Context context;
    private SharedPreferences preferences;
    /**
     * Set by start; settingsView, recycler, tapOption and nextStarted all read it, so start must
     * run first.
     */
    private ActivityMain host;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same preference store the app reads through Functions, so saved values can be read
        // back directly.
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * The main screen, past its first-run currency check and its background start, showing the
     * settings as its drawer does.
     */
    private void start() throws InterruptedException {
        ActivityMainTest.setCurrency("USD");
        host = ActivityMainTest.startMain();
        ((ListView) host.findViewById(R.id.listDrawer)).performItemClick(null, 13, 13);
        idle();
        // Drops activities started while the main screen launched, so the first nextStarted
        // belongs to a test tap.
        shadowOf(host).clearNextStartedActivities();
    }

    private View settingsView() {
        return host.getSupportFragmentManager().findFragmentById(R.id.frameMain).getView();
    }

    private RecyclerView recycler() {
        return settingsView().findViewById(R.id.recyclerView);
    }

    /**
     * Taps the row of the option, laid out tall enough to hold every row.
     */
    private void tapOption(int option) {
        RecyclerView recycler = recycler();
        // A 1000 x 50000 exact size. A RecyclerView binds only the rows that fit, so without this
        // findViewHolderForAdapterPosition could return null for lower rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 50000);
        AdapterSettings adapter = (AdapterSettings) recycler.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getIndex(position) == option) {
                recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
                idle();
                return;
            }
        }
        // Reached only when no row has that option number.
        fail("no row for option " + option);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap, which (unlike performClick) a view that is not clickable ignores.
     */
    private static void touch(View view) {
        long time = SystemClock.uptimeMillis();
        // Down and up at (1,1), ten milliseconds apart, sent straight to the view, so its own
        // clickable state decides whether a click fires.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static Dialog dialog() {
        // The most recent dialog shown, which may be an older one if a tap showed none.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogBody() {
        return ((TextView) dialog().findViewById(R.id.textBody)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void everyOptionOpensItsScreenOrDialog() throws InterruptedException {
        // Options map to an activity they start, a view id their dialog must contain, or a link.
        // Any option in none of the maps (12 and 19 here) must still show a new dialog and start
        // nothing.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(1, ActivityEditCategories.class);
        screens.put(2, ActivityCurrencyFormat.class);
        screens.put(10, ActivityDatabase.class);
        screens.put(14, ActivityDailyExpenses4.class);
        screens.put(16, ActivityDevelopment.class);
        screens.put(17, ActivityLicensePurchase.class);
        screens.put(20, ActivityHelp.class);
        Map<Integer, Integer> dialogs = new HashMap<>();
        dialogs.put(3, R.id.radioDate);
        dialogs.put(4, R.id.switchTransfer01);
        dialogs.put(6, R.id.buttonDarkYellow);
        dialogs.put(7, R.id.radioFloatingButton);
        dialogs.put(8, R.id.listView);
        dialogs.put(11, R.id.editPassword1);
        dialogs.put(13, R.id.switchOnOff);
        dialogs.put(18, R.id.imageHeart);
        Map<Integer, String> links = new HashMap<>();
        links.put(21, PRIVACY);
        links.put(22, TERMS);
        start();

        AdapterSettings adapter = (AdapterSettings) recycler().getAdapter();
        List<Integer> options = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            options.add(adapter.getIndex(position));
        }
        // The list holds 19 rows and has no row for options 5, 9 and 15.
        assertEquals(Arrays.asList(1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22),
                options);

        for (int option : options) {
            // Taken before the tap, so assertNotSame proves the tap showed a new dialog rather
            // than leaving an older one as the latest.
            Dialog before = dialog();
            tapOption(option);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started.
            Intent started = nextStarted();
            if (screens.containsKey(option)) {
                assertEquals("option " + option, screens.get(option).getName(),
                        started.getComponent().getClassName());
            } else if (links.containsKey(option)) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(links.get(option), started.getDataString());
            } else {
                assertNull("option " + option, started);
                assertNotSame("option " + option, before, dialog());
                if (dialogs.containsKey(option)) {
                    assertNotNull("option " + option, dialog().findViewById(dialogs.get(option)));
                }
            }
        }
    }

    @Test
    public void languageAboutAndDropboxWithoutLicence() throws InterruptedException {
        start();
        tapOption(8);
        ListView languages = dialog().findViewById(R.id.listView);
        // Fourteen languages; the loop clicks the one whose code is "es".
        assertEquals(14, languages.getAdapter().getCount());
        for (int position = 0; position < languages.getAdapter().getCount(); position++) {
            if (((ModelLanguage) languages.getAdapter().getItem(position)).getCode().equals("es")) {
                languages.performItemClick(null, position, 0);
            }
        }
        assertEquals("es", preferences.getString("application_language", ""));
        // Choosing a language saves it and also changes the host's configuration locale at once.
        assertEquals("es", host.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Unlicensed, the version label is the app version followed by the free marker.
        assertEquals(new Functions(context).getAppVersion() + " - " + context.getString(R.string.free),
                ((TextView) host.findViewById(R.id.textAppVersion)).getText().toString());

        tapOption(19);
        String title = ((TextView) dialog().findViewById(R.id.titleDialog)).getText().toString();
        assertEquals(new Functions(context).getAppNameAndVersion(), title);

        // Without a licence, option 12 starts nothing and shows the licence-required dialog
        // instead.
        tapOption(12);
        assertNull(nextStarted());
        assertEquals(context.getString(R.string.utils_license_required), dialogBody());
    }

    @Test
    public void dropboxOpensItsSettingsWhenLicensed() throws InterruptedException {
        // Set before start so the settings screen sees the licence when it is built.
        new PurchaseManager(context).setLicense(true);
        start();
        tapOption(12);
        assertEquals(ActivityDropboxSettings.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dateFormatChosenChangesHowADateIsShown() throws InterruptedException {
        start();
        tapOption(3);
        // radioDate3 is the year/month/day order, as the yyyy/MM/dd check below shows; radioTime2
        // saves "24:00 hrs" and radioWeek2 saves "monday".
        dialog().findViewById(R.id.radioDate3).performClick();
        dialog().findViewById(R.id.radioTime2).performClick();
        dialog().findViewById(R.id.radioWeek2).performClick();
        assertEquals("24:00 hrs", preferences.getString("time_format", ""));
        assertEquals("monday", preferences.getString("week_start_day", ""));

        // The record screen shows its date in the chosen order
        ActivityAddRecords records = Robolectric.buildActivity(ActivityAddRecords.class).setup().get();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()),
                ((TextView) records.findViewById(R.id.spinnerDate)).getText().toString());
    }

    @Test
    public void paidColoursAreRefusedWhileUnlicensed() throws InterruptedException {
        // Every colour button except the free ones; the dialog must stay open after each of these
        // is touched.
        int[] refused = {
                R.id.buttonLightBlue, R.id.buttonLightGreen, R.id.buttonLightPink,
                R.id.buttonLightPurple, R.id.buttonLightRed, R.id.buttonLightWhite,
                R.id.buttonLightYellow, R.id.buttonDarkBlue, R.id.buttonDarkGreen,
                R.id.buttonDarkPink, R.id.buttonDarkPurple, R.id.buttonDarkRed,
                R.id.buttonDarkYellow
        };
        start();
        for (int button : refused) {
            // Reopened for each button, since the dialog is dismissed after every check.
            tapOption(6);
            Dialog colours = dialog();
            // touch rather than performClick, so a button that is not clickable ignores the tap as
            // it would a finger's.
            touch(colours.findViewById(button));
            assertTrue(context.getResources().getResourceEntryName(button), colours.isShowing());
            colours.dismiss();
        }
        // The theme still reads the default light_black after all the refused touches.
        assertEquals("light_black", new Theme(context, null).color);

        tapOption(6);
        // dark_white is accepted without a licence and saved under color_app.
        touch(dialog().findViewById(R.id.buttonDarkWhite));
        assertEquals("dark_white", preferences.getString("color_app", ""));
    }

    @Test
    public void colourChoiceChangesTheThemeWhenLicensed() throws InterruptedException {
        new PurchaseManager(context).setLicense(true);
        start();
        tapOption(6);
        Dialog colours = dialog();
        touch(colours.findViewById(R.id.buttonDarkBlue));

        // An accepted colour closes the dialog and saves the theme.
        assertFalse(colours.isShowing());
        Theme theme = new Theme(context, null);
        assertEquals("dark_blue", theme.color);
        assertTrue(theme.isDark());
        // The open settings view takes the dark background at once, without a restart.
        ColorDrawable background = (ColorDrawable) settingsView().getBackground();
        assertEquals(ContextCompat.getColor(context, R.color.theme_background_dark), background.getColor());
    }

    @Test
    public void notificationTimeIsSavedWithItsAlarmAndSwitchingOffCancelsIt() throws InterruptedException {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));

        tapOption(13);
        // One press up on the hours and one down on the minutes from the dialog's starting time
        // give 21:29, the values saved below.
        dialog().findViewById(R.id.imageHoursUp).performClick();
        dialog().findViewById(R.id.imageMinutesDown).performClick();
        assertEquals("21", ((TextView) dialog().findViewById(R.id.textHours)).getText().toString());
        dialog().findViewById(R.id.buttonSave).performClick();

        assertEquals(21, preferences.getInt("notification_hours", 0));
        assertEquals(29, preferences.getInt("notification_minutes", 0));
        assertTrue(preferences.getBoolean("notifications_enabled", false));
        // Saving schedules a daily repeating alarm at the chosen hour and minute.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(29, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        tapOption(13);
        // Reopening the dialog shows the saved hours; switching it off and saving clears the flag
        // and cancels the alarm.
        assertEquals("21", ((TextView) dialog().findViewById(R.id.textHours)).getText().toString());
        dialog().findViewById(R.id.switchOnOff).performClick();
        dialog().findViewById(R.id.buttonSave).performClick();

        assertFalse(preferences.getBoolean("notifications_enabled", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Opens option 11, turns the password on through textEnabled, fills both password fields and
     * the email, then saves; whether anything is kept depends on the two entries.
     */
    private void typePassword(String password1, String password2) {
        tapOption(11);
        Dialog passwordDialog = dialog();
        passwordDialog.findViewById(R.id.textEnabled).performClick();
        ((EditText) passwordDialog.findViewById(R.id.editPassword1)).setText(password1);
        ((EditText) passwordDialog.findViewById(R.id.editPassword2)).setText(password2);
        ((EditText) passwordDialog.findViewById(R.id.editEmail)).setText("me@example.com");
        passwordDialog.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void savedPasswordIsAskedAtTheNextStart() throws InterruptedException {
        start();
        typePassword("2468", "2468");
        assertTrue(preferences.getBoolean("password_enabled", false));
        assertEquals("2468", preferences.getString("password", ""));
        assertEquals("me@example.com", preferences.getString("password_email", ""));

        // first_open set to false, so the splash goes through its normal start, not the first-run
        // one.
        preferences.edit().putBoolean("first_open", false).apply();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Advances the main looper by 700 ms so the splash's posted work runs and its next
        // activity is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ActivityPassword.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mismatchedOrSpacedPasswordsAreRefused() throws InterruptedException {
        start();
        typePassword("2468", "2469");
        // Different entries are refused with attention_09, and an entry with a space with
        // attention_08; neither saves a password.
        assertEquals(context.getString(R.string.message_attention_09), dialogBody());
        typePassword("24 68", "24 68");
        assertEquals(context.getString(R.string.message_attention_08), dialogBody());
        assertFalse(preferences.getBoolean("password_enabled", false));
        assertEquals("", preferences.getString("password", ""));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void translationSuggestionRefusesEmptyOrUnchangedText() throws InterruptedException {
        start();
        tapOption(16);
        assertNull(nextStarted());
        Dialog development = dialog();
        development.findViewById(R.id.buttonTranslations).performClick();
        Dialog translate = dialog();
        EditText editString = translate.findViewById(R.id.editString);
        editString.setText("A suggestion typed without a picked text");
        // Text typed without picking a string is still sent: a chooser starts and the dialog
        // closes.
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertFalse(translate.isShowing());

        development.findViewById(R.id.buttonTranslations).performClick();
        translate = dialog();
        editString = translate.findViewById(R.id.editString);
        // A new dialog with an empty field is refused with attention_36.
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_36), dialogBody());

        translate.findViewById(R.id.spinnerString).performClick();
        ListView strings = dialog().findViewById(R.id.listView);
        // Picking the first string fills editString with it; sending it unchanged is refused with
        // attention_15, nothing starts and the dialog stays open.
        strings.performItemClick(null, 0, 0);
        String original = editString.getText().toString();
        assertEquals(strings.getAdapter().getItem(0), original);
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_15), dialogBody());
        assertNull(nextStarted());
        assertTrue(translate.isShowing());

        editString.setText(original + " (better)");
        translate.findViewById(R.id.buttonSend).performClick();
        // The chooser wraps the mail intent in EXTRA_INTENT; its text quotes the changed string.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("'" + original + " (better)'"));
        assertFalse(translate.isShowing());
    }
}
