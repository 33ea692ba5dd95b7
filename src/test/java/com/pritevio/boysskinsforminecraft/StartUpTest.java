/*
 * Robolectric tests for the app's start: SplashAct, the start-up check InternetCheckAct, which
 * stores the server's handle in preferences, and UpgradeAct. Flags added to the handle before
 * startUp choose the path: sprtyp N for the interstitial, isbnd for the upgrade screen and
 * noupdtreq for the update dialog. A stopped server or an empty handle map must show the retry
 * row, and offline the no-internet panel stays until Try again finds a network.
 */
package com.pritevio.boysskinsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.notify.support.AppCore;
import app.stub.server.SkinServer;

import com.pritevio.boysskinsforminecraft.act.InternetCheckAct;
import com.pritevio.boysskinsforminecraft.act.MainAct;
import com.pritevio.boysskinsforminecraft.act.SplashAct;
import com.pritevio.boysskinsforminecraft.act.UpgradeAct;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start, the start-up check and the upgrade screen. */
public class StartUpTest extends ScreenTestBase {

    @Test
    public void splashOpensTheStartUpCheckAfterASecond() {
        // The application has set AppCore's context and an unpaused session before any screen
        // opens.
        assertEquals(app, AppCore.appContext);
        assertFalse(AppCore.currentSession.paused);
        SplashAct splash = open(SplashAct.class);
        // Nothing starts at once; next() then waits up to 5 s for the check screen, and the splash
        // finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        next(splash, InternetCheckAct.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineCheckStoresTheHandleThenContinueOpensHome() {
        // TotalSkins is 4 before the check and becomes LastCount 4 once the check stores the
        // server's total of 6.
        prefs().prefs.edit().putLong("TotalSkins", 4).commit();
        InternetCheckAct check = startUp();
        assertEquals(6, prefs().getTotalSkins());
        assertEquals(4, prefs().prefs.getLong("LastCount", 0));
        assertEquals(4, prefs().getSetCount());
        assertEquals("Z", prefs().getSkinType());
        // The check also stores the limit used for interstitial taps and the native ad unit id
        // from the handle.
        assertEquals(3, app.getLimit());
        assertEquals("stub-native-unit", app.getNativeAdUnitId());
        View continueButton = check.findViewById(R.id.buttonContinue);
        assertFalse(continueButton.isShown());
        // The continue button is hidden at first and must appear within 6 s.
        assertTrue(idleUntil(continueButton::isShown, 6000));
        assertTrue(texts(check).contains("To get started, click Continue"));
        click(check, R.id.buttonContinue);
        next(check, MainAct.class);
        assertTrue(check.isFinishing());
    }

    @Test
    public void continueGoesThroughTheInterstitialInAdModeN() {
        handle().addProperty("sprtyp", "N");
        InternetCheckAct check = startUp();
        View continueButton = check.findViewById(R.id.buttonContinue);
        assertTrue(idleUntil(continueButton::isShown, 6000));
        continueButton.performClick();
        // In ad mode N, continue first shows the progress dialog, and by the time MainAct has
        // started the dialog is closed.
        assertTrue(check.progressDialog.isShowing());
        next(check, MainAct.class);
        assertFalse(check.progressDialog.isShowing());
    }

    @Test
    public void boundHandleOpensTheUpgradeScreen() {
        // isbnd true sends the check to UpgradeAct and finishes the check. The message shown comes
        // from the handle's newappmsg.
        handle().addProperty("isbnd", true);
        InternetCheckAct check = startUp();
        UpgradeAct upgrade = next(check, UpgradeAct.class);
        assertTrue(check.isFinishing());
        assertTrue(texts(upgrade).contains(handle().get("newappmsg").getAsString()));
        ImageView logo = upgrade.findViewById(R.id.appIm);
        assertTrue(idleUntil(() -> logo.getDrawable() != null, 5000));
        click(upgrade, R.id.downloadBt);
        assertEquals("market://details?id=com.example.stub.newskins", startedBy(upgrade, 1000).getDataString());
        upgrade.onBackPressed();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void updateRequiredShowsTheUpdateDialog() {
        // noupdtreq true shows the update dialog, whose button opens this app's store page.
        // Continue must then stay hidden for 4.5 s.
        handle().addProperty("noupdtreq", true);
        InternetCheckAct check = startUp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.updateBtn).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), startedBy(check, 1000).getDataString());
        assertFalse(idleUntil(() -> check.continueButton.isShown(), 4500));
    }

    @Test
    public void offlineShowsTheNoInternetPanelUntilTryAgainFindsANetwork() {
        // Offline, only the no-internet panel shows and nothing is stored. Try again shows a
        // message while still offline and loads the handle once a network is back.
        setOnline(false);
        InternetCheckAct check = open(InternetCheckAct.class);
        assertTrue(check.findViewById(R.id.noInternetLl).isShown());
        assertFalse(check.findViewById(R.id.loadDataLl).isShown());
        click(check, R.id.tryAgainBt);
        assertTrue(idleUntil(() -> texts(check).contains("No internet connection."), 2000));
        assertFalse(prefs().prefs.contains("SprTyp"));

        setOnline(true);
        click(check, R.id.tryAgainBt);
        assertTrue(check.findViewById(R.id.loadDataLl).isShown());
        assertTrue(idleUntil(() -> prefs().prefs.contains("SprTyp"), 5000));
    }

    @Test
    public void failedRequestShowsTheRetryRowAndRetryAsksAgain() {
        // The port is kept so the restarted server answers at the address already set in the
        // system properties.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        InternetCheckAct check = open(InternetCheckAct.class);
        View retry = check.findViewById(R.id.retryLl);
        assertTrue(idleUntil(retry::isShown, 5000));
        assertTrue(texts(check).contains("Something went wrong"));
        // A failed request hides pleaseText.
        assertFalse(check.pleaseText.isShown());

        server = SkinServer.start(port, new File("stubs/server/data"));
        click(check, R.id.retryTv);
        assertTrue(idleUntil(() -> prefs().prefs.contains("SprTyp"), 5000));
    }

    @Test
    public void errorStatusIsAFailedRequestToo() {
        // With the handle map cleared, the check treats the response as a failed request and shows
        // the retry row.
        server.handles.clear();
        InternetCheckAct check = open(InternetCheckAct.class);
        assertTrue(idleUntil(check.retryLayout::isShown, 5000));
        assertTrue(texts(check).contains("Something went wrong"));
    }
}
