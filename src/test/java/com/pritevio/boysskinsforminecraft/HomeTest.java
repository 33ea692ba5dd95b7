/*
 * Robolectric tests for the home screen MainAct. Each menu button is clicked, and the intent it
 * starts, the dialog it opens or the text it shows is checked. Favourites need both a saved
 * favourite and a connected network. In ad mode N they first show a progress dialog and wait on an
 * interstitial; a stored SprCount of 800 skips that wait.
 */
package com.pritevio.boysskinsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pritevio.boysskinsforminecraft.act.AppPromotionAct;
import com.pritevio.boysskinsforminecraft.act.FavouriteSkinsAct;
import com.pritevio.boysskinsforminecraft.act.ListSkins;
import com.pritevio.boysskinsforminecraft.act.MainAct;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's menu. */
public class HomeTest extends ScreenTestBase {

    @Test
    public void menuOpensItsScreensAndPages() {
        startUp();
        MainAct main = open(MainAct.class);
        click(main, R.id.imageSkins);
        // startedBy consumes the next started intent, so each check reads only the intent its own
        // click produced.
        assertEquals(ListSkins.class.getName(), startedBy(main, 1000).getComponent().getClassName());
        click(main, R.id.adLinear);
        assertEquals(AppPromotionAct.class.getName(), startedBy(main, 1000).getComponent().getClassName());

        click(main, R.id.imageShare);
        // Share starts a chooser. The text is read from the intent wrapped under EXTRA_INTENT and
        // must end with this package's store link.
        Intent shared = startedBy(main, 1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        click(main, R.id.imageRateUs);
        assertEquals("market://details?id=" + app.getPackageName(), startedBy(main, 1000).getDataString());
        click(main, R.id.imageEditor);
        assertEquals("market://details?id=com.example.stub.skineditor", startedBy(main, 1000).getDataString());

        // The policy dialog holds a WebView and closes through its cancel button.
        click(main, R.id.imagePolicy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.webView) instanceof WebView);
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void favouritesNeedASavedOneAndANetwork() {
        startUp();
        MainAct main = open(MainAct.class);
        click(main, R.id.imageFavourite);
        // With no favourite saved, the click shows this message instead of opening a screen.
        assertTrue(idleUntil(() -> texts(main).contains("You have no favourite skins yet."), 2000));

        HashMap<String, String> favourites = new HashMap<>();
        favourites.put("5", "5");
        prefs().saveFavourites(favourites);
        // Offline, the favourites and the skins clicks must both show the message. The null from
        // startedBy after 200 ms proves that neither click started an activity.
        setOnline(false);
        click(main, R.id.imageFavourite);
        click(main, R.id.imageSkins);
        assertTrue(idleUntil(() -> texts(main).contains("No internet connection."), 2000));
        assertNull(startedBy(main, 200));

        setOnline(true);
        click(main, R.id.imageFavourite);
        assertEquals(FavouriteSkinsAct.class.getName(), startedBy(main, 1000).getComponent().getClassName());
    }

    @Test
    public void favouritesGoThroughTheInterstitialInAdModeN() {
        // Adding sprtyp N to the server's handle before startUp makes N the stored ad mode.
        handle().addProperty("sprtyp", "N");
        startUp();
        MainAct main = open(MainAct.class);
        HashMap<String, String> favourites = new HashMap<>();
        favourites.put("5", "5");
        prefs().saveFavourites(favourites);
        main.findViewById(R.id.imageFavourite).performClick();
        assertTrue(main.progressDialog.isShowing());
        // pendingAction 1 holds the favourites opening until the interstitial step ends. The
        // activity starts only after that, by which time the progress dialog has closed.
        assertEquals(1, main.pendingAction);
        assertEquals(FavouriteSkinsAct.class.getName(), startedBy(main, 1000).getComponent().getClassName());
        assertTrue(!main.progressDialog.isShowing());

        // From 800 interstitials on, none is tried and favourites open at once.
        prefs().prefs.edit().putLong("SprCount", 800).commit();
        main.findViewById(R.id.imageFavourite).performClick();
        assertTrue(!main.progressDialog.isShowing());
        // No waiting is needed here, because the start happens within the click itself.
        assertEquals(FavouriteSkinsAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
