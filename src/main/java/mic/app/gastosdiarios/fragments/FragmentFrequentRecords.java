/*
 * Shows the rows of table_automatics in a list whose cursor is re-read on each resume.
 * onCreateView builds the theme, Database and adapter from the context kept in onAttach, with the
 * adapter starting cursorless. onResume gives it the current rows in _id order, and onDestroyView
 * detaches the cursor. onCreateView must run before onResume.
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
import mic.app.gastosdiarios.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Frequent records: every row of table_automatics; the scheduler started by the main screen
 * writes the due ones into table_movements.
 */
public class FragmentFrequentRecords extends Fragment {

    private Context context;
    private Database database;
    private AdapterFrequentRecords adapterFrequentRecords;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        database = new Database(context);
        // The adapter starts with a null cursor; rows arrive only in onResume.
        adapterFrequentRecords = new AdapterFrequentRecords(context, null, database, new Functions(context));
        ListView listFrequentRecords = theme.setListView(R.id.listFrequentRecords);
        listFrequentRecords.setEmptyView(theme.setTextView(R.id.textEmpty));
        listFrequentRecords.setAdapter(adapterFrequentRecords);
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        // Reading again on each resume picks up records added, edited or removed while another
        // screen was shown.
        adapterFrequentRecords.changeCursor(database.getCursor("SELECT * FROM table_automatics ORDER BY _id"));
    } /* onResume */

    @Override
    public void onDestroyView() {
        // Detaching the cursor here releases the rows before the list view is destroyed.
        adapterFrequentRecords.changeCursor(null);
        super.onDestroyView();
    } /* onDestroyView */

} /* Class */
