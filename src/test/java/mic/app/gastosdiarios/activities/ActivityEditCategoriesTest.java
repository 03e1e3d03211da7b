/*
 * Tests the category editor by driving its list, popups, dialogs and icon gallery as a user would,
 * then checking table_categories and table_movements with raw SQL. Rows are found by their
 * database _id rather than their text, and taps and long presses go through the ListView's own
 * listeners. Popup choices are made by position. latestDialog first advances the main looper by
 * two seconds, so delayed UI work has run before the dialog is read. Each database helper opens
 * and closes its own connection. start, categories, contains, action, pickIcon and the action
 * constants are package-visible.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.files.Database;

/**
 * Every action of the edit-categories screen, driven through its views. A new
 * database holds the account "Personal"; the screen opens on its expense categories.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditCategoriesTest {

    /**
     * These are positions in the popup list shown when a category is tapped; action passes each as
     * both position and id.
     */
    static final int EDIT = 0, DELETE = 1, REMOVE_ICON = 2, CHANGE_ICON = 3;

    /**
     * setup runs create, start and resume, so the list is filled before a test touches it.
     */
    static ActivityEditCategories start() {
        return Robolectric.buildActivity(ActivityEditCategories.class).setup().get();
    }

    /** Inserts a row, closing the connection afterwards. */
    private static void insert(String table, ContentValues values) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.getWritableDatabase().insert(table, null, values);
        database.close();
    }

    private static void addAccount(String name) {
        ContentValues values = new ContentValues();
        values.put("account", name);
        values.put("icon", "wallet");
        values.put("selected", "0");
        insert("table_accounts", values);
    }

    private static void addMovement(String account, String category) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("sign", "-");
        values.put("amount", 5.0);
        insert("table_movements", values);
    }

    /** The first column of each row of the query, "|"-joined ("" for none). */
    private static String query(String sql, String... args) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args);
        StringBuilder builder = new StringBuilder();
        while (cursor.moveToNext()) builder.append(builder.length() > 0 ? "|" : "").append(cursor.getString(0));
        cursor.close();
        database.close();
        return builder.toString();
    }

    /** The column of the categories matching where, ordered by category and account. */
    static String categories(String column, String where) {
        // where is pasted into the SQL text, so callers quote literals themselves. Ordering by
        // category, then account, keeps the joined result in a fixed order.
        return query("SELECT " + column + " FROM table_categories WHERE " + where + " ORDER BY category, account");
    }

    private static int count(String table, String where) {
        // COUNT(*) returns exactly one row, so the joined string is a single number to parse.
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table + " WHERE " + where));
    }

    private static void idle() {
        // idleFor moves the clock two seconds forward, running delayed tasks as well as those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static boolean contains(View view, String text) {
        // This is a substring match, so searching for "Rent" also matches a view showing "Rental".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        // It descends depth-first through every child, so a whole dialog can be searched from its
        // decor view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void assertMessage(int message) {
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(contains(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(message)));
        dialog.dismiss();
    }

    private static int position(ActivityEditCategories activity, String category) {
        ListView listView = activity.findViewById(R.id.listView);
        // The _id is looked up for the account shown in textAccount and for expense rows only. A
        // category of the same name in another account is therefore not matched.
        long id = Long.parseLong(query("SELECT _id FROM table_categories WHERE category=? AND account=? AND sign='-'",
                category, ((TextView) activity.findViewById(R.id.textAccount)).getText().toString()));
        for (int n = 0; n < listView.getCount(); n++) {
            // Matching by item id rather than visible text finds the row wherever the adapter
            // places it.
            if (listView.getItemIdAtPosition(n) == id) return n;
        }
        throw new AssertionError("No row " + category);
    }

    /** Whether a row of the screen's list shows the text. */
    private static boolean shows(ActivityEditCategories activity, String text) {
        ListView listView = activity.findViewById(R.id.listView);
        for (int n = 0; n < listView.getCount(); n++) {
            if (contains(row(listView, n), text)) return true;
        }
        return false;
    }

    private static View row(ListView listView, int position) {
        // The adapter builds a new, unattached view for the position, which is enough to read its
        // text or pass to a listener.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void tap(ActivityEditCategories activity, String category) {
        ListView listView = activity.findViewById(R.id.listView);
        int position = position(activity, category);
        // The listener receives the row's real id, as it would from a touch.
        listView.performItemClick(row(listView, position), position, listView.getItemIdAtPosition(position));
    }

    private static void longPress(ActivityEditCategories activity, String category) {
        ListView listView = activity.findViewById(R.id.listView);
        int position = position(activity, category);
        // The long-click listener is invoked directly, with the same view, position and id a long
        // press supplies.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, position), position,
                listView.getItemIdAtPosition(position));
    }

    /** Taps the category, then the action of its popup list. */
    static Dialog action(ActivityEditCategories activity, String category, int action) {
        tap(activity, category);
        ListView actions = latestDialog().findViewById(R.id.listView);
        // No row view is passed; the action is chosen only by position and id.
        actions.performItemClick(null, action, action);
        return latestDialog();
    }

    /** Types the name into the category dialog and taps save. */
    private static void save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editCategory)).setText(name);
        // Save must be enabled once the name field holds text; the add dialog opens with it
        // disabled.
        assertTrue(dialog.findViewById(R.id.buttonSave).isEnabled());
        dialog.findViewById(R.id.buttonSave).performClick();
    }

    /** Picks the item of the list dialog that the spinner opens. */
    private static void choose(View spinner, int position) {
        spinner.performClick();
        ListView listView = latestDialog().findViewById(R.id.listView);
        listView.performItemClick(null, position, position);
    }

    /** Taps the icon of that name in the gallery dialog. */
    static void pickIcon(Dialog gallery, String name) {
        RecyclerView recyclerView = gallery.findViewById(R.id.recyclerView);
        AdapterGallerySectioned adapter = (AdapterGallerySectioned) recyclerView.getAdapter();
        for (int n = 0; n < adapter.getItemCount(); n++) {
            // Items of view type 0 are skipped, and the rest are matched by icon name.
            if (adapter.getItemViewType(n) != 0 && adapter.getItem(n).getName().equals(name)) {
                // A holder exists only for an item that is laid out, so an icon outside the
                // laid-out range fails this assertion.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(n);
                assertNotNull(holder);
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("No icon " + name + " in the gallery");
    }

    @Test
    public void addRefusesBadNamesThenSavesToOneOrAllAccounts() {
        addAccount("Work");
        ActivityEditCategories activity = start();

        activity.findViewById(R.id.actionButtonAdd).performClick();
        Dialog dialog = latestDialog();
        // With an empty name, save starts disabled.
        assertFalse(dialog.findViewById(R.id.buttonSave).isEnabled());

        // The first three names are refused, each with its own message: one starts with a space,
        // one holds an apostrophe, and "Food" already exists in Personal.
        save(dialog, " Rent");
        assertMessage(R.string.message_attention_03);
        save(dialog, "Rent's");
        assertMessage(R.string.message_attention_19);
        save(dialog, "Food");
        assertMessage(R.string.message_exist_category);
        // The SQL literal 'Rent''s' escapes the apostrophe. An empty result shows that neither
        // refused name was stored.
        assertEquals("", categories("category", "category IN (' Rent', 'Rent''s')"));
        assertEquals("Personal", categories("account", "category='Food'"));

        /* The icon picked in the dialog's gallery is saved with the new category */
        dialog.findViewById(R.id.imageCategory).performClick();
        pickIcon(latestDialog(), "gift");
        // Trailing spaces are accepted and the name is stored trimmed as "Rent", unlike the
        // leading space refused above.
        save(dialog, "Rent  ");
        assertFalse(dialog.isShowing());
        assertEquals("Personal", categories("account", "category='Rent' AND sign='-'"));
        assertEquals("gift", categories("icon", "category='Rent'"));
        assertEquals(activity.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(activity, "Rent"));

        /* "All accounts" as the dialog's account writes one row per account */
        activity.findViewById(R.id.actionButtonAdd).performClick();
        dialog = latestDialog();
        // With the accounts Personal and Work, position 2 of the spinner's list is "All accounts".
        choose(dialog.findViewById(R.id.spinnerAccount), 2);
        assertEquals("All accounts", ((TextView) dialog.findViewById(R.id.spinnerAccount)).getText().toString());
        save(dialog, "Taxes");
        // One row is written per account, and they come back in account order.
        assertEquals("Personal|Work", categories("account", "category='Taxes' AND sign='-'"));
    }

    @Test
    public void editRenamesTheCategoryAndItsMovementsOfThatAccount() {
        addAccount("Work");
        addMovement("Personal", "Food");
        addMovement("Work", "Food");
        ActivityEditCategories activity = start();

        Dialog dialog = action(activity, "Food", EDIT);
        assertEquals("Food", ((EditText) dialog.findViewById(R.id.editCategory)).getText().toString());

        save(dialog, "Home");
        // A rename to an existing name is refused and no movement changes, so both Food movements
        // remain.
        assertMessage(R.string.message_exist_category);
        assertEquals(2, count("table_movements", "category='Food'"));

        save(dialog, "Meals");
        assertEquals("", categories("category", "category='Food'"));
        // The renamed row keeps its icon, "food".
        assertEquals("food", categories("icon", "category='Meals' AND account='Personal' AND sign='-'"));
        assertEquals(1, count("table_movements", "category='Meals' AND account='Personal'"));
        // Only movements of the edited account follow the rename; Work's Food movement keeps its
        // category.
        assertEquals(1, count("table_movements", "category='Food' AND account='Work'"));
    }

    @Test
    public void deleteAsksThenRemovesTheRow() {
        ActivityEditCategories activity = start();
        ListView listView = activity.findViewById(R.id.listView);
        int rows = listView.getCount();

        // Cancel on the confirmation leaves the row in place.
        action(activity, "Food", DELETE).findViewById(R.id.buttonCancel).performClick();
        assertEquals("Personal", categories("account", "category='Food'"));

        action(activity, "Food", DELETE).findViewById(R.id.buttonOk).performClick();
        idle();
        assertEquals("", categories("account", "category='Food'"));
        // The list shrinks by one row after the delete.
        assertEquals(rows - 1, listView.getCount());
    }

    @Test
    public void selectionIsCopiedToAnotherAccountAndDeleted() {
        addAccount("Work");
        ActivityEditCategories activity = start();
        View layoutButtons = activity.findViewById(R.id.layoutButtons);

        /* Nothing selected: both actions refuse */
        longPress(activity, "Food");
        // The long press on Food shows the selection buttons.
        assertEquals(View.VISIBLE, layoutButtons.getVisibility());
        // In this mode a tap toggles the row, so this second touch on Food leaves nothing
        // selected.
        tap(activity, "Food");
        activity.findViewById(R.id.actionButtonCopy).performClick();
        assertMessage(R.string.message_attention_30);
        activity.findViewById(R.id.actionButtonDelete).performClick();
        assertMessage(R.string.message_attention_30);

        // Both taps select, giving two selected rows.
        tap(activity, "Food");
        tap(activity, "Home");
        activity.findViewById(R.id.actionButtonCopy).performClick();
        Dialog paste = latestDialog();
        // The dialog body lists the selected names joined by ", ".
        assertEquals("Food, Home", ((TextView) paste.findViewById(R.id.textBody)).getText().toString());

        /* No target account chosen */
        paste.findViewById(R.id.buttonOk).performClick();
        assertMessage(R.string.message_attention_17);
        assertEquals("", categories("category", "account='Work'"));

        // Position 0 of the target list is Work here.
        choose(paste.findViewById(R.id.spinnerTarget), 0);
        paste.findViewById(R.id.buttonOk).performClick();
        assertEquals("Food|Home", categories("category", "account='Work'"));
        // After pasting, the screen switches to the target account, hides the selection buttons
        // and clears every selected flag.
        assertEquals("Work", ((TextView) activity.findViewById(R.id.textAccount)).getText().toString());
        assertEquals(View.GONE, layoutButtons.getVisibility());
        assertEquals("", categories("category", "selected='1'"));

        /* Delete the selection in Work; Personal keeps its rows */
        longPress(activity, "Home");
        activity.findViewById(R.id.actionButtonDelete).performClick();
        latestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals("Food", categories("category", "account='Work'"));
        assertEquals("Personal|Work", categories("account", "category='Food'"));
        // Deleting in Work removed only Work's Home; Personal's rows are untouched.
        assertEquals("Personal", categories("account", "category='Home'"));
        assertEquals(activity.getString(R.string.message_toast_02), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconIsChangedThroughTheGalleryAndRemoved() {
        ActivityEditCategories activity = start();

        // The change-icon action returns the gallery dialog, so the icon is picked directly from
        // it.
        pickIcon(action(activity, "Food", CHANGE_ICON), "gift");
        assertEquals("gift", categories("icon", "category='Food'"));

        action(activity, "Food", REMOVE_ICON).findViewById(R.id.buttonOk).performClick();
        // Removing an icon stores "empty_image" rather than clearing the column.
        assertEquals("empty_image", categories("icon", "category='Food'"));
    }

}
