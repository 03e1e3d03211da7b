/*
 * Shows each row of a cursor of recurring records as a themed list row. newView inflates the row
 * layout, and bindView reads the cursor's columns by name through Database and fills the views.
 * The period text joins a label taken by index from the frequent_list array with a repetition
 * label from a list built once in the constructor. The date line adds the next date or a finished
 * mark, depending on the counter, the repeat limit and the enabled flag.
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

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFrequentRecords extends CursorAdapter {

    /**
     * Row layout that newView inflates for every new row.
     */
    private static final int LAYOUT_RESOURCE = R.layout.row_frequent_records;
    private final Currency currency;
    private final Functions functions;
    private final Context context;
    private final Database database;
    /**
     * Indexed by the stored repeat count: index 0 holds the lowercase "forever" label and index n
     * holds n with the singular or plural word, for n from 1 to 99.
     */
    private final List<String> listRepetitions;

    public AdapterFrequentRecords(Context context, Cursor cursor, Database db, Functions functions) {
        // The third argument is CursorAdapter's autoRequery flag, so the adapter requeries its
        // cursor when the content changes.
        super(context, cursor, true);
        this.context = context;
        this.database = db;
        this.functions = functions;
        this.currency = new Currency(context);
        // getRepetitions reads the context field, so it runs only after context has been assigned.
        this.listRepetitions = getRepetitions();
    }

    /**
     * Maps the stored period code to its label by position in the frequent_list array, so the code
     * must be a valid index into that array.
     */
    private String getFrequent(int id) {
        List<String> items = functions.getListFromResource(R.array.frequent_list);
        return items.get(id);
    }

    /**
     * Builds 100 labels. For example, a repeat count of 3 reads as "3" followed by the plural
     * times string.
     */
    private List<String> getRepetitions(){
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.forever).toLowerCase());
        list.add(1 + " " + context.getString(R.string.time));
        for (int cnt=2; cnt<=99; cnt++) {
            list.add(cnt+ " " + context.getString(R.string.times));
        }
        return list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Theme styles each row view as it looks it up and returns the view, so styling happens
        // again on every bind.
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        TextView textTitle = theme.setRowTextDiscrete(R.id.textTitle);
        ImageView imageSign = view.findViewById(R.id.imageSign);
        TextView textEnabled = theme.setRowText(R.id.textEnabled);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        TextView textPeriod = theme.setRowText(R.id.textPeriod);
        TextView textStartDate = theme.setRowTextDiscrete(R.id.textStartDate);
        TextView textDescription = theme.setRowTextDiscrete(R.id.textDescription);

        String name = database.getString(cursor, "title");
        double amount = database.getDouble(cursor, "amount");
        boolean enabled = database.getBoolean(cursor,"enabled");
        String category = database.getString(cursor, "category");
        int frequent = database.getInteger(cursor, "period");
        int repetitions = database.getInteger(cursor, "repeat");
        int counter = database.getInteger(cursor, "counter");
        String detail = database.getString(cursor, "detail");
        String sign = database.getString(cursor, "sign");
        String initialDate = database.getString(cursor, "initial_date");
        String nextDate = database.getString(cursor, "next_date");

        // For example, period 0 with repeat 0 gives the first frequent_list label followed by ",
        // forever".
        String periodText = getFrequent(frequent) + ", " + listRepetitions.get(repetitions);
        String tagDateStart = context.getString(R.string.add_start) + " " + functions.getDateToDisplay(initialDate);
        String tagDateNext = context.getString(R.string.add_next).toLowerCase() + " " + functions.getDateToDisplay(nextDate);
        String tagFinished = context.getString(R.string.finished).toLowerCase() + "!";
        String startDate = tagDateStart;

        // A repeat of 0 means no limit, so the next date is always shown. With a positive limit,
        // reaching it switches the suffix to finished: repeat 5 with counter 5 gives "start …,
        // finished!", while counter 3 still shows the next date.
        if (repetitions>0) {
            if (counter >= repetitions) {
                startDate = startDate + ", " + tagFinished;
            } else {
                startDate = startDate + ", " + tagDateNext;
            }
        }
        else {
            startDate = startDate + ", " + tagDateNext;
        }

        if (enabled) {
            textEnabled.setText(R.string.dropbox_enabled);
            textEnabled.setTextColor(theme.getColor(R.color.white));
            textEnabled.setBackgroundResource(R.drawable.button_filled_green);
        } else {
            // Disabled records show only the start date, which discards the next or finished
            // suffix built above.
            startDate = context.getString(R.string.add_start) + " " +
                    functions.getDateToDisplay(initialDate);
            textEnabled.setText(R.string.dropbox_disabled);
            textEnabled.setTextColor(theme.getColor(R.color.grey_800));
            textEnabled.setBackgroundResource(R.drawable.button_border_grey);
        }

        // Only the exact "+" sign gets the income icon, and every other value gets the expense
        // icon.
        if (sign.equals("+")) {
            imageSign.setImageResource(R.drawable.sign_round_income);
        } else {
            imageSign.setImageResource(R.drawable.sign_round_expense);
        }

        textTitle.setText(name);
        textCategory.setText(category);
        textPeriod.setText(periodText);
        textAmount.setText(currency.format(amount));
        textStartDate.setText(startDate);
        textDescription.setText(detail);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching to the parent, because the list attaches the returned row
        // itself.
        return LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RESOURCE, null);
    }

}
