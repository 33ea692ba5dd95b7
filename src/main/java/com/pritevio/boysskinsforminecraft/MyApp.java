/*
 * Application object that starts the push-notification library and Firebase Analytics when the
 * process starts, and holds ad settings that activities read through their reference to it.
 * FavouriteSkinsAct reads counter and limit to decide when an interstitial is due, and reads the
 * ad unit id before adding a banner; the setters are the only way these values change.
 */
package com.pritevio.boysskinsforminecraft;

import androidx.multidex.MultiDexApplication;

import app.notify.support.AppCore;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApp extends MultiDexApplication {

    /**
     * Both start at 1, so with the defaults the first gated action already finds counter equal to
     * limit.
     */
    public int limit = 1, counter = 1;
    /**
     * Empty until a setter fills it; FavouriteSkinsAct adds no banner while adUnitId has zero
     * length.
     */
    public String interstitialAdUnitId = "";
    public String adUnitId = "";
    public String nativeAdUnitId = "";

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getCounter() {
        return counter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public void setNativeAdUnitId(String nativeAdUnitId) {
        this.nativeAdUnitId = nativeAdUnitId;
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Options are set on the builder first, and init() then starts the library with them.
        AppCore.Builder config = AppCore.startInit(this);
        config.inFocusDisplaying(AppCore.InFocusDisplayOption.Notification);
        config.unsubscribeWhenNotificationsAreDisabled(true);
        config.init();

        FirebaseAnalytics.getInstance(MyApp.this);

    }
}
