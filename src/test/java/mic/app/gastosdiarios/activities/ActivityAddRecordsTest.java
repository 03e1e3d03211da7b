/*
 * Drives ActivityAddRecords in Robolectric and reads back what it writes. Each test starts the
 * activity with a record_type extra, fills the amount, picks a category or account from the list
 * dialog the spinner opens, and presses save. It then queries table_movements through a new
 * Database. A saved record must carry every column and finish the activity. A refused one must
 * show a dialog with its message, write no row and leave the activity open. Preferences set before
 * start change what the activity does: the week start day and where the save button sits.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddRecordsTest {

    /**
     * Runs the activity through create, start and resume. In these tests type 1 saves with sign
     * "-", type 0 with "+", and type 2 writes a transfer pair.
     */
    private ActivityAddRecords start(int recordType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddRecords.class);
        intent.putExtra("record_type", recordType);
        return Robolectric.buildActivity(ActivityAddRecords.class, intent).setup().get();
    }

    /**
     * Goes through Functions so the test writes and reads the same preferences the activity reads,
     * such as week_start_day, button_save and the editor flags.
     */
    private SharedPreferences preferences() {
        return new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    /**
     * Opened after the activity has written, so queries see its rows.
     */
    private Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    /**
     * Rows come in insertion order by _id, so a transfer's first row is the outgoing one. The
     * cursor is already on the first row; with no rows, moveToFirst returns false and only
     * getCount may be used.
     */
    private Cursor movements() {
        Cursor cursor = database().getReadableDatabase().rawQuery("SELECT * FROM table_movements ORDER BY _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * getColumnIndexOrThrow makes a missing or renamed column fail the test instead of reading
     * index -1.
     */
    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The click shows a dialog with a list. Clicking its row at the given position selects that
     * category, and the row's own name is returned so the saved column can be compared with it.
     * The position must lie within the categories the list shows.
     */
    private static String chooseCategory(Activity activity, int position) {
        activity.findViewById(R.id.spinnerCategory).performClick();
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        listView.performItemClick(null, position, position);
        return ((ModelCategories) listView.getItemAtPosition(position)).getCategory();
    }

    /**
     * Searches the dialog's whole view tree for the message text, using the helper of
     * ActivityEditCategoriesTest.
     */
    private void assertRefused(Activity activity, int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ActivityEditCategoriesTest.contains(dialog.getWindow().getDecorView(), activity.getString(message)));
        assertEquals(0, movements().getCount());
        assertFalse(activity.isFinishing());
    }

    /**
     * The same dd/MM/yyyy form the date column holds; Locale.US keeps the digits ASCII.
     */
    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /**
     * Writes straight to table_accounts. With selected "0" the new account is not the one the
     * activity opens on, so Personal stays the source account.
     */
    private void addAccount(String name, String isoCode) {
        ContentValues values = new ContentValues();
        values.put("account", name);
        values.put("iso_code", isoCode);
        values.put("selected", "0");
        database().getWritableDatabase().insert("table_accounts", null, values);
    }

    @Test
    public void expenseIsSavedWithEveryColumn() {
        // Type 1, so the row must have sign "-".
        ActivityAddRecords activity = start(1);
        setText(activity, R.id.editAmount, "12.5");
        String category = chooseCategory(activity, 0);
        setText(activity, R.id.editDetail, "Lunch");
        activity.findViewById(R.id.buttonSave).performClick();

        Cursor cursor = movements();
        assertEquals(1, cursor.getCount());
        Calendar now = Calendar.getInstance();
        assertEquals("Personal", text(cursor, "account"));
        assertEquals(category, text(cursor, "category"));
        assertEquals(12.5, cursor.getDouble(cursor.getColumnIndexOrThrow("amount")), 0);
        assertEquals("-", text(cursor, "sign"));
        assertEquals("Lunch", text(cursor, "detail"));
        assertEquals(today(), text(cursor, "date"));
        assertTrue(text(cursor, "time").matches("\\d\\d:\\d\\d"));
        // date_idx is today's yyyyMMdd followed by exactly six more digits.
        assertTrue(text(cursor, "date_idx").matches(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "\\d{6}"));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), number(cursor, "day"));
        // The week is computed with Sunday as the start when week_start_day is unset.
        assertEquals(Database.weekOf(today(), Calendar.SUNDAY), number(cursor, "week"));
        assertEquals(Database.fortnightOf(today()), number(cursor, "fortnight"));
        assertEquals(now.get(Calendar.MONTH) + 1, number(cursor, "month"));
        assertEquals(now.get(Calendar.YEAR), number(cursor, "year"));
        assertEquals("0", text(cursor, "transfer"));
        assertEquals("1", text(cursor, "confirmed"));
        assertFalse(text(cursor, "code").isEmpty());
        // Both stay empty because the Personal account has no currency here.
        assertEquals("", text(cursor, "picture"));
        assertEquals("", text(cursor, "iso_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomeIsSavedWithTheAccountCurrencyAndWeekSetting() {
        // Every account gets MXN before start, so the income must copy the account's currency. The
        // monday preference must change the week number the row stores.
        database().getWritableDatabase().execSQL("UPDATE table_accounts SET iso_code='MXN'");
        preferences().edit().putString("week_start_day", "monday").apply();
        ActivityAddRecords activity = start(0);
        setText(activity, R.id.editAmount, "300");
        String category = chooseCategory(activity, 1);
        activity.findViewById(R.id.buttonSave).performClick();

        Cursor cursor = movements();
        assertEquals(1, cursor.getCount());
        assertEquals("+", text(cursor, "sign"));
        assertEquals(category, text(cursor, "category"));
        // Choosing the category must leave it stored under Personal with sign "+".
        assertTrue(database().existCategory(category, "Personal", "+"));
        assertEquals("MXN", text(cursor, "iso_code"));
        assertEquals(Database.weekOf(today(), Calendar.MONDAY), number(cursor, "week"));
    }

    @Test
    public void transferWritesItsPair() {
        // The added account is offered as the transfer's destination without any click.
        addAccount("Savings", "EUR");
        ActivityAddRecords activity = start(2);
        assertEquals("Savings", ((TextView) activity.findViewById(R.id.spinnerAccountTo)).getText().toString());
        setText(activity, R.id.editAmount, "100");
        activity.findViewById(R.id.buttonSave).performClick();

        // The outgoing row is in Personal with the destination account as its category. The
        // incoming row mirrors it in Savings with Savings' currency. Both share one code, which
        // links the pair.
        Cursor cursor = movements();
        assertEquals(2, cursor.getCount());
        String code = text(cursor, "code");
        assertEquals("Personal", text(cursor, "account"));
        assertEquals("Savings", text(cursor, "category"));
        assertEquals("-", text(cursor, "sign"));
        assertEquals("1", text(cursor, "transfer"));
        cursor.moveToNext();
        assertEquals("Savings", text(cursor, "account"));
        assertEquals("Personal", text(cursor, "category"));
        assertEquals("+", text(cursor, "sign"));
        assertEquals("1", text(cursor, "transfer"));
        assertEquals("EUR", text(cursor, "iso_code"));
        assertEquals(100, cursor.getDouble(cursor.getColumnIndexOrThrow("amount")), 0);
        assertEquals(code, text(cursor, "code"));
    }

    /**
     * The category is chosen so that only the amount can cause the refusal.
     */
    @Test
    public void zeroAmountIsRefused() {
        ActivityAddRecords activity = start(1);
        setText(activity, R.id.editAmount, "0");
        chooseCategory(activity, 0);
        activity.findViewById(R.id.buttonSave).performClick();
        assertRefused(activity, R.string.records_message_amount);
    }

    /**
     * Amount given but no category chosen.
     */
    @Test
    public void missingCategoryIsRefused() {
        ActivityAddRecords activity = start(0);
        setText(activity, R.id.editAmount, "5");
        activity.findViewById(R.id.buttonSave).performClick();
        assertRefused(activity, R.string.records_message_category);
    }

    /**
     * With only Personal present, origin and destination are the same account.
     */
    @Test
    public void transferToTheSameAccountIsRefused() {
        ActivityAddRecords activity = start(2);
        setText(activity, R.id.editAmount, "5");
        activity.findViewById(R.id.buttonSave).performClick();
        assertRefused(activity, R.string.records_message_same_account);
    }

    /**
     * The amount that the calculator's keys give, pressed from an empty amount.
     */
    private static double calculate(ActivityAddRecords activity, int... keys) {
        // Clearing the amount first makes each call start the calculator from empty.
        setText(activity, R.id.editAmount, "");
        activity.findViewById(R.id.buttonCalculator).performClick();
        // Idling lets the fragment transaction commit, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogCalculator dialog = (DialogCalculator) activity.getSupportFragmentManager().findFragmentByTag("dialog_calculator");
        View view = dialog.requireView();
        for (int id : keys) {
            view.findViewById(id).performClick();
        }
        // Idling again lets the result reach editAmount before it is parsed.
        shadowOf(Looper.getMainLooper()).idle();
        return Double.parseDouble(((EditText) activity.findViewById(R.id.editAmount)).getText().toString());
    }

    @Test
    public void calculatorResultFillsTheAmount() {
        ActivityAddRecords activity = start(1);
        // Traced: 1, 2 gives 12; add, then 3 gives 12 + 3 = 15; Yes writes 15 into the amount.
        assertEquals(15, calculate(activity, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button3, R.id.buttonYes), 0);
        // a negated first amount keeps its sign when another is subtracted from it
        assertEquals(-8, calculate(activity, R.id.button5, R.id.buttonSign, R.id.buttonDeduct, R.id.button3, R.id.buttonYes), 0);
        // a deleted operator is no longer pending when another is pressed
        assertEquals(36, calculate(activity, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.imageDelete,
                R.id.buttonMultiply, R.id.button3, R.id.buttonYes), 0);
        // = with no operator keeps the number
        assertEquals(12, calculate(activity, R.id.button1, R.id.button2, R.id.buttonResult, R.id.buttonYes), 0);
    }

    @Test
    public void saveButtonSitsAtTheTopWhenSet() {
        // A button_save of 0 hides the bottom button and shows the top one, which must save the
        // same way.
        preferences().edit().putInt("button_save", 0).apply();
        ActivityAddRecords activity = start(1);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonSave).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSaveTop).getVisibility());
        setText(activity, R.id.editAmount, "7");
        chooseCategory(activity, 0);
        activity.findViewById(R.id.buttonSaveTop).performClick();
        assertEquals(1, movements().getCount());
    }

    @Test
    public void categoryMadeInTheEditorComesBackSelected() {
        // Savings is the second account, so it is at list position 1 in the account dialog.
        addAccount("Savings", "");
        ActivityAddRecords activity = start(1);
        // The record moves to Savings; the editor opens on the first selected account, Personal
        activity.findViewById(R.id.spinnerAccount).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The category dialog's edit button leaves for the editor.
        activity.findViewById(R.id.spinnerCategory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEditCategories).performClick();

        // Before leaving, the activity sets the flags the editor reads. fragment_categories_list
        // is 1 here, with an expense open.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditCategories.class.getName(), intent.getComponent().getClassName());
        assertTrue(preferences().getBoolean("hide_tab_layout", false));
        assertTrue(preferences().getBoolean("activity_add_records", false));
        assertEquals(1, preferences().getInt("fragment_categories_list", -1));

        // The editor is built from the intent the activity started. It adds Pets through its own
        // dialog and finishes on back.
        ActivityEditCategories editor = Robolectric.buildActivity(ActivityEditCategories.class, intent).setup().get();
        editor.findViewById(R.id.actionButtonAdd).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCategory)).setText("Pets");
        dialog.findViewById(R.id.buttonSave).performClick();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Hands the editor's result back as if it had returned. The activity must then select the
        // new category, clear both flags and show Personal as the account.
        shadowOf(activity).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals("Personal", ((TextView) activity.findViewById(R.id.spinnerAccount)).getText().toString());
        assertEquals("Pets", ((TextView) activity.findViewById(R.id.spinnerCategory)).getText().toString());
        assertFalse(preferences().getBoolean("hide_tab_layout", true));
        assertFalse(preferences().getBoolean("activity_add_records", true));
        setText(activity, R.id.editAmount, "20");
        activity.findViewById(R.id.buttonSave).performClick();
        Cursor cursor = movements();
        assertEquals("Personal", text(cursor, "account"));
        assertEquals("Pets", text(cursor, "category"));
    }
}
