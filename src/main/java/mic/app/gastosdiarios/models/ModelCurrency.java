package mic.app.gastosdiarios.models;

/**
 * A currency of the currency list: ISO code, symbol and whether it is selected.
 */
public class ModelCurrency {

    private final String isoCode;
    private final String symbol;
    /**
     * Fixed when built, so choosing another currency needs new rows.
     */
    private final boolean selected;

    public ModelCurrency(String isoCode, String symbol, boolean selected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.selected = selected;
    } /* ModelCurrency */

    public String getIsoCode() {
        return isoCode;
    } /* getIsoCode */

    public String getSymbol() {
        return symbol;
    } /* getSymbol */

    public boolean isSelected() {
        return selected;
    } /* isSelected */

} /* Class */
