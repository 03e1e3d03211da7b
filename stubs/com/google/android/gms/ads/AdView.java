/* Stand-in for the Mobile Ads SDK's AdView (see MobileAds): a banner frame that stays empty. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * No request is made here, so nothing ever loads.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
