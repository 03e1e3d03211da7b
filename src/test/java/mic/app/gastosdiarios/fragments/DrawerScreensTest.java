/*
 * Drives the main screen's drawer under Robolectric and checks what each screen it reaches lists.
 * The data is movements written straight into the app database before the activity starts. Each
 * test saves its rows (saveMovements, or its own table_automatics row) and starts the main
 * activity with USD as the currency. It then picks a drawer position through show, which clicks
 * the item, drains the main looper and returns the fragment in frameMain. list drains the looper
 * again before reading an adapter, so work posted by a click or a text change has run. After each
 * setPreference the test calls show again before reading the list.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityMainTest;
import mic.app.gastosdiarios.activities.ActivityShowPhotos;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * The drawer's screens as the main screen shows them, over movements each test saves itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Day/month/year with a US locale, so the digits do not depend on the default locale;
     * saveMovement, the agenda check and the scheduler row all use this same value.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    /**
     * Builds a new Database on the application context on each call rather than holding one.
     */
    private static Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts one row into table_movements for today, on account Personal in USD. sign is "+" or
     * "-", transfer is "1" for a transfer and "0" otherwise, and picture is a file path or empty.
     */
    private static void saveMovement(String category, double amount, String sign, String detail, String time,
                                     String transfer, String picture) {
        ContentValues values = new ContentValues();
        values.put("account", "Personal");
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("date", TODAY);
        values.put("time", time);
        // Derived from the same date and time as the row, so the two cannot disagree.
        values.put("date_idx", Database.dateIdxOf(TODAY, time));
        values.put("transfer", transfer);
        values.put("picture", picture);
        values.put("iso_code", "USD");
        database().getWritableDatabase().insert("table_movements", null, values);
    }

    /**
     * A real image file, as restored data can name one.
     */
    private static String photo() {
        // Written into the app's own files directory; each call overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try {
            // A 4x4 RGB PNG; the photo test checks that the decoded bitmap is 4 wide.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Income 100 (Salary), expenses 10 + 5 (Food) and 20 (Home), and a transfer of 50 out.
     */
    private static void saveMovements() {
        saveMovement("Salary", 100, "+", "", "08:00", "0", "");
        saveMovement("Food", 10, "-", "bread", "09:00", "0", "");
        // The only movement with a photo, which the search for "rent" later finds and opens.
        saveMovement("Home", 20, "-", "rent", "10:00", "0", photo());
        saveMovement("Food", 5, "-", "milk", "11:00", "0", "");
        // An expense marked as a transfer, so it counts only where transfers are included:
        // expenses are 10 + 20 + 5 + 50 = 85 with it and 35 without, and the balance is 100 - 85 =
        // 15.
        saveMovement("Savings", 50, "-", "", "12:00", "1", "");
    }

    private static ActivityMain startMain() throws InterruptedException {
        // USD matches the iso_code of the saved rows; totals then format as "$15.00", as the card
        // and account checks expect.
        ActivityMainTest.setCurrency("USD");
        return ActivityMainTest.startMain();
    }

    private static Fragment show(ActivityMain activity, int position) {
        ListView listDrawer = activity.findViewById(R.id.listDrawer);
        // Clicks by position with no row view. The tests rely on 1 home, 2 movement list, 3
        // agenda, 4 accounts, 7 reports by date, 8 reports by category and 12 frequent records.
        listDrawer.performItemClick(null, position, position);
        // Drains posted work so the fragment transaction has committed before frameMain is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
    }

    private static ListAdapter list(ActivityMain activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    private static void setPreference(String key, boolean value) {
        // commit writes synchronously, so the screen shown next reads the new value.
        new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    private static Bitmap photoShown(ListView listPhotos, int position) {
        // Binds a fresh row through the adapter instead of reading a laid-out child, so the row
        // need not be on screen.
        ImageView imagePhoto = listPhotos.getAdapter().getView(position, null, listPhotos).findViewById(R.id.imagePhoto);
        return ((BitmapDrawable) imagePhoto.getDrawable()).getBitmap();
    }

    /**
     * The height of the bar that a shown row draws its share in; the row still holds that one bar
     * once it is bound again, as when the list scrolls.
     */
    private static int barHeight(ListView list, int position) {
        // Reads the laid-out child at the same index as the adapter position, which holds only
        // while the first rows are on screen.
        View row = list.getChildAt(position);
        ViewGroup frameLayout = row.findViewById(R.id.frameLayout);
        int height = frameLayout.getChildAt(0).getHeight();
        // Rebinds the row as a recycled view; the assertion then requires the bind to replace the
        // bar rather than add a second one.
        list.getAdapter().getView(position, row, list);
        assertEquals(1, frameLayout.getChildCount());
        return height;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // photos are decoded from their files, as on a device
    public void movementListFiltersByCategoryAndSearchAndOpensPhotos() throws InterruptedException {
        saveMovements();
        ActivityMain activity = startMain();
        // Unfiltered, all five rows show, latest time first: Savings at 12:00 down to Salary at
        // 08:00.
        assertTrue(show(activity, 2) instanceof FragmentMovementList);

        ListAdapter adapter = list(activity, R.id.listMovements);
        assertEquals(5, adapter.getCount());
        assertEquals("Savings", ((ModelReportSimple) adapter.getItem(0)).getConcept());
        assertEquals("Salary", ((ModelReportSimple) adapter.getItem(4)).getConcept());

        // the category filter of the toolbar
        ActivityMain.spinnerCategories.performClick();
        // The spinner opens a dialog listing categories; Food's position depends on that list, so
        // it is searched for instead of hard-coded.
        ListView listCategories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int food = 0;
        while (!((ModelCategoryIcon) listCategories.getAdapter().getItem(food)).getCategory().equals("Food")) {
            food++;
        }
        listCategories.performItemClick(null, food, food);
        assertEquals("Food", ActivityMain.spinnerCategories.getText().toString());
        adapter = list(activity, R.id.listMovements);
        assertEquals(2, adapter.getCount());
        // Of the two Food rows, the later one (milk, 5 at 11:00) comes first.
        assertEquals(5.0, ((ModelReportSimple) adapter.getItem(0)).getAmount(), 0);

        // the search box, within the filter, then alone
        ActivityMain.editSearch.setText("bread");
        adapter = list(activity, R.id.listMovements);
        assertEquals(1, adapter.getCount());
        assertEquals(10.0, ((ModelReportSimple) adapter.getItem(0)).getAmount(), 0);
        // Clears the category filter, so the next search runs over all categories.
        ActivityMain.imageCancelFilter.performClick();
        ActivityMain.editSearch.setText("rent");
        adapter = list(activity, R.id.listMovements);
        assertEquals(1, adapter.getCount());
        assertEquals("Home", ((ModelReportSimple) adapter.getItem(0)).getConcept());

        // a movement with a photo opens it
        ListView listMovements = activity.findViewById(R.id.listMovements);
        // Position 0 is the only row left, the Home movement with the photo.
        listMovements.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShowPhotos.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the intent is replayed into a real
        // ActivityShowPhotos to check what it shows.
        ActivityShowPhotos photos = Robolectric.buildActivity(ActivityShowPhotos.class, intent).setup().get();
        ListView listPhotos = photos.findViewById(R.id.listPhotos);
        assertEquals(1, listPhotos.getAdapter().getCount());
        // A width of 4 matches the file written by photo(), so the bitmap was decoded from disk,
        // which needs the native graphics mode.
        assertEquals(4, photoShown(listPhotos, 0).getWidth());
    }

    @Test
    public void reportsByDateCountTransfersAsTheSettingSays() throws InterruptedException {
        saveMovements();
        ActivityMain activity = startMain();
        assertTrue(show(activity, 7) instanceof FragmentReportsByDate);

        // Item 0 is the current month: income 100, and expenses 85 with the transfer counted.
        ModelReportDouble month = (ModelReportDouble) list(activity, R.id.listReports).getItem(0);
        assertEquals(100.0, month.getIncome(), 0);
        assertEquals(85.0, month.getExpense(), 0);

        // Without transfers, the month drops to 10 + 20 + 5 = 35 and is still the only row.
        setPreference("transfers_reports_by_date", false);
        show(activity, 7);
        month = (ModelReportDouble) list(activity, R.id.listReports).getItem(0);
        assertEquals(1, list(activity, R.id.listReports).getCount());
        assertEquals(35.0, month.getExpense(), 0);
    }

    @Test
    public void reportsByCategorySumEachCategoryAndTransfersAsTheSettingSays() throws InterruptedException {
        saveMovements();
        ActivityMain activity = startMain();
        assertTrue(show(activity, 8) instanceof FragmentReportsByCategory);

        // income first, then expenses from the largest: transfer 50, Home 20, Food 15
        ListAdapter adapter = list(activity, R.id.listReports);
        // Four rows: Salary, then the transfer 50, Home 20, Food 15.
        assertEquals(4, adapter.getCount());
        ModelReportCategory transfer = (ModelReportCategory) adapter.getItem(1);
        assertTrue(transfer.isTransfer());
        assertEquals(50.0, transfer.getAmount(), 0);
        ModelReportCategory food = (ModelReportCategory) adapter.getItem(3);
        assertEquals("Food", food.getCategory());
        assertEquals(15.0, food.getAmount(), 0);
        // getTotal is the sum over all the expense rows, 85, not the row's own amount.
        assertEquals(85.0, food.getTotal(), 0);
        // Row 3 must have drawn a bar of nonzero height and keep one bar after a rebind.
        assertTrue(barHeight(activity.findViewById(R.id.listReports), 3) > 0);

        setPreference("transfers_reports_by_category", false);
        show(activity, 8);
        adapter = list(activity, R.id.listReports);
        // With transfers off, the transfer row is gone (Salary, Home, Food) and the expense total
        // falls to 35.
        assertEquals(3, adapter.getCount());
        assertEquals("Home", ((ModelReportCategory) adapter.getItem(1)).getCategory());
        assertEquals(35.0, ((ModelReportCategory) adapter.getItem(2)).getTotal(), 0);
    }

    @Test
    public void agendaAndAccountsOpenOnlyWithTheLicence() throws InterruptedException {
        saveMovements();
        ActivityMain activity = startMain();

        // Without a licence, positions 3 and 4 leave the home fragment in place, and a dialog says
        // a licence is required.
        assertTrue(show(activity, 3) instanceof FragmentHome);
        assertEquals(activity.getString(R.string.utils_license_required),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString());
        assertTrue(show(activity, 4) instanceof FragmentHome);

        // Setting the licence needs no restart; the same positions now open their screens.
        new PurchaseManager(activity).setLicense(true);

        assertTrue(show(activity, 3) instanceof FragmentAgenda);
        ListAdapter days = list(activity, R.id.listAgenda);
        // One row per day of the current month, so today's row sits at day-of-month minus one.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), days.getCount());
        ModelCalendar today = (ModelCalendar) days.getItem(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(TODAY, today.getDate());
        assertEquals(100.0, today.getDayIncome(), 0);
        assertEquals(85.0, today.getDayExpense(), 0);
        // 100 income minus 85 expenses (the transfer included) leaves 15.
        assertEquals(15.0, today.getDayBalance(), 0);

        assertTrue(show(activity, 4) instanceof FragmentAccounts);
        ListView listAccounts = activity.findViewById(R.id.listAccounts);
        assertEquals(1, listAccounts.getAdapter().getCount());
        TextView textBalance = listAccounts.getAdapter().getView(0, null, listAccounts).findViewById(R.id.textBalance);
        // The single account, Personal, ends at 100 - 85 = 15, with the transfer counted as money
        // out.
        assertEquals("$15.00", textBalance.getText().toString());
        assertTrue(barHeight(listAccounts, 0) > 0);
    }

    @Test
    public void homeCardsShowTheirTotalsAndOpenTheirScreen() throws InterruptedException {
        saveMovements();
        ActivityMain activity = startMain();

        ListView listCards = activity.findViewById(R.id.listCards);
        ListAdapter adapter = listCards.getAdapter();
        // Nine cards: card 0 shows income, card 1 expenses and card 8 the balance.
        assertEquals(9, adapter.getCount());
        assertEquals("$100.00", ((TextView) adapter.getView(0, null, listCards).findViewById(R.id.textTotal)).getText().toString());
        assertEquals("$85.00", ((TextView) adapter.getView(1, null, listCards).findViewById(R.id.textTotal)).getText().toString());
        assertEquals("$15.00", ((TextView) adapter.getView(8, null, listCards).findViewById(R.id.textTotal)).getText().toString());

        // The view is bound fresh and clicked directly; the expenses card opens the movement list.
        adapter.getView(1, null, listCards).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof FragmentMovementList);

        // without transfers the expenses leave out the transfer of 50
        setPreference("transfers_summaries", false);
        // Position 1 reopens home so the cards are rebuilt with the new setting: expenses become
        // 10 + 20 + 5 = 35.
        show(activity, 1);
        listCards = activity.findViewById(R.id.listCards);
        assertEquals("$35.00", ((TextView) listCards.getAdapter().getView(1, null, listCards).findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void schedulerWritesADueRecordOnceAndNeverPastItsRepeat() throws InterruptedException {
        // One automatic row: 400 out of Home, with period 0, repeat 2 and each 1, and a next date
        // three days back, so it is overdue when the app starts.
        ContentValues values = new ContentValues();
        values.put("account", "Personal");
        values.put("category", "Home");
        values.put("title", "Rent");
        values.put("period", 0);
        values.put("repeat", 2);
        values.put("each", 1);
        values.put("enabled", "1");
        values.put("amount", 400.0);
        values.put("sign", "-");
        values.put("detail", "");
        values.put("initial_date", TODAY);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        values.put("next_date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(threeDaysAgo.getTime()));
        values.put("code", "R1");
        values.put("counter", 0);
        database().getWritableDatabase().insert("table_automatics", null, values);

        // Started twice; the second start must not write past the limit already reached.
        startMain();
        ActivityMain activity = startMain();

        Cursor cursor = database().getCursor("SELECT amount FROM table_movements");
        // Only two movements after both starts, though the next date was three days back: counter
        // stops at repeat, 2.
        assertEquals(2, cursor.getCount());
        cursor.close();
        cursor = database().getCursor("SELECT counter, enabled FROM table_automatics");
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(0));
        // enabled stays "1" once the limit is reached.
        assertEquals("1", cursor.getString(1));
        cursor.close();

        // at its limit and still enabled, the record shows as finished
        assertTrue(show(activity, 12) instanceof FragmentFrequentRecords);
        ListView listFrequentRecords = activity.findViewById(R.id.listFrequentRecords);
        assertEquals(1, listFrequentRecords.getAdapter().getCount());
        TextView textStartDate = listFrequentRecords.getAdapter().getView(0, null, listFrequentRecords).findViewById(R.id.textStartDate);
        assertTrue(textStartDate.getText().toString().endsWith(", finished!"));
    }
}
