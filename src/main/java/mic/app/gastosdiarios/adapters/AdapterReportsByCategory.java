/*
 * Builds category report rows. Each row shows the category icon, its title, the formatted amount
 * with an income or expense marker, and a ViewMeasurer bar that receives the amount and its report
 * total. getView reuses recycled rows, re-themes them and swaps in a new bar on each call.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMeasurer;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_category;
    private final Currency currency;
    private final Context context;
    private final Database database;
    /**
     * Chooses the small sign icons on tablets and the extra-small ones otherwise.
     */
    private final boolean isTablet;

    public AdapterReportsByCategory(Context context, Database db, Currency currency, boolean isTablet,
                                    List<ModelReportCategory> list) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
        this.currency = currency;
        this.database = db;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(layoutInflater).inflate(R.layout.row_report_category, null);
        }

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        ViewGroup frameLayout = theme.setRowFrameLayout(R.id.frameLayout);

        // A new bar is built on each call and placed into the row's frame below.
        ViewMeasurer progressBar = new ViewMeasurer(context, null);
        ModelReportCategory modelCategory = getItem(position);

        if (modelCategory!=null) {

            String account = modelCategory.getAccount();
            String categoryName = modelCategory.getCategory();
            String sign = modelCategory.getSign();
            double amount = modelCategory.getAmount();
            double total = modelCategory.getTotal();
            // The icon is looked up by category name, sign and account. Transfer rows replace it
            // with the transfer icon.
            int resCategory = database.getCategoryIcon(categoryName, sign, account, false);
            int res = (modelCategory.isTransfer())
                    ? R.drawable.cat_transfer
                    : resCategory;
            // Only "+" counts as income. Any other sign gets the expense marker, sized by
            // isTablet.
            int resSign = (isTablet)
                    ? ((sign.equals("+")) ? R.drawable.sign_small_income : R.drawable.sign_small_expense)
                    : ((sign.equals("+")) ? R.drawable.sign_xsmall_income : R.drawable.sign_xsmall_expense);

            imageCategory.setImageResource(res);
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, resSign, 0);
            textCategory.setText(modelCategory.getTitle());
            textAmount.setText(currency.format(amount));
            // The bar receives both this category's amount and the total it is measured against.
            progressBar.setMeasurer(amount, total);
            // The bar replaces the one that a recycled row still holds.
            frameLayout.removeAllViews();
            frameLayout.addView(progressBar);
        }
        return view;
    }

}
