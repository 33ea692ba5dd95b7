// Plain stand-in for the Google Mobile Ads AdListener: only the callbacks the app overrides.
// No ad is ever served by these stand-ins.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    /** errorCode 3 means no fill: the only answer the stand-in InterstitialAd gives. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
