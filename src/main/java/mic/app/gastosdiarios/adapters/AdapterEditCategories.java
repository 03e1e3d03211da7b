/*
 * Fills one category row from the cursor's category, icon, account and selected columns. Whether
 * the account line is shown depends on a single adapter-wide flag that the caller sets. Each bind
 * sets every view, so a recycled row never keeps values from its previous row.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of table_categories: icon, name, the account when all accounts are shown, and the
 * "selected" mark of the selection mode.
 */
public class AdapterEditCategories extends CursorAdapter {

    private final Database database;
    private final IconFactory iconFactory;

    /**
     * Off by default, which hides the account line. The setter does not notify, so rows already
     * shown change only when they are rebound.
     */
    private boolean allAccounts = false;

    public AdapterEditCategories(Context context, Cursor cursor, Database database, IconFactory iconFactory) {

        // Flags 0 means no automatic requery and no content observer; the caller swaps in new
        // cursors itself.
        super(context, cursor, 0);

        this.database = database;
        this.iconFactory = iconFactory;
    }

    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_edit_category, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);

        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        TextView textAccount = theme.setRowText(R.id.textAccount);

        textCategory.setText(database.getString(cursor, "category"));
        // The icon column holds a name that IconFactory maps to a drawable resource.
        imageCategory.setImageResource(iconFactory.getCategoryResource(database.getString(cursor, "icon")));

        // The text is set even when the line is hidden, so a recycled row never shows a stale
        // account once the flag is turned on.
        textAccount.setText(database.getString(cursor, "account"));
        textAccount.setVisibility(allAccounts ? View.VISIBLE : View.GONE);

        // Both branches set an image, which resets the mark on recycled rows.
        if (database.getBoolean(cursor, "selected")) {
            imageSelected.setImageResource(R.drawable.small_ok);
        } else {
            imageSelected.setImageResource(R.drawable.small_empty);
        }
    }

} /* Class */
