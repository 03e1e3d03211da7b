/*
 * Lists the selected account's movements and filters them with controls owned by the main screen.
 * onCreateView enables the toolbar through the host listener, hooks the shared static search box,
 * cancel buttons and category spinner, and reads the account once. loadMovements runs on resume,
 * on every search edit and on every category change. It rebuilds the adapter and also refills
 * listPictures in the same row order, so a row click can find that row's photos. The search
 * watcher is added in onCreateView and removed in onDestroyView, so the two calls must stay
 * paired.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityShowPhotos;
import mic.app.gastosdiarios.adapters.AdapterChosenCategories;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Movement list: the selected account's movements, newest first, narrowed by the text of the
 * main screen's search box (category or detail) and by the category chosen in its filter. A
 * movement with photos opens them.
 */
public class FragmentMovementList extends Fragment {

    /**
     * Parameters bind in order: account, category twice, search twice. An empty category makes
     * "?=''" true, which turns the category filter off. Rows with the same date_idx are listed
     * newest _id first.
     */
    private static final String SQL_MOVEMENTS = "SELECT category, detail, amount, sign, date, iso_code, picture "
            + "FROM table_movements WHERE account=? AND (?='' OR category=?) "
            + "AND (category LIKE ? OR detail LIKE ?) ORDER BY date_idx DESC, _id DESC";

    private Context context;
    private OnUpdateToolbarListener listener;
    private Database database;
    private Functions functions;
    private ListView listMovements;
    /**
     * Parallel to the adapter's rows: index n holds the picture value of the movement shown at
     * position n.
     */
    private final List<String> listPictures = new ArrayList<>();
    private String account;
    /**
     * An empty string means every category; selectCategory("") restores it.
     */
    private String category = "";

    /**
     * Only afterTextChanged acts: each edit of the search box reloads the list.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            loadMovements();
        }
    };

    /**
     * The host activity implements this interface to enable the main toolbar and set the category
     * text it shows.
     */
    public interface OnUpdateToolbarListener {

        void setToolbarEnabled(boolean status, String text);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement OnUpdateToolbarListener, or attaching throws ClassCastException.
        listener = (OnUpdateToolbarListener) context;
    } /* onAttach */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        listMovements = theme.setListView(R.id.listMovements);
        listMovements.setEmptyView(theme.setTextView(R.id.textEmpty));
        listMovements.setOnItemClickListener((parent, row, position, id) -> showPhotos(position));
        database = new Database(context);
        functions = new Functions(context);
        // The account is read once per view creation, so a change of account takes effect when the
        // view is created again.
        account = database.getFirstSelectedAccount();

        // the toolbar of the main screen shows the search box and the category filter
        listener.setToolbarEnabled(true, getString(R.string.category_all));
        // editSearch is a static view shared with the main screen, so this watcher must be removed
        // in onDestroyView. If it stayed, each later keystroke would reload a destroyed fragment,
        // and each new view would add another watcher.
        ActivityMain.editSearch.addTextChangedListener(searchWatcher);
        ActivityMain.imageCancelSearch.setOnClickListener(v -> ActivityMain.editSearch.setText(""));
        ActivityMain.spinnerCategories.setOnClickListener(v -> showDialogCategories());
        // Clearing the filter resets the category and the toolbar text, then reloads.
        ActivityMain.imageCancelFilter.setOnClickListener(v -> selectCategory(""));
        return view;
    } /* onCreateView */

    @Override
    public void onResume() {
        super.onResume();
        loadMovements();
    } /* onResume */

    @Override
    public void onDestroyView() {
        ActivityMain.editSearch.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    } /* onDestroyView */

    private void loadMovements() {

        // Surrounding the trimmed text with % lets it match anywhere in the category or the
        // detail. Typing "bus" matches "Bus ticket".
        String search = "%" + ActivityMain.editSearch.getText().toString().trim() + "%";
        List<ModelReportSimple> list = new ArrayList<>();
        // Cleared together with the new list so positions stay aligned with the adapter being
        // built.
        listPictures.clear();

        Cursor cursor = database.getReadableDatabase().rawQuery(SQL_MOVEMENTS,
                new String[]{account, category, category, search, search});
        while (cursor.moveToNext()) {
            // the detail line shows the date, then the detail when there is one
            String detail = database.getString(cursor, "detail");
            String date = functions.getDateToDisplay(database.getString(cursor, "date"));
            list.add(new ModelReportSimple(database.getString(cursor, "category"),
                    detail.isEmpty() ? date : date + " - " + detail,
                    database.getDouble(cursor, "amount"),
                    database.getString(cursor, "sign"),
                    database.getString(cursor, "iso_code")));
            // Collected for every row, even an empty one, so each index matches its list position.
            listPictures.add(database.getString(cursor, "picture"));
        }
        cursor.close();

        listMovements.setAdapter(new AdapterReportsSimple(context, new Currency(context), list, Gravity.START));

    } /* loadMovements */

    /**
     * Shows the account's categories in a dialog, ordered by sign and then number, with the one
     * currently filtered marked as chosen.
     */
    private void showDialogCategories() {

        IconFactory iconFactory = new IconFactory(context);
        List<ModelCategoryIcon> list = new ArrayList<>();

        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT category, icon FROM table_categories WHERE account=? ORDER BY sign, number",
                new String[]{account});
        while (cursor.moveToNext()) {
            String name = database.getString(cursor, "category");
            list.add(new ModelCategoryIcon(name, iconFactory.getCategoryResource(database.getString(cursor, "icon")),
                    name.equals(category)));
        }
        cursor.close();

        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterChosenCategories(context, list));
        // Closes the dialog before applying the pick; the same path as the toolbar updates and
        // reload in selectCategory.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            dialog.dismiss();
            selectCategory(list.get(position).getCategory());
        });

    } /* showDialogCategories */

    private void selectCategory(String selected) {
        category = selected;
        // The toolbar shows the "all" label for the empty filter, otherwise the category name.
        listener.setToolbarEnabled(true, selected.isEmpty() ? getString(R.string.category_all) : selected);
        loadMovements();
    } /* selectCategory */

    private void showPhotos(int position) {

        // The position indexes listPictures, which the latest loadMovements filled in the same
        // order as the adapter's rows.
        String picture = listPictures.get(position);

        // An empty picture value means the movement has no photos, so the click does nothing.
        if (!picture.isEmpty()) {
            Intent intent = new Intent(context, ActivityShowPhotos.class);
            intent.putExtra("photos", picture);
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        }

    } /* showPhotos */

} /* Class */
