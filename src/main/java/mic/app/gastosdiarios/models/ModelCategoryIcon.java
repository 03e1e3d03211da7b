package mic.app.gastosdiarios.models;

/**
 * A category with its icon and a check mark, for category filters.
 */
public class ModelCategoryIcon {

    private final String category;
    private final int imageResource;
    /**
     * Fixed when built, so toggling the check means building a new row.
     */
    private final boolean checked;

    public ModelCategoryIcon(String category, int imageResource, boolean checked) {
        this.category = category;
        this.imageResource = imageResource;
        this.checked = checked;
    } /* ModelCategoryIcon */

    public String getCategory() {
        return category;
    } /* getCategory */

    public int getImageResource() {
        return imageResource;
    } /* getImageResource */

    public boolean isChecked() {
        return checked;
    } /* isChecked */

} /* Class */
