/*
 * Shows three radio groups, for the symbol position, the separator pair and the number of
 * decimals, and writes each change to the currency_* keys of the shared preferences. After each
 * change it formats EXAMPLE through Currency.format, so the example line reflects the stored
 * setting. onCreate checks the buttons that match the stored values before it attaches the
 * listeners.
 */
package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Edits the currency format that Currency.format applies: the place of the symbol, the decimal
 * and thousands separators (as one choice, so they never clash) and the number of decimals. Each
 * choice is saved at once and shown on an example amount.
 */
public class ActivityCurrencyFormat extends AppCompatActivity {

    private static final String TAG = "CURRENCY_FORMAT";
    /**
     * A value with several thousands groups and three decimals, so each separator and each decimal
     * count shows a difference.
     */
    private static final double EXAMPLE = 1234567.891;

    // Separators of each choice of radioNumber, in the order of its buttons.
    private static final String[] DECIMAL_SEPARATORS = {".", ",", ",", "."};
    /**
     * An entry can be empty: the last choice stores "" and groups digits with no separator at all.
     */
    private static final String[] GROUP_SEPARATORS = {",", ".", " ", ""};

    private SharedPreferences preferences;
    private Currency currency;
    private TextView textExample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_format);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.settings_option_currency_format);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        theme.setTextView(R.id.text4);
        textExample = theme.setTextView(R.id.textExample);

        preferences = new Functions(this).getSharedPreferences();
        currency = new Currency(this);

        RadioGroup radioSymbol = findViewById(R.id.radioSymbol);
        RadioGroup radioNumber = findViewById(R.id.radioNumber);
        RadioGroup radioDecimals = findViewById(R.id.radioDecimals);

        // Any stored value other than "right" checks the left button; the stored default is
        // "left".
        boolean isRight = preferences.getString("currency_symbol_position", "left").equals("right");
        radioSymbol.check(isRight ? R.id.radioSymbolRight : R.id.radioSymbolLeft);
        String decimalSeparator = preferences.getString("currency_decimal_separator", ".");
        String groupSeparator = preferences.getString("currency_group_separator", ",");
        // The stored pair must match one index in both arrays; for example, "," with " " matches
        // index 2. A pair that matches none leaves every button unchecked.
        for (int i = 0; i < DECIMAL_SEPARATORS.length; i++) {
            if (DECIMAL_SEPARATORS[i].equals(decimalSeparator) && GROUP_SEPARATORS[i].equals(groupSeparator)) {
                radioNumber.check(radioNumber.getChildAt(i).getId());
            }
        }
        int decimals = preferences.getInt("currency_decimals", 2);
        // The stored count is the button index, so a count past the last button leaves the group
        // unchecked.
        if (decimals < radioDecimals.getChildCount()) {
            radioDecimals.check(radioDecimals.getChildAt(decimals).getId());
        }
        showExample();

        // The listeners are attached only after the initial checks, so loading the screen writes
        // nothing to the preferences.
        radioSymbol.setOnCheckedChangeListener((group, idCheck) -> {
            String position = idCheck == R.id.radioSymbolRight ? "right" : "left";
            preferences.edit().putString("currency_symbol_position", position).apply();
            showExample();
        });
        radioNumber.setOnCheckedChangeListener((group, idCheck) -> {
            // The position of the checked button picks both separators at once; for example, the
            // second button stores "," as the decimal and "." as the thousands separator.
            int index = group.indexOfChild(group.findViewById(idCheck));
            preferences.edit()
                    .putString("currency_decimal_separator", DECIMAL_SEPARATORS[index])
                    .putString("currency_group_separator", GROUP_SEPARATORS[index])
                    .apply();
            showExample();
        });
        radioDecimals.setOnCheckedChangeListener((group, idCheck) -> {
            int index = group.indexOfChild(group.findViewById(idCheck));
            // The button's index is the number of decimals stored: the first button is 0.
            preferences.edit().putInt("currency_decimals", index).apply();
            showExample();
        });
    } /* onCreate */

    private void showExample() {
        // Currency reads the values just stored, so the example always shows the current choice.
        String example = currency.format(EXAMPLE);
        Log.i(TAG, "showExample() " + example);
        textExample.setText(example);
    } /* showExample */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    } /* onBackPressed */

} /* Class */
