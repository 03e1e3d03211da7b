package mic.app.gastosdiarios.models;

import android.view.View;

/**
 * A row of a simple report: a movement (concept, detail, amount, sign and currency), or an ad
 * row holding the ad's view.
 */
public class ModelReportSimple {

    private final String concept;
    private final String detail;
    private final double amount;
    private final String sign;
    private final String isoCode;
    /**
     * Null on a movement row. A non-null view is what makes isAd true.
     */
    private final View adView;

    public ModelReportSimple(String concept, String detail, double amount, String sign,
                             String isoCode) {
        this.concept = concept;
        this.detail = detail;
        this.amount = amount;
        this.sign = sign;
        this.isoCode = isoCode;
        this.adView = null;
    } /* ModelReportSimple */

    public ModelReportSimple(View adView) {
        // An ad row has empty texts and a zero amount, so summing every row's amounts is not
        // changed by ads.
        this.concept = "";
        this.detail = "";
        this.amount = 0D;
        this.sign = "";
        this.isoCode = "";
        this.adView = adView;
    } /* ModelReportSimple */

    public String getConcept() {
        return concept;
    } /* getConcept */

    public String getDetail() {
        return detail;
    } /* getDetail */

    public double getAmount() {
        return amount;
    } /* getAmount */

    public String getSign() {
        return sign;
    } /* getSign */

    public String getIsoCode() {
        return isoCode;
    } /* getIsoCode */

    public View getAdView() {
        return adView;
    } /* getAdView */

    public boolean isAd() {
        return adView != null;
    } /* isAd */

} /* Class */
