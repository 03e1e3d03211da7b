/*
 * Builds report rows that are either ad rows or rows with a concept, an amount and an optional
 * detail. getView inflates a fresh layout on every call, picked by the model's isAd flag, and
 * ignores the recycled view. Each amount is formatted in the row's own currency by setting the ISO
 * code on the Currency instance that the caller shares.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportsSimple extends ArrayAdapter<ModelReportSimple> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_simple;
    private final Currency currency;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's horizontal gravity for the concept text, which is combined with BOTTOM.
     */
    private final int gravity;

    public AdapterReportsSimple(Context context, Currency currency, List<ModelReportSimple> list,
                                int gravity) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
        this.currency = currency;
        this.gravity = gravity;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    private void updateDrawable(TextView textView, int resource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        ModelReportSimple reportSimple = getItem(position);

        if (reportSimple!=null) {
            if (reportSimple.isAd()) {
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_ad, null);

                ViewGroup bannerLayout = view.findViewById(R.id.layoutBanner);
                View viewAd = reportSimple.getAdView();
                // Clears any earlier banner, then detaches the ad view from a previous row, since
                // a View can have only one parent.
                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }
                if (viewAd.getParent() != null) {
                    ((ViewGroup)viewAd.getParent()).removeView(viewAd);
                }
                bannerLayout.addView(reportSimple.getAdView());
            }
            else {
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_report_simple, null);
                Theme theme = new Theme(context, view);

                theme.setRowLayout(R.id.layoutRow);
                TextView textConcept = theme.setRowText(R.id.textConcept);
                TextView textAmount = theme.setRowText(R.id.textAmount);
                TextView textDescription = theme.setRowTextDiscrete(R.id.textDetail);

                if (reportSimple.getSign().equals("+")) {
                    updateDrawable(textAmount, R.drawable.sign_small_income);
                } else {
                    updateDrawable(textAmount, R.drawable.sign_small_expense);
                }

                // The ISO code is set on the caller's Currency instance before formatting, so each
                // row uses its own currency. The last code set stays in effect after the call.
                currency.setIsoCode(reportSimple.getIsoCode());
                textConcept.setText(reportSimple.getConcept());
                // For example, a gravity of Gravity.START becomes START | BOTTOM.
                textConcept.setGravity(gravity | Gravity.BOTTOM);
                textAmount.setText(currency.format(reportSimple.getAmount()));
                textDescription.setText(reportSimple.getDetail());
                // An empty detail hides the line with GONE, so it takes no space in the row.
                textDescription.setVisibility(reportSimple.getDetail().isEmpty()
                        ? View.GONE : View.VISIBLE);
            }
        }
        return view;
    }

}
