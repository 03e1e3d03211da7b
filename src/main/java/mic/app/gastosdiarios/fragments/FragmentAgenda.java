/*
 * Builds a day-by-day list of the current month on each resume. A single grouped query totals the
 * selected account's movements by date and sign into a map. A loop over every day of the month
 * then looks up that day's "+" and "-" totals, defaulting to zero, and gives the rows to a new
 * calendar adapter. loadMonth depends on textMonth, listAgenda and database, which onCreateView
 * sets, so it must not run before the view exists.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Agenda (PRO): one row per day of the current month with the selected account's income, expense
 * and balance of that day.
 */
public class FragmentAgenda extends Fragment {

    private Context context;
    private Database database;
    private TextView textMonth;
    private ListView listAgenda;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        textMonth = theme.setTextView(R.id.textMonth);
        listAgenda = theme.setListView(R.id.listAgenda);
        database = new Database(context);
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        loadMonth();
    } /* onResume */

    private void loadMonth() {

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits ASCII, because monthYear is matched against the stored dates
        // and used to build the map keys. March 2024 gives "03/2024".
        String monthYear = new SimpleDateFormat("MM/yyyy", Locale.US).format(calendar.getTime());
        // The title uses the device locale so the month name is in the user's language.
        textMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));

        // Totals of each date and sign, e.g. "07/03/2024+" -> 250.0
        Map<String, Double> totals = new HashMap<>();
        // The LIKE pattern "%/03/2024" matches every date ending in that month and year. Grouping
        // by date and sign gives at most two rows per day.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT date, sign, SUM(amount) AS total FROM table_movements "
                        + "WHERE account=? AND date LIKE ? GROUP BY date, sign",
                new String[]{database.getFirstSelectedAccount(), "%/" + monthYear});
        while (cursor.moveToNext()) {
            totals.put(database.getString(cursor, "date") + database.getString(cursor, "sign"),
                    database.getDouble(cursor, "total"));
        }
        cursor.close();

        List<ModelCalendar> list = new ArrayList<>();
        // The last day depends on the month and on leap years, e.g. 29 for February 2024 and 30
        // for April.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // The day is zero-padded so day 7 becomes "07/03/2024" and matches the date text used
            // in the map keys.
            String date = String.format(Locale.US, "%02d/%s", day, monthYear);
            // Days with no movement of a sign get 0.0. The balance that follows is that day's own
            // difference, not a running total.
            double income = totals.getOrDefault(date + "+", 0.0);
            double expense = totals.getOrDefault(date + "-", 0.0);
            list.add(new ModelCalendar(date, day, income, expense, income - expense));
        }

        listAgenda.setAdapter(new AdapterCalendar(context, new Functions(context), new Currency(context), list));

    } /* loadMonth */

} /* Class */
