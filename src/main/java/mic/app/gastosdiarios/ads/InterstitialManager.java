/*
 * Holds at most one loaded interstitial. load() requests an ad, and its callback either keeps the
 * ad or clears it on failure. show() displays the held ad and then drops it, so each ad shows once
 * and load() must run again before another can appear. Calling show() before the load callback has
 * run does nothing.
 */
package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * A full-screen ad between two screens: loaded while the app is unlicensed, shown once when one
 * was served.
 */
public class InterstitialManager {

    private static final String TAG = "INTERSTITIAL_MANAGER";
    // The ad network's public test unit for interstitials
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private final Activity activity;
    /**
     * Set only by the load callbacks and cleared after showing, so null means no ad is ready.
     */
    private InterstitialAd interstitialAd;

    public InterstitialManager(Activity activity) {
        this.activity = activity;
    }

    public void load() {

        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                interstitialAd = null;
                Log.i(TAG, "onAdFailedToLoad(): " + error.getMessage());
            }
        });

    } /* load */

    public void show() {

        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        }

    } /* show */

} /* Class */
