package mic.app.gastosdiarios.google;

import android.content.Context;
import android.util.Log;

/**
 * Reports screen views and events. There is no analytics service: each report goes to the log.
 */
public class SetAnalytics {

    private static final String TAG = "ANALYTICS";

    /**
     * Reports that the screen of the context is shown.
     */
    public SetAnalytics(Context context) {
        // Only the simple class name is logged, so the screen is named like "ActivityMain",
        // without its package.
        Log.i(TAG, "screen_view: " + context.getClass().getSimpleName());
    } /* SetAnalytics */

    /**
     * Reports an event: what happened (e.g. the chosen theme) and its category.
     */
    public void setTracker(String action, String category) {
        // Logged as "category -> action", with category first even though it is the second
        // parameter.
        Log.i(TAG, "event: " + category + " -> " + action);
    } /* setTracker */

} /* Class */
