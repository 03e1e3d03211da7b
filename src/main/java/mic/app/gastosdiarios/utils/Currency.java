package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import mic.app.gastosdiarios.files.Database;

/**
 * Formats amounts with the currency format settings: the symbol of the current ISO code (or the
 * code itself when it has none) on the left or right, the decimal and thousands separators and
 * the number of decimals. The ISO code starts as the currency selected in table_currencies.
 */
public class Currency {

    private final Database database;
    private final SharedPreferences preferences;

    /**
     * Stays empty when no currency is selected, and amounts are then shown without a symbol.
     */
    private String symbol = "";

    public Currency(Context context) {

        this.database = new Database(context);
        this.preferences = new Functions(context).getSharedPreferences();

        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT iso_code FROM table_currencies WHERE selected=?", new String[]{"1"});

        if (cursor.moveToFirst()) setIsoCode(database.getString(cursor, "iso_code"));

        cursor.close();

    }

    /**
     * Switches to the symbol of this ISO code; a code missing from table_currencies is its own
     * symbol.
     */
    public void setIsoCode(String isoCode) {

        // The code itself is the default when it is missing from the table or its symbol is empty.
        symbol = isoCode;

        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT symbol FROM table_currencies WHERE iso_code=?", new String[]{isoCode});

        if (cursor.moveToFirst() && !database.getString(cursor, "symbol").isEmpty()) {
            symbol = database.getString(cursor, "symbol");
        }

        cursor.close();

    } /* setIsoCode */

    /**
     * For example 1234.5 gives "$1,234.50" with the defaults, or "1.234,50 €" with the symbol on
     * the right, "," as decimal and "." as thousands separator; negatives start with "-".
     */
    public String format(double amount) {

        String decimalSeparator = preferences.getString("currency_decimal_separator", ".");
        String groupSeparator = preferences.getString("currency_group_separator", ",");
        int decimals = preferences.getInt("currency_decimals", 2);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The decimal separator must hold at least one character, and only the first one is used.
        symbols.setDecimalSeparator(decimalSeparator.charAt(0));
        // An empty group separator keeps the default here and turns grouping off below.
        if (!groupSeparator.isEmpty()) symbols.setGroupingSeparator(groupSeparator.charAt(0));

        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        decimalFormat.setGroupingUsed(!groupSeparator.isEmpty());
        decimalFormat.setMinimumFractionDigits(decimals);
        decimalFormat.setMaximumFractionDigits(decimals);
        // HALF_UP: 0.125 with 2 decimals gives 0.13, not the even 0.12.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Formats the absolute value so the minus can go in front of the symbol.
        String number = decimalFormat.format(Math.abs(amount));
        // No minus when the rounded number has no digit 1 to 9, so -0.001 shows as 0.00, not
        // -0.00.
        String sign = (amount < 0 && !number.matches("[^1-9]*")) ? "-" : "";

        if (preferences.getString("currency_symbol_position", "left").equals("right")) {
            // On the right a space separates number and symbol. On the left they are joined with
            // no space.
            return sign + number + (symbol.isEmpty() ? "" : " " + symbol);
        }

        return sign + symbol + number;

    } /* format */

} /* Class */
