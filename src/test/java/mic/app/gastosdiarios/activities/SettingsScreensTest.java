/*
 * Each test builds one settings screen, taps its controls and checks what reached the shared
 * preferences, the database or the next started activity. The currency test compares the screen's
 * example against a fresh Currency, so both must read the same preferences. The help test seeds
 * two movements with date_idx 0 and two time formats, then triggers its two hidden actions with
 * three taps each. The development test walks the translation dialog through its two refusals
 * before a send goes through.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The screens the settings open: currency format, help (and its hidden actions), development.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = new Functions(context).getSharedPreferences();
    }

    private static void idle() {
        // Runs tasks already posted to the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogBody() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString();
    }

    @Test
    public void currencyFormatChoicesAreSavedAndShownByCurrencyFormat() {
        ActivityCurrencyFormat activity = Robolectric.buildActivity(ActivityCurrencyFormat.class).setup().get();
        TextView example = activity.findViewById(R.id.textExample);
        // With no preferences saved, the example shows 1234567.891 with comma groups and two
        // decimals, rounded to 1,234,567.89.
        assertEquals(new Currency(context).format(1234567.891), example.getText().toString());
        assertTrue(example.getText().toString().endsWith("1,234,567.89"));

        // Each click saves its choice at once and redraws the example, so no save button is
        // needed.
        activity.findViewById(R.id.radioSymbolRight).performClick();
        activity.findViewById(R.id.radioNumber2).performClick();
        activity.findViewById(R.id.radioDecimals0).performClick();

        assertEquals("right", preferences.getString("currency_symbol_position", ""));
        assertEquals(",", preferences.getString("currency_decimal_separator", ""));
        assertEquals(".", preferences.getString("currency_group_separator", ""));
        // -1 as the default tells a missing key apart from a saved 0.
        assertEquals(0, preferences.getInt("currency_decimals", -1));
        // With no decimals, 1234567.891 rounds to 1234568, grouped with dots.
        assertTrue(example.getText().toString().startsWith("1.234.568"));
        assertEquals(new Currency(context).format(1234567.891), example.getText().toString());

        activity.findViewById(R.id.radioNumber3).performClick();
        // radioNumber3 groups with spaces; -1234.5 with no decimals becomes -1 235, with the sign
        // kept in front.
        assertTrue(new Currency(context).format(-1234.5).startsWith("-1 235"));
    }

    @Test
    public void helpShowsItsPageAndItsHiddenActionsRun() {
        Database database = new Database(context);
        ContentValues values = new ContentValues();
        values.put("date", "05/03/2024");
        values.put("time", "14:07");
        // date_idx starts as 0 so only the hidden action can fill it.
        values.put("date_idx", "0");
        database.getWritableDatabase().insert("table_movements", null, values);
        values.put("date", "06/03/2024");
        // A 12-hour time, to check that the index is built in 24-hour form.
        values.put("time", "8:05 pm");
        database.getWritableDatabase().insert("table_movements", null, values);

        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        assertTrue(activity.findViewById(R.id.title_settings).isShown());

        // Three taps open a confirmation; OK starts the weeks update with the force flag and
        // without going on to main.
        for (int tap = 0; tap < 3; tap++) {
            activity.findViewById(R.id.text_report_by_date).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityUpdateWeeks.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("start_activity_main", true));
        assertTrue(intent.getBooleanExtra("force_week_update", false));

        for (int tap = 0; tap < 3; tap++) {
            activity.findViewById(R.id.text_movement_list).performClick();
        }
        // Waits up to five seconds of real time for a toast, idling the looper on each pass,
        // before reading the rebuilt index.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            idle();
        }
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT date_idx FROM table_movements ORDER BY _id", null);
        assertTrue(cursor.moveToFirst());
        // Built as year, month, day, hours, minutes and seconds: 05/03/2024 at 14:07 gives
        // 20240305140700, and 8:05 pm on 06/03/2024 becomes 20:05, giving 20240306200500.
        assertEquals("20240305140700", cursor.getString(0));
        assertTrue(cursor.moveToNext());
        assertEquals("20240306200500", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void developmentTranslationRefusesEmptyOrUnchangedText() {
        ActivityDevelopment activity = Robolectric.buildActivity(ActivityDevelopment.class).setup().get();
        activity.findViewById(R.id.buttonTranslations).performClick();
        Dialog translate = ShadowDialog.getLatestDialog();
        EditText editString = translate.findViewById(R.id.editString);

        // Sending before any string is chosen is refused with message_attention_36.
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_36), dialogBody());

        translate.findViewById(R.id.spinnerString).performClick();
        ListView strings = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Choosing the first string and sending its text unchanged is refused with
        // message_attention_15, and nothing is started.
        strings.performItemClick(null, 0, 0);
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(context.getString(R.string.message_attention_15), dialogBody());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any change to the text lets the send open a share chooser and close the dialog.
        editString.setText(editString.getText() + "!");
        translate.findViewById(R.id.buttonSend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(translate.isShowing());
    }
}
