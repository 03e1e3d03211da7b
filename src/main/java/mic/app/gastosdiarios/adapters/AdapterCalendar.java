/*
 * Shows one list row per ModelCalendar day with the day number, income, expense and balance.
 * getView reuses or inflates a row_balance view, styles it through Theme, and fills each cell
 * through setText, which also pads it. Income and expense pass through format, which leaves zero
 * or negative amounts blank, while the balance is formatted whatever its sign. A row whose date
 * equals functions.getDate() is drawn with the theme's Sunday cell text colors and background.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {

    private final Context context;
    private final Currency currency;
    private final Functions functions;
    private static final int LAYOUT_RESOURCE = R.layout.row_balance;

    public AdapterCalendar(Context context, Functions functions, Currency currency, List<ModelCalendar> list) {

        super(context, R.layout.row_balance, list);

        this.context = context;
        this.currency = currency;
        this.functions = functions;
    }

    /**
     * Returns an empty string for amounts of zero or below so a day without movement shows blank
     * cells; for example 0.0 gives "" while 12.5 goes through currency.format.
     */
    private String format(double amount) {

        String result = "";

        if (amount > 0) {
            result = currency.format(amount);
        }

        return result;
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast so the value
     * rounds: at density 1.5, 5 dp is 7.5 + 0.5 = 8 px.
     */
    private int getDP(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Each cell gets its text plus padding of 2 dp left and right and 5 dp top and bottom.
     */
    private void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setPadding(getDP(2), getDP(5), getDP(2), getDP(5));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        ModelCalendar modelCalendar;
        TextView textDay, textIncome, textExpense, textBalance;

        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_balance, null);
        } else {
            view = convertView;
        }

        Theme theme = new Theme(context, view);
        View rowLayout = theme.setRowLayout(R.id.layoutRow);

        textDay = theme.setRowText(R.id.textDay);
        textIncome = theme.setRowText(R.id.textIncome);
        textExpense = theme.setRowText(R.id.textExpense);
        textBalance = theme.setRowText(R.id.textBalance);

        modelCalendar = getItem(position);

        if (modelCalendar != null) {

            if (functions.getDate().equals(modelCalendar.getDate())) {
                textDay.setTextColor(theme.getCellSundayTextColor());
                textIncome.setTextColor(theme.getCellSundayTextColor());
                textExpense.setTextColor(theme.getCellSundayTextColor());
                textBalance.setTextColor(theme.getCellSundayTextColor());
                rowLayout.setBackgroundResource(theme.getCellSundayResource());
            }

            setText(textDay, String.valueOf(modelCalendar.getDay()));
            setText(textIncome, format(modelCalendar.getDayIncome()));
            setText(textExpense, format(modelCalendar.getDayExpense()));
            setText(textBalance, currency.format(modelCalendar.getDayBalance()));
        }

        return view;
    }
}
