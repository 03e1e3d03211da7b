package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps the PRO licence in the app's preferences. It is false until one of the setters below
 * (called when the companion licence app registers the user) turns it on.
 */
public class PurchaseManager {

    private static final String TAG = "PURCHASE_MANAGER";

    /**
     * These are the stored preference names; renaming one loses the values already saved under it.
     */
    private static final String KEY_LICENSE = "licensed";
    private static final String KEY_APK_LICENSE = "license_apk";
    private static final String KEY_USER_EMAIL = "license_email";

    private final SharedPreferences preferences;

    public PurchaseManager(Context context) {
        this.preferences = new Functions(context).getSharedPreferences();
    }

    public boolean isLicensed() {
        return preferences.getBoolean(KEY_LICENSE, false);
    } /* isLicensed */

    public void setLicense(boolean licensed) {
        Log.i(TAG, "setLicense() " + licensed);
        // apply writes in the background, but isLicensed on the same preferences sees the new
        // value at once.
        preferences.edit().putBoolean(KEY_LICENSE, licensed).apply();
    } /* setLicense */

    /**
     * Records that the licence came from the companion licence app.
     */
    public void setApkLicense(boolean apkLicense) {
        Log.i(TAG, "setApkLicense() " + apkLicense);
        preferences.edit().putBoolean(KEY_APK_LICENSE, apkLicense).apply();
    } /* setApkLicense */

    public void setUserEmail(String email) {
        preferences.edit().putString(KEY_USER_EMAIL, email).apply();
    } /* setUserEmail */

} /* Class */
