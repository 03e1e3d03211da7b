package mic.app.gastosdiarios.models;

/**
 * A row of an icon and a text. The text is given either as a string resource (getString, with
 * getText null) or as a String (getText).
 */
public class ModelImageText {

    private final int resource;
    private final int string;
    private final String text;
    /**
     * Neither constructor sets it, so every row starts unchecked.
     */
    private boolean checked;

    public ModelImageText(int resource, int string) {
        this.resource = resource;
        this.string = string;
        // Null marks a row whose text comes from the string resource.
        this.text = null;
    } /* ModelImageText */

    public ModelImageText(int resource, String text) {
        this.resource = resource;
        // 0 marks a row whose text is given directly; read getText for it.
        this.string = 0;
        this.text = text;
    } /* ModelImageText */

    public int getResource() {
        return resource;
    } /* getResource */

    public int getString() {
        return string;
    } /* getString */

    public String getText() {
        return text;
    } /* getText */

    public boolean isChecked() {
        return checked;
    } /* isChecked */

    public void setChecked(boolean checked) {
        this.checked = checked;
    } /* setChecked */

} /* Class */
