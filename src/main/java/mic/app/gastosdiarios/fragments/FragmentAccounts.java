/*
 * Lists every account with its balance. onAttach keeps the context, and onCreateView uses it to
 * build the theme, the Database and an adapter that starts with no cursor. onResume hands the
 * adapter a fresh cursor from SQL_ACCOUNTS, so edits made elsewhere show on return, and
 * onDestroyView detaches it. onCreateView must run before onResume, because the adapter and
 * database are created there.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Accounts (PRO): every account of table_accounts with its balance, the initial balance plus the
 * income less the expense of its movements.
 */
public class FragmentAccounts extends Fragment {

    /**
     * Each IFNULL turns a missing initial balance, or a sum over no matching movements, into 0, so
     * the balance never becomes NULL. For example, initial 100, income 50 and expense 30 give 120,
     * and an account with no movements shows just its initial balance.
     */
    private static final String SQL_ACCOUNTS = "SELECT _id, account, detail, icon, sign, iso_code, positive_max, "
            + "negative_max, value_type, include_total, IFNULL(initial_balance, 0)"
            + " + IFNULL((SELECT SUM(amount) FROM table_movements m WHERE m.account=a.account AND m.sign='+'), 0)"
            + " - IFNULL((SELECT SUM(amount) FROM table_movements m WHERE m.account=a.account AND m.sign='-'), 0)"
            + " AS balance FROM table_accounts a ORDER BY _id";

    private Context context;
    private Database database;
    private AdapterAccounts adapterAccounts;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        database = new Database(context);
        adapterAccounts = new AdapterAccounts(context, null, database, new Currency(context), new IconFactory(context));
        ListView listAccounts = theme.setListView(R.id.listAccounts);
        listAccounts.setEmptyView(theme.setTextView(R.id.textEmpty));
        listAccounts.setAdapter(adapterAccounts);
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        // A new cursor is read on every resume and replaces the one the adapter held.
        adapterAccounts.changeCursor(database.getCursor(SQL_ACCOUNTS));
    } /* onResume */

    @Override
    public void onDestroyView() {
        // Detaches the cursor before the list view goes away; a later onCreateView builds a new
        // adapter anyway.
        adapterAccounts.changeCursor(null);
        super.onDestroyView();
    } /* onDestroyView */

} /* Class */
