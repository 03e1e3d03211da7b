package mic.app.gastosdiarios.models;

/**
 * One category of the report by category: the amount of the category and the total of its sign.
 */
public class ModelReportCategory {

    private final String title;
    private final String account;
    private final String category;
    private final String sign;
    private final double amount;
    /**
     * The total of every category with the same sign, so amount / total is this category's share;
     * e.g. 25 of 100 is a quarter.
     */
    private final double total;
    /**
     * Marks rows that come from transfers rather than plain income or expense.
     */
    private final boolean transfer;

    public ModelReportCategory(String title, String account, String category, String sign,
                               double amount, double total, boolean transfer) {
        this.title = title;
        this.account = account;
        this.category = category;
        this.sign = sign;
        this.amount = amount;
        this.total = total;
        this.transfer = transfer;
    } /* ModelReportCategory */

    public String getTitle() {
        return title;
    } /* getTitle */

    public String getAccount() {
        return account;
    } /* getAccount */

    public String getCategory() {
        return category;
    } /* getCategory */

    public String getSign() {
        return sign;
    } /* getSign */

    public double getAmount() {
        return amount;
    } /* getAmount */

    public double getTotal() {
        return total;
    } /* getTotal */

    public boolean isTransfer() {
        return transfer;
    } /* isTransfer */

} /* Class */
