package mic.app.gastosdiarios.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * The banner of the main screen, in the layout given; shown only while the app is unlicensed.
 */
public class BannerManager {

    private static final String TAG = "BANNER_MANAGER";
    // The ad network's public test unit for banners
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    private final ViewGroup layoutBanner;
    private final AdView adView;

    public BannerManager(Context context, ViewGroup layoutBanner) {
        this.layoutBanner = layoutBanner;
        MobileAds.initialize(context);
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
    }

    public void show() {

        // No parent means the banner is not in the layout yet, so it is added and one ad is
        // requested. Later calls only make the layout visible.
        if (adView.getParent() == null) {
            layoutBanner.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            Log.i(TAG, "show() > banner requested");
        }

        layoutBanner.setVisibility(View.VISIBLE);

    } /* show */

    public void hide() {
        // Removing the view lets the next show() add it again and request a fresh ad.
        layoutBanner.removeView(adView);
        layoutBanner.setVisibility(View.GONE);
    } /* hide */

} /* Class */
