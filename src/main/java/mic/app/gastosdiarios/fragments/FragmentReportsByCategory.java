/*
 * Reports the selected account's total of each category and sign. One grouped query gives a row
 * per category and sign, and transfers are merged into one unnamed group. Two passes over the same
 * cursor first add up each sign's grand total, then build each row with its share of that total.
 * The transfers setting is read again on every resume, so changing it takes effect on return.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Reports by category: the selected account's total of each category, income first, each with a
 * bar of its share of its sign's total. Transfers make one row per sign while the
 * "transfers_reports_by_category" setting is on, and count nowhere while it is off.
 */
public class FragmentReportsByCategory extends Fragment {

    /**
     * When the second parameter is "1", transfers stay and collapse into one group per sign with
     * the name '' and is_transfer 1. Otherwise they are filtered out. Sorting by sign puts '+'
     * before '-', since '+' comes first in character order, and within a sign the largest totals
     * come first.
     */
    private static final String SQL_CATEGORIES = "SELECT IFNULL(transfer, '')='1' AS is_transfer, "
            + "CASE WHEN IFNULL(transfer, '')='1' THEN '' ELSE category END AS name, sign, "
            + "SUM(amount) AS total_amount FROM table_movements "
            + "WHERE account=? AND (?='1' OR IFNULL(transfer, '')<>'1') "
            + "GROUP BY is_transfer, name, sign ORDER BY sign, total_amount DESC";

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

        // The setting defaults to true, so transfers are shown until the user turns the setting
        // off.
        boolean withTransfers = new Functions(context).getSharedPreferences().getBoolean("transfers_reports_by_category", true);
        String account = database.getFirstSelectedAccount();
        Map<String, Double> totals = new HashMap<>();
        List<ModelReportCategory> list = new ArrayList<>();

        Cursor cursor = database.getReadableDatabase().rawQuery(SQL_CATEGORIES,
                new String[]{account, withTransfers ? "1" : "0"});

        // first the total of each sign, then the rows with their share of it
        while (cursor.moveToNext()) {
            // First pass: merge adds each row's amount to its sign's running total. For example,
            // expense rows of 60 and 40 give "-" -> 100.
            totals.merge(database.getString(cursor, "sign"), database.getDouble(cursor, "total_amount"), Double::sum);
        }
        // Rewinds to before the first row so the second pass reads every row again.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            boolean isTransfer = database.getBoolean(cursor, "is_transfer");
            String name = database.getString(cursor, "name");
            String sign = database.getString(cursor, "sign");
            // Transfer rows get the localized transfer label while still passing their empty group
            // name. totals.get(sign) is the denominator, so the 60 expense row above carries 60 of
            // 100.
            list.add(new ModelReportCategory(isTransfer ? getString(R.string.main_transfer) : name, account, name,
                    sign, database.getDouble(cursor, "total_amount"), totals.get(sign), isTransfer));
        }
        cursor.close();

        listReports.setAdapter(new AdapterReportsByCategory(context, database, new Currency(context),
                getResources().getBoolean(R.bool.isTablet), list));

    } /* loadReports */

} /* Class */
