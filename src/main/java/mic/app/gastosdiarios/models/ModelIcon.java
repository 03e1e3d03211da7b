package mic.app.gastosdiarios.models;

/**
 * An icon of the gallery: its name (stored in the database) and its drawable.
 */
public class ModelIcon {

    /**
     * The name is what gets stored, not the drawable id, because resource ids can change from one
     * build to the next.
     */
    private final String name;
    private final int resource;

    public ModelIcon(String name, int resource) {
        this.name = name;
        this.resource = resource;
    } /* ModelIcon */

    public String getName() {
        return name;
    } /* getName */

    public int getResource() {
        return resource;
    } /* getResource */

} /* Class */
