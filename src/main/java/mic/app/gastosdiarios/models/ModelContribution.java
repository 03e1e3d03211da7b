package mic.app.gastosdiarios.models;

import mic.app.gastosdiarios.R;

/**
 * A contribution to the app, built from a text "contribution: name", for example
 * "Translation to French: Ana". A text without a colon is all contribution and no name.
 */
public class ModelContribution {

    private final String contribution;
    private final String name;

    public ModelContribution(String text) {
        // Only the first colon splits, so "A: B: C" gives contribution "A" and name "B: C".
        int colon = text.indexOf(':');
        if (colon < 0) {
            this.contribution = text.trim();
            this.name = "";
        } else {
            this.contribution = text.substring(0, colon).trim();
            this.name = text.substring(colon + 1).trim();
        }
    } /* ModelContribution */

    public String getContribution() {
        return contribution;
    } /* getContribution */

    public String getName() {
        return name;
    } /* getName */

    public int getImageResource() {
        // Every contribution shows the same icon.
        return R.drawable.theme_icon_contribution;
    } /* getImageResource */

} /* Class */
