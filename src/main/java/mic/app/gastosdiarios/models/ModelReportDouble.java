package mic.app.gastosdiarios.models;

import android.view.View;

/**
 * A row of the report by date: a period title with its income and expense, or an ad row holding
 * the ad's view.
 */
public class ModelReportDouble {

    private final String title;
    private final double income;
    private final double expense;
    /**
     * Null on a data row. A non-null view is what makes isAd true.
     */
    private final View adView;

    public ModelReportDouble(String title, double income, double expense) {
        this.title = title;
        this.income = income;
        this.expense = expense;
        this.adView = null;
    } /* ModelReportDouble */

    public ModelReportDouble(View adView) {
        // An ad row has an empty title and zero amounts, so summing every row's amounts is not
        // changed by ads.
        this.title = "";
        this.income = 0D;
        this.expense = 0D;
        this.adView = adView;
    } /* ModelReportDouble */

    public String getTitle() {
        return title;
    } /* getTitle */

    public double getIncome() {
        return income;
    } /* getIncome */

    public double getExpense() {
        return expense;
    } /* getExpense */

    public View getAdView() {
        return adView;
    } /* getAdView */

    public boolean isAd() {
        return adView != null;
    } /* isAd */

} /* Class */
