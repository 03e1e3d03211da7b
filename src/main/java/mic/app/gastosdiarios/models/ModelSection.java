package mic.app.gastosdiarios.models;

import java.util.List;

/**
 * A titled group of icons of the gallery. The positions are filled in by AdapterGallerySectioned.
 */
public class ModelSection {

    public final String title;
    public final List<ModelIcon> list;
    /**
     * All three stay 0 until AdapterGallerySectioned sets them.
     */
    public int firstPosition;
    public int lastPosition;
    public int sectionedPosition;

    public ModelSection(String title, List<ModelIcon> list) {
        this.title = title;
        this.list = list;
    } /* ModelSection */

} /* Class */
