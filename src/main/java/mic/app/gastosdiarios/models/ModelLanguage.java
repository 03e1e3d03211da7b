package mic.app.gastosdiarios.models;

/**
 * A language of the language list: its locale code ("" follows the system), the string key of
 * its name, the name itself and whether it is the selected one.
 */
public class ModelLanguage {

    /**
     * An empty code means the app follows the system language.
     */
    private final String code;
    private final int key;
    private final String value;
    /**
     * The constructor does not set it, so every language starts unselected.
     */
    private boolean selected;

    public ModelLanguage(String code, int key, String value) {
        this.code = code;
        this.key = key;
        this.value = value;
    } /* ModelLanguage */

    public String getCode() {
        return code;
    } /* getCode */

    public int getKey() {
        return key;
    } /* getKey */

    public String getValue() {
        return value;
    } /* getValue */

    public boolean isSelected() {
        return selected;
    } /* isSelected */

    public void setSelected(boolean selected) {
        this.selected = selected;
    } /* setSelected */

} /* Class */
