/*
 * isOnline asks the system ConnectivityManager for the active network and reports true only when
 * one exists and is connected.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkState {

    private final Context context;

    public NetworkState(Context context) {
        this.context = context;
    } /* NetworkState */

    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network means no connection, so the result is false.
        return networkInfo != null && networkInfo.isConnected();
    } /* isOnline */

} /* Class */
