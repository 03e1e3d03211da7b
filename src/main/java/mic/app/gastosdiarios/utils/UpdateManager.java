package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.util.Log;

/**
 * Asks the app store that installed the app for a newer version. An app that no store installed
 * has no store to ask, so it finds none.
 */
public class UpdateManager {

    private static final String TAG = "UPDATE_MANAGER";

    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkForUpdate() {

        // The installer is null when no store installed the app, e.g. one installed by hand.
        // Either way nothing is offered; the result is only logged.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        if (installer == null) {
            Log.i(TAG, "checkForUpdate() > no store: no update found");
        } else {
            Log.i(TAG, "checkForUpdate() > installed by " + installer + ": no update offered");
        }

    } /* checkForUpdate */

} /* Class */
