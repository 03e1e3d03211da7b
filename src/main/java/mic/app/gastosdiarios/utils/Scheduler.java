package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.files.Database;

/**
 * Writes the due frequent records (table_automatics) into table_movements. Each enabled record
 * whose next_date is today or earlier is written once per due date; next_date then moves on by
 * "each" periods (period indexes R.array.frequent_list: daily, weekly, every two weeks, monthly,
 * every two, three or six months, yearly), and a record with a repeat limit (repeat 0 is forever)
 * is written no more once its counter reaches it; its enabled flag stays as the user set it.
 */
public class Scheduler {

    private static final String TAG = "SCHEDULER";
    /* Calendar field and amount of each period, in the order of R.array.frequent_list */
    private static final int[][] PERIODS = {
            {Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 7}, {Calendar.DAY_OF_MONTH, 14},
            {Calendar.MONTH, 1}, {Calendar.MONTH, 2}, {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}
    };

    private final Database database;

    public Scheduler(Context context) {
        this.database = new Database(context);
    }

    public void execute() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Date now = new Date();
        // today is made from its dd/MM/yyyy text, like next below, so the two compare by date
        // alone.
        Calendar today = Database.toCalendar(dateFormat.format(now));
        // Every movement written in this run takes the current time, not a time of its due date.
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(now);

        SQLiteDatabase db = database.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM table_automatics", null);

        while (cursor.moveToNext()) {

            if (!database.getBoolean(cursor, "enabled")) continue;

            String account = database.getString(cursor, "account");
            // period indexes PERIODS, so it must be 0 to 7.
            int period = database.getInteger(cursor, "period");
            int repeat = database.getInteger(cursor, "repeat");
            // each is at least 1, so next always moves forward and the loop ends.
            int each = Math.max(1, database.getInteger(cursor, "each"));
            int counter = database.getInteger(cursor, "counter");

            Calendar next = Database.toCalendar(database.getString(cursor, "next_date"));

            // A record that is not yet due is not rewritten.
            if (next.after(today)) continue;

            // E.g. monthly, each 1, next_date 15/01, today 20/03, repeat 0: this writes movements
            // for 15/01, 15/02 and 15/03, then sets next_date to 15/04 and raises counter by 3.
            while (!next.after(today) && (repeat <= 0 || counter < repeat)) {

                String date = dateFormat.format(next.getTime());

                database.insertMovement(account, database.getString(cursor, "category"),
                        database.getDouble(cursor, "amount"), database.getString(cursor, "sign"),
                        database.getString(cursor, "detail"), date, time, "0", database.getString(cursor, "code"));

                Log.i(TAG, "execute() " + database.getString(cursor, "title") + " " + date);

                counter++;
                // Adding months clamps the day: 31/01 plus one month is the last day of February,
                // and later months keep that day.
                next.add(PERIODS[period][0], PERIODS[period][1] * each);

            }

            // This is written also when the repeat limit stopped the loop, so next_date may stay
            // in the past.
            ContentValues values = new ContentValues();
            values.put("counter", counter);
            values.put("next_date", dateFormat.format(next.getTime()));
            db.update("table_automatics", values, "_id=?",
                    new String[]{String.valueOf(database.getInteger(cursor, "_id"))});

        }

        cursor.close();

    } /* execute */

} /* Class */
