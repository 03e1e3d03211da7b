/*
 * Builds report rows that are either ad rows or income, expense and balance rows. getView ignores
 * the recycled view and inflates a fresh layout on each call, picked by the model's isAd flag, so
 * a row of one kind is never refilled as the other. An ad row hosts the ad view that its model
 * holds, and any other row shows income, expense and their difference.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportsDouble extends ArrayAdapter<ModelReportDouble> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_double;
    private final Currency currency;
    private final Context context;
    /**
     * Looked up once in the constructor and used for every row inflated afterwards.
     */
    private final LayoutInflater inflater;

    public AdapterReportsDouble(Context context, Currency currency, List<ModelReportDouble> list) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
        this.currency = currency;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Puts the resource at the end of the text and clears the other three sides.
     */
    private void updateDrawable(TextView textView, int resource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        ModelReportDouble modelReportDouble = getItem(position);

        if (modelReportDouble!=null) {
            if (modelReportDouble.isAd()) {
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_ad, null);

                ViewGroup bannerLayout = view.findViewById(R.id.layoutBanner);
                View viewAd = modelReportDouble.getAdView();

                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }

                // A View can have only one parent, and the ad view may still sit in an earlier
                // row. It is detached first, because addView would otherwise throw
                // IllegalStateException.
                if (viewAd.getParent() != null) {
                    ((ViewGroup)viewAd.getParent()).removeView(viewAd);
                }

                bannerLayout.addView(viewAd);
                Log.i("ITEM_BANNER", "position: " + position);
            }
            else {
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_report_double, null);
                Theme theme = new Theme(context, view);
                theme.setRowLayout(R.id.layoutRow);
                TextView textTitle = theme.setRowText(R.id.textTitle);
                TextView textConcept1 = theme.setRowText(R.id.textConcept1);
                TextView textConcept2 = theme.setRowText(R.id.textConcept2);
                TextView textConcept3 = theme.setRowText(R.id.textConcept3);
                TextView textAmount1 = theme.setRowText(R.id.textAmount1);
                TextView textAmount2 = theme.setRowText(R.id.textAmount2);
                TextView textAmount3 = theme.setRowText(R.id.textAmount3);
                // Balance is income minus expense. For example, 150 - 40 gives 110.
                double balance = modelReportDouble.getIncome() - modelReportDouble.getExpense();

                updateDrawable(textAmount1, R.drawable.sign_small_income);
                updateDrawable(textAmount2, R.drawable.sign_small_expense);

                textTitle.setText(modelReportDouble.getTitle());
                textConcept1.setText(R.string.add_income);
                textConcept2.setText(R.string.add_expense);
                // The balance line has a blank label and no sign drawable, only its formatted
                // amount.
                textConcept3.setText("");
                textAmount1.setText(currency.format(modelReportDouble.getIncome()));
                textAmount2.setText(currency.format(modelReportDouble.getExpense()));
                textAmount3.setText(currency.format(balance));
            }
        }
        // When the item is null, the incoming view is returned unchanged.
        return view;
    }

}
