/*
 * Turns each card row of the cursor into a live total. bindView reads the card's period and sign,
 * and getTotal asks getPeriodLimits for the date_idx range of the current period. It then runs one
 * grouped SUM query for the first selected account and picks the income, the expense or their
 * difference. The account, week start and transfers flag are read once in the constructor, so a
 * change to them needs a new adapter. A tap is passed to the OnChangeFragment listener as a drawer
 * position.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The home cards of table_cardviews: each shows its name and the total of the selected account's
 * movements of its period (0 today, 1 this week, 2 this month, 3 this year) and sign ("+" income,
 * "-" expense, "=" balance), without transfers when the "transfers_summaries" setting is off.
 * A tap opens the screen that lists what the total is made of.
 */
public class AdapterCardViews extends CursorAdapter {

    // Positions of the main screen's drawer
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;

    private final Database database;
    private final Currency currency;
    private final OnChangeFragment listener;
    private final String account;
    private final String weekStartDay;
    private final boolean withTransfers;

    /**
     * Implemented by the host screen to switch to the given drawer position.
     */
    public interface OnChangeFragment {

        void changeFragment(int fragment);

    }

    public AdapterCardViews(Context context, Cursor cursor, Database database, OnChangeFragment listener) {
        // Passing false turns off automatic requery; the caller supplies a new cursor when the
        // cards change.
        super(context, cursor, false);
        this.database = database;
        this.listener = listener;
        this.currency = new Currency(context);
        // Every total on every card is limited to this one account.
        this.account = database.getFirstSelectedAccount();
        this.weekStartDay = new Functions(context).getSharedPreferences().getString("week_start_day", "sunday");
        this.withTransfers = new Functions(context).getSharedPreferences().getBoolean("transfers_summaries", true);
    }

    /**
     * The first date_idx of the period that holds today and of the period after it, e.g.
     * "20240301000000" and "20240401000000" for this month in March 2024.
     */
    private String[] getPeriodLimits(int period) {

        Calendar start = Calendar.getInstance();
        // A one-day step is the default, so period 0, and any unknown period number, gives today's
        // range only.
        int field = Calendar.DAY_OF_MONTH;

        if (period == 1) {
            int firstDay = weekStartDay.equals("monday") ? Calendar.MONDAY : Calendar.SUNDAY;
            // Steps back one day at a time to the configured first weekday; on a Wednesday with a
            // Monday start it moves back 2 days, and on the start day itself it does not move.
            while (start.get(Calendar.DAY_OF_WEEK) != firstDay) {
                start.add(Calendar.DAY_OF_MONTH, -1);
            }
            // Adding one WEEK_OF_YEAR moves the end exactly 7 days past the start.
            field = Calendar.WEEK_OF_YEAR;
        } else if (period == 2) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        } else if (period == 3) {
            start.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
        }

        // The clone lets end be shifted without moving start.
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // The time of day is dropped and "000000" is appended, so the range runs from midnight at
        // the start (included) to midnight at the end (excluded). For example, on Wednesday 13
        // March 2024 with a Monday start, the range is 20240311000000 to 20240318000000.
        return new String[]{format.format(start.getTime()) + "000000", format.format(end.getTime()) + "000000"};

    } /* getPeriodLimits */

    private double getTotal(int period, String sign) {

        String[] limits = getPeriodLimits(period);
        double income = 0;
        double expense = 0;

        // With the fourth argument "1" the first OR branch is true and transfers are counted; with
        // "0", rows whose transfer is "1" are dropped, and a NULL transfer is compared as an empty
        // string, so those rows are kept.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT sign, SUM(amount) AS total FROM table_movements "
                        + "WHERE account=? AND date_idx>=? AND date_idx<? "
                        + "AND (?='1' OR IFNULL(transfer, '')<>'1') GROUP BY sign",
                new String[]{account, limits[0], limits[1], withTransfers ? "1" : "0"});

        while (cursor.moveToNext()) {
            // Any sign other than "+" counts as expense; a sign with no rows in the range keeps
            // its total at 0.
            if (database.getString(cursor, "sign").equals("+")) {
                income = database.getDouble(cursor, "total");
            } else {
                expense = database.getDouble(cursor, "total");
            }
        }

        cursor.close();

        // "=" or any other sign gives the balance: an income of 500 and an expense of 320 return
        // 180.
        switch (sign) {
            case "+":
                return income;
            case "-":
                return expense;
            default:
                return income - expense;
        }

    } /* getTotal */

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        TextView textName = theme.setRowText(R.id.textName);
        TextView textTotal = theme.setRowText(R.id.textTotal);

        String sign = database.getString(cursor, "sign");
        int period = database.getInteger(cursor, "period");

        textName.setText(database.getString(cursor, "name"));
        // The total is queried again each time the row is bound, so it stays current without a new
        // cursor.
        textTotal.setText(currency.format(getTotal(period, sign)));

        // Balance cards open the reports by date, and income and expense cards open the movement
        // list.
        view.setOnClickListener(v -> listener.changeFragment(sign.equals("=")
                ? FRAGMENT_REPORTS_BY_DATE : FRAGMENT_MOVEMENT_LIST));
    }

} /* Class */
