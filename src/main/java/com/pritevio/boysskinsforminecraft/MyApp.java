package com.pritevio.boysskinsforminecraft;

import androidx.multidex.MultiDexApplication;

import app.notify.support.AppCore;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApp extends MultiDexApplication {

    /**
     * counter and limit set how often an interstitial is tried: an action compares them, and on a
     * match resets counter to 1 and tries an ad, else adds 1. With both at 1, every action takes
     * the ad branch.
     */
    public int limit = 1, counter = 1;
    public String region = "";
    /**
     * An empty id means no banner is created, since the banner is added only when its length is
     * above zero.
     */
    public String adUnitId = "";
    public String label = "";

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

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCore.Builder config = AppCore.startInit(this);
        config.inFocusDisplaying(AppCore.InFocusDisplayOption.Notification);
        config.unsubscribeWhenNotificationsAreDisabled(true);
        config.init();

        // Called only for its side effect; the returned instance is not kept.
        FirebaseAnalytics.getInstance(MyApp.this);

    }
}
