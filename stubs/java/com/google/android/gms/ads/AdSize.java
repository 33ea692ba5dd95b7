// Plain stand-in for the Google Mobile Ads AdSize: only SMART_BANNER.
// No ad is ever served by these stand-ins.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
