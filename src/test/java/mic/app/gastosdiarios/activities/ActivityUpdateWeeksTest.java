/*
 * Checks the weeks recount: run stores the week start day, inserts one movement per date in DATES
 * with week 0, starts the update screen with the start_activity_main extra and waits until it
 * finishes. weeks then reads the recounted values back in insertion order. Each expected array
 * lines up with DATES, so a row left at 0 would fail.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateWeeksTest {

    // 2023 starts on a Sunday, 2024 on a Monday (leap year)
    private static final String[] DATES = {"01/01/2023", "02/01/2023", "01/01/2024", "06/01/2024",
            "07/01/2024", "08/01/2024", "31/12/2024"};

    private SQLiteDatabase db() {
        return new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private ActivityUpdateWeeks run(String weekStartDay, boolean startActivityMain) throws InterruptedException {
        new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                .putString("week_start_day", weekStartDay).apply();
        for (String date : DATES) {
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("week", 0);
            db().insert("table_movements", null, values);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUpdateWeeks.class);
        intent.putExtra("start_activity_main", startActivityMain);
        ActivityUpdateWeeks activity = Robolectric.buildActivity(ActivityUpdateWeeks.class, intent).setup().get();
        // The recount runs on its own thread and posts its end to the main thread
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            // Sleeping lets the worker thread progress, and idle runs whatever it posted; 500
            // rounds of 10 ms give it about five seconds.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    private int[] weeks() {
        // _id grows with each insert, so this order matches DATES.
        Cursor cursor = db().rawQuery("SELECT week FROM table_movements ORDER BY _id", null);
        int[] weeks = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) weeks[i] = cursor.getInt(0);
        cursor.close();
        return weeks;
    }

    @Test
    public void weeksStartingOnSundayThenMain() throws InterruptedException {
        ActivityUpdateWeeks activity = run("sunday", true);
        // Weeks restart at 1 each year: 01/01/2023 is a Sunday, so it and Monday 02/01 fall in
        // week 1. In 2024, Monday 01/01 to Saturday 06/01 are week 1, Sunday 07/01 opens week 2,
        // and Tuesday 31/12 lies 51 full weeks after that, in week 53.
        assertArrayEquals(new int[]{1, 1, 1, 1, 2, 2, 53}, weeks());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weeksStartingOnMondayThenFinish() throws InterruptedException {
        ActivityUpdateWeeks activity = run("monday", false);
        // With Monday starts, Sunday 01/01/2023 is a week of one day and Monday 02/01 opens week
        // 2. In 2024, week 1 runs from Monday 01/01 to Sunday 07/01, and Monday 30/12 opens week
        // 53.
        assertArrayEquals(new int[]{1, 2, 1, 1, 1, 2, 53}, weeks());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
