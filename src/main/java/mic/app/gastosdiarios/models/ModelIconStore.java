package mic.app.gastosdiarios.models;

/**
 * An icon pack of the store: its product id, name, sample image and whether it is purchased.
 */
public class ModelIconStore {

    /**
     * The store's product id of the pack.
     */
    private final String id;
    private final String name;
    private final int image;
    /**
     * Can change, so a finished purchase marks the pack without rebuilding the store list.
     */
    private boolean purchased;

    public ModelIconStore(String id, String name, int image, boolean purchased) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.purchased = purchased;
    } /* ModelIconStore */

    public String getId() {
        return id;
    } /* getId */

    public String getName() {
        return name;
    } /* getName */

    public int getImage() {
        return image;
    } /* getImage */

    public boolean isPurchased() {
        return purchased;
    } /* isPurchased */

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    } /* setPurchased */

} /* Class */
