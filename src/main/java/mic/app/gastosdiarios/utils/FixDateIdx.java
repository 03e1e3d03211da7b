/*
 * executeOnBackground starts a thread that runs execute. execute reads the _id, date and time of
 * each row of table_movements, turns the time into HH:mm and writes Database.dateIdxOf of date and
 * time back by _id, all inside one transaction. The number of rows updated then goes to a toast on
 * the main thread.
 */
package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * Rewrites the date_idx of every movement from its date and time, off the main thread, and then
 * tells the user how many records it updated.
 */
public class FixDateIdx {

    private static final String TAG = "FIX_DATE_IDX";

    private final Context context;

    public FixDateIdx(Context context) {
        this.context = context;
    }

    public void executeOnBackground() {

        new Thread(() -> {

            int count = execute();

            // A toast needs the main thread, so the count is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, context.getString(R.string.data_fix_date_idx_done, count),
                            Toast.LENGTH_LONG).show());

        }).start();

    } /* executeOnBackground */

    private int execute() {

        Database database = new Database(context);
        Functions functions = new Functions(context);

        SQLiteDatabase db = database.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT _id, date, time FROM table_movements", null);

        int count = 0;

        db.beginTransaction();

        try {

            while (cursor.moveToNext()) {

                String time = database.getString(cursor, "time");
                // An empty time counts as midnight, "00:00"; otherwise "8:05 pm" becomes "20:05".
                time = time.isEmpty() ? "00:00" : functions.time12to24(time);

                ContentValues values = new ContentValues();
                values.put("date_idx", Database.dateIdxOf(database.getString(cursor, "date"), time));

                // update returns the rows it changed, so each matching _id adds one.
                count += db.update("table_movements", values, "_id=?",
                        new String[]{String.valueOf(database.getInteger(cursor, "_id"))});

            }

            db.setTransactionSuccessful();

        } finally {
            // Runs even when a row fails; without setTransactionSuccessful every update of this
            // run is rolled back.
            db.endTransaction();
            cursor.close();
        }

        Log.i(TAG, "execute() " + count + " records");

        return count;

    } /* execute */

} /* Class */
