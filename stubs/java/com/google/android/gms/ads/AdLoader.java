// Plain stand-in for the Google Mobile Ads native AdLoader and its Builder: a load delivers nothing,
// as with a network that has no ad. No ad is ever served by these stand-ins.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    AdLoader() {
    }

    /** Delivers nothing: the native listener is never called. */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
