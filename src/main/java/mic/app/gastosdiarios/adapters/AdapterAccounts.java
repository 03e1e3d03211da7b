/*
 * Binds each account row of a cursor into a list item showing the name, ISO code, icon, a sign
 * marker, the formatted balance and a ViewMeasurer gauge placed in the row's frame. CursorAdapter
 * calls newView to inflate row_accounts and then bindView for each cursor position, also when a
 * row view is reused for another position. For that reason bindView resets per-row state such as
 * the strike-through flags and the frame's child view. The shared Currency instance is switched to
 * each row's ISO code before that row's balance is formatted.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMeasurer;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterAccounts extends CursorAdapter {

    private final Database database;
    private final Currency currency;
    private final IconFactory iconFactory;
    private static final int LAYOUT_RESOURCE = R.layout.row_accounts;

    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency, IconFactory iconFactory) {
        // The third argument turns on CursorAdapter's automatic requery when the cursor's content
        // changes.
        super(context, cursor, true);

        this.currency = currency;
        this.database = database;
        this.iconFactory = iconFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.row_accounts, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        ImageView imageAccount = view.findViewById(R.id.imageAccount);
        TextView textAccount = theme.setRowText(R.id.textAccount);
        TextView textIsoCode = theme.setRowText(R.id.textIsoCode);
        TextView textDetails = theme.setRowText(R.id.textDetails);
        TextView textBalance = theme.setRowText(R.id.textBalance);
        ViewGroup frameLayout = view.findViewById(R.id.frameLayout);
        // A new measurer is built on every bind and replaces the frame's earlier one.
        ViewMeasurer viewMeasurer = new ViewMeasurer(context, null);

        double balance, positiveMax, negativeMax, totalAccount;

        String account = database.getString(cursor, "account");
        String isoCode = database.getString(cursor, "iso_code");
        String icon = database.getString(cursor, "icon");
        String sign = database.getString(cursor, "sign");
        int resource = iconFactory.getAccountResource(icon);
        balance = database.getDouble(cursor, "balance");
        // totalAccount is read from the same balance column, so the gauge and the balance text are
        // given one value.
        totalAccount = database.getDouble(cursor, "balance");
        positiveMax = database.getDouble(cursor, "positive_max");
        negativeMax = database.getDouble(cursor, "negative_max");
        boolean valueType = database.getBoolean(cursor, "value_type");
        boolean includeTotal = database.getBoolean(cursor, "include_total");

        int resourceSign;

        // When value_type is false both limits are negated before they reach the gauge; for
        // example positive_max 500 and negative_max -200 become -500 and 200.
        if (! valueType) {
            positiveMax = positiveMax * -1;
            negativeMax = negativeMax * -1;
        }

        // A "+" sign picks the income marker and passes mode 1 to setMeasurer; any other sign
        // value picks the expense marker and mode 0.
        if (sign.equals("+")) {
            resourceSign = R.drawable.sign_small_income;
            viewMeasurer.setMeasurer(isoCode, totalAccount, negativeMax, positiveMax, 1);
        } else {
            resourceSign = R.drawable.sign_small_expense;
            viewMeasurer.setMeasurer(isoCode, totalAccount, negativeMax, positiveMax, 0);
        }

        // One Currency object serves all rows, so its ISO code is set here, ahead of format, for
        // this row's balance.
        currency.setIsoCode(isoCode);
        textAccount.setText(account);
        textIsoCode.setText(isoCode);
        imageAccount.setImageResource(resource);
        textBalance.setText(currency.format(balance));
        textAccount.setCompoundDrawablesWithIntrinsicBounds(resourceSign, 0, 0, 0);
        // The details line is hidden on every bind.
        textDetails.setVisibility(View.GONE);
        frameLayout.removeAllViews();
        frameLayout.addView(viewMeasurer);

        // Some account don't include in total

        if (! includeTotal) {
            // Both branches touch the flags because row views are reused: strike-through is added
            // when include_total is false and masked out otherwise, so a reused view does not keep
            // the strike-through of an earlier account.
            textAccount.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textBalance.setPaintFlags(textBalance.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textAccount.setPaintFlags(textAccount.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            textBalance.setPaintFlags(textBalance.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

}
