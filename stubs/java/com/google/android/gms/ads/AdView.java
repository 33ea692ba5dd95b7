// Plain stand-in for the Google Mobile Ads banner AdView: an empty view that never shows anything.
// No ad is ever served by these stand-ins.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** A banner load shows nothing, as with a network that has no ad. */
    public void loadAd(AdRequest request) {
    }
}
