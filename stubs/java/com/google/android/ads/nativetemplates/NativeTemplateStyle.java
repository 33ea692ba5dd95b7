// Plain stand-in for the native-ad template style: it carries nothing.
// No ad is ever served by these stand-ins.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public NativeTemplateStyle() {
    }
}
