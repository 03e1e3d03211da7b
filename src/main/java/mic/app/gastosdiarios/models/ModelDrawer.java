package mic.app.gastosdiarios.models;

/**
 * A row of the navigation drawer: the header image, a divider line or an item (text and icon),
 * with the PRO flag of items that need the licence and the check of the open screen.
 */
public class ModelDrawer {

    private final String item;
    private final int resource;
    /**
     * These three flags are set independently; the constructor does not check that exactly one of
     * them is true.
     */
    private final boolean isItem;
    private final boolean isLine;
    private final boolean isHeaderImage;
    private final boolean isPRO;
    /**
     * The only field that can change, so the check can move to the open screen without rebuilding
     * the rows.
     */
    private boolean checked;

    public ModelDrawer(String item, int resource, boolean isItem, boolean isLine,
                       boolean isHeaderImage, boolean isPRO, boolean checked) {
        this.item = item;
        this.resource = resource;
        this.isItem = isItem;
        this.isLine = isLine;
        this.isHeaderImage = isHeaderImage;
        this.isPRO = isPRO;
        this.checked = checked;
    } /* ModelDrawer */

    public String getItem() {
        return item;
    } /* getItem */

    public int getResource() {
        return resource;
    } /* getResource */

    public boolean isItem() {
        return isItem;
    } /* isItem */

    public boolean isLine() {
        return isLine;
    } /* isLine */

    public boolean isHeaderImage() {
        return isHeaderImage;
    } /* isHeaderImage */

    public boolean isPRO() {
        return isPRO;
    } /* isPRO */

    public boolean isChecked() {
        return checked;
    } /* isChecked */

    public void setChecked(boolean checked) {
        this.checked = checked;
    } /* setChecked */

} /* Class */
