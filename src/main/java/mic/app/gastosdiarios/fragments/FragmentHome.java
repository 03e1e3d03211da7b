/*
 * Shows the visible cards of table_cardviews as a list. onCreateView builds the adapter with no
 * cursor and with the host activity as its fragment-change callback. onResume gives it the rows
 * where show is '1', ordered by number, and onDestroyView detaches that cursor. onCreateView must
 * run before onResume.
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
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Home: the cards of table_cardviews that are shown, in their order.
 */
public class FragmentHome extends Fragment {

    private Context context;
    private Database database;
    private AdapterCardViews adapterCardViews;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        database = new Database(context);
        // The cast requires the host activity to implement AdapterCardViews.OnChangeFragment;
        // otherwise creating the view throws ClassCastException.
        adapterCardViews = new AdapterCardViews(context, null, database, (AdapterCardViews.OnChangeFragment) context);
        ListView listCards = theme.setListView(R.id.listCards);
        listCards.setEmptyView(theme.setTextView(R.id.textEmpty));
        listCards.setAdapter(adapterCardViews);
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, e.g. after a record was added.
        adapterCardViews.changeCursor(database.getCursor("SELECT * FROM table_cardviews WHERE show='1' ORDER BY number"));
    } /* onResume */

    @Override
    public void onDestroyView() {
        // Detaches the cursor before the view is torn down.
        adapterCardViews.changeCursor(null);
        super.onDestroyView();
    } /* onDestroyView */

} /* Class */
