/*
 * Reports the selected account's income and expense for each month, newest first. One grouped
 * query sums the amounts by the first six characters of date_idx. Each period is turned into a
 * localized "month year" label through a Calendar that is reused for every row. The transfers
 * setting is read again on every resume.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Reports by date: the selected account's income, expense and balance of each month, newest
 * first; transfers count only while the "transfers_reports_by_date" setting is on.
 */
public class FragmentReportsByDate extends Fragment {

    /**
     * The first six characters of date_idx form the period, and each CASE adds an amount only to
     * its own sign's column. Sorting the period text descending is also newest first, since
     * "202403" comes after "202402". Transfers are dropped unless the second parameter is "1".
     */
    private static final String SQL_MONTHS = "SELECT substr(date_idx, 1, 6) AS period, "
            + "SUM(CASE WHEN sign='+' THEN amount ELSE 0 END) AS income, "
            + "SUM(CASE WHEN sign='-' THEN amount ELSE 0 END) AS expense "
            + "FROM table_movements WHERE account=? AND (?='1' OR IFNULL(transfer, '')<>'1') "
            + "GROUP BY period ORDER BY period DESC";

    private Context context;
    private Database database;
    private ListView listReports;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_by_date, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        listReports = theme.setListView(R.id.listReports);
        listReports.setEmptyView(theme.setTextView(R.id.textEmpty));
        database = new Database(context);
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        loadReports();
    } /* onResume */

    private void loadReports() {

        // The setting defaults to true, so transfers count until the user turns the setting off.
        boolean withTransfers = new Functions(context).getSharedPreferences().getBoolean("transfers_reports_by_date", true);
        // The label uses the device locale for the month name.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        List<ModelReportDouble> list = new ArrayList<>();

        Cursor cursor = database.getReadableDatabase().rawQuery(SQL_MONTHS,
                new String[]{database.getFirstSelectedAccount(), withTransfers ? "1" : "0"});
        while (cursor.moveToNext()) {
            // period is "yyyyMM", e.g. "202403" is shown as "March 2024"
            String period = database.getString(cursor, "period");
            // clear() resets the time and every other field left by the previous row, so only the
            // year, month and day set next take effect.
            calendar.clear();
            // Calendar months are zero-based, so "202403" sets year 2024, month 2, day 1, which
            // formats as March 2024.
            calendar.set(Integer.parseInt(period.substring(0, 4)), Integer.parseInt(period.substring(4, 6)) - 1, 1);
            list.add(new ModelReportDouble(format.format(calendar.getTime()),
                    database.getDouble(cursor, "income"), database.getDouble(cursor, "expense")));
        }
        cursor.close();

        listReports.setAdapter(new AdapterReportsDouble(context, new Currency(context), list));

    } /* loadReports */

} /* Class */
