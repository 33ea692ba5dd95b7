// Plain stand-in for the Google Mobile Ads UnifiedNativeAd and its loaded-listener interface.
// No ad is ever served by these stand-ins, so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
