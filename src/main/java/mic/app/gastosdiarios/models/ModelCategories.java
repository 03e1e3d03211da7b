package mic.app.gastosdiarios.models;

/**
 * A category row of a selection list: name, icon and whether it is selected.
 */
public class ModelCategories {

    private final String category;
    private final int resource;
    /**
     * Fixed when built, so a change of selection needs a new instance.
     */
    private final boolean selected;

    public ModelCategories(String category, int resource, boolean selected) {
        this.category = category;
        this.resource = resource;
        this.selected = selected;
    } /* ModelCategories */

    public String getCategory() {
        return category;
    } /* getCategory */

    public int getResource() {
        return resource;
    } /* getResource */

    public boolean isSelected() {
        return selected;
    } /* isSelected */

} /* Class */
