/* Stand-in for the Mobile Ads SDK's LoadAdError (see MobileAds). */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
