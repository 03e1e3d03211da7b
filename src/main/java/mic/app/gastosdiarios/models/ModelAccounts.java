package mic.app.gastosdiarios.models;

/**
 * An account row of a selection list: name, icon and whether it is selected.
 */
public class ModelAccounts {

    private final String account;
    private final int resource;
    /**
     * Fixed when built, so a change of selection needs a new instance.
     */
    private final boolean selected;

    public ModelAccounts(String account, int resource, boolean selected) {
        this.account = account;
        this.resource = resource;
        this.selected = selected;
    } /* ModelAccounts */

    public String getAccount() {
        return account;
    } /* getAccount */

    public int getResource() {
        return resource;
    } /* getResource */

    public boolean isSelected() {
        return selected;
    } /* isSelected */

} /* Class */
