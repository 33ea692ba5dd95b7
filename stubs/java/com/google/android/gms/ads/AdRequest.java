// Plain stand-in for the Google Mobile Ads AdRequest and its Builder; it carries nothing.
// No ad is ever served by these stand-ins.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
