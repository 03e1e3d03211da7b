package mic.app.gastosdiarios.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Recounts the "week" column of every movement from its date, with weeks starting on the
 * "week_start_day" setting. Started by the splash on the first start of this version and by the
 * help screen's hidden action; every start recounts. Then opens the main screen when
 * "start_activity_main" is true, else finishes.
 */
public class ActivityUpdateWeeks extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_UPDATE_WEEKS";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProgressBar progressBar;
    private TextView textProgress;

    /**
     * The first day of the week of the "week_start_day" setting ("sunday" or "monday") as a
     * Calendar day, for Database.weekOf.
     */
    public static int getWeekStartDay(Context context) {
        // Any value other than "monday", including a missing one, means Sunday.
        String weekStartDay = new Functions(context).getSharedPreferences().getString("week_start_day", "sunday");
        return weekStartDay.equals("monday") ? Calendar.MONDAY : Calendar.SUNDAY;
    } /* getWeekStartDay */

    private void finishUpdate() {
        Log.i(TAG, "finishUpdate()");
        // The main screen opens only for callers that ask for it. CLEAR_TOP removes whatever sits
        // above an existing main screen.
        if (getIntent().getBooleanExtra("start_activity_main", false)) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        finish();
    } /* finishUpdate */

    private void showProgress(int done, int total) {
        // The bar's range is the row count. For example, 250 of 1000 rows fills a quarter of the
        // bar.
        progressBar.setMax(total);
        progressBar.setProgress(done);
        textProgress.setText(getString(R.string.records_update_weeks_progress, done, total));
    } /* showProgress */

    /**
     * Runs on a background thread; progress and the end are posted to the main thread.
     */
    private void updateWeeks(Database database, int weekStartDay) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Both columns are read as strings; _id goes straight into the update's argument.
        Cursor cursor = db.rawQuery("SELECT _id, date FROM table_movements", null);
        int total = cursor.getCount();
        int done = 0;
        // Everything runs in one transaction. Either every week is rewritten, or on an exception
        // none is.
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("week", Database.weekOf(cursor.getString(1), weekStartDay));
                db.update("table_movements", values, "_id=?", new String[]{cursor.getString(0)});
                done++;
                // A final copy of done for the lambda; one progress post per row.
                int progress = done;
                handler.post(() -> showProgress(progress, total));
            }
            // Without this mark, endTransaction rolls back every update.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cursor.close();
        }
        Log.i(TAG, "updateWeeks() > weeks updated: " + done + ", week start: " + weekStartDay);
        // Posted after all progress posts, so the handler runs it last.
        handler.post(this::finishUpdate);
    } /* updateWeeks */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_weeks);
        progressBar = findViewById(R.id.progressBar);
        textProgress = findViewById(R.id.textProgress);

        Database database = new Database(this);
        int weekStartDay = getWeekStartDay(this);

        // The setting is read on the main thread first. The recount runs off it so the progress
        // can be drawn.
        new Thread(() -> updateWeeks(database, weekStartDay)).start();
    } /* onCreate */
}
