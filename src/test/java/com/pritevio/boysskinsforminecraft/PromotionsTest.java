/*
 * Robolectric tests for the promotion screen AppPromotionAct, which loads from the local skin
 * server. They cover the list of promoted apps, the banner pager that slides on its own, the back
 * button, a failed load and the offline case. Slides run on slideTimer. Destroying the screen must
 * cancel that timer, and java.util.Timer throws IllegalStateException when a task is scheduled on
 * it after cancel.
 */
package com.pritevio.boysskinsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.notify.support.AppCore;

import com.pritevio.boysskinsforminecraft.act.AppPromotionAct;
import com.pritevio.boysskinsforminecraft.act.MainAct;

import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The promotions. */
public class PromotionsTest extends ScreenTestBase {

    @Test
    public void namedEntriesListAndBannersSlideAndATapOpensTheStore() {
        startUp();
        MainAct main = open(MainAct.class);
        click(main, R.id.adLinear);
        AppPromotionAct promo = next(main, AppPromotionAct.class);
        RecyclerView list = promo.findViewById(R.id.recycler_view);
        // The wait needs only more than one laid-out child, while the adapter holds 3 entries;
        // card 1 is the second entry.
        assertTrue(idleUntil(() -> list.getChildCount() > 1, 5000));
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(promo.findViewById(R.id.progressBarSmall).isShown());
        View card = list.getChildAt(1);
        assertEquals("More skins to try on.", ((TextView) card.findViewById(R.id.textDescription)).getText().toString());
        assertEquals("4", ((TextView) card.findViewById(R.id.textStar)).getText().toString());
        ImageView logo = card.findViewById(R.id.thumbnail);
        assertTrue(idleUntil(() -> logo.getDrawable() != null, 5000));
        // A tap on a card opens its store page through a market link.
        card.performClick();
        assertEquals("market://details?id=com.example.stub.skinpack", startedBy(promo, 1000).getDataString());

        ViewPager pager = promo.findViewById(R.id.viewPager);
        assertTrue(promo.findViewById(R.id.linearPager).isShown());
        assertEquals(2, pager.getAdapter().getCount());
        // slideIndex reaching 1 within 3 s shows that the timer advanced the pager once without a
        // swipe.
        assertTrue(idleUntil(() -> promo.slideIndex == 1, 3000));
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertTrue(idleUntil(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null, 5000));
        page.performClick();
        assertEquals("market://details?id=com.example.stub.bannerone", startedBy(promo, 1000).getDataString());

        // Back marks the shared AppCore session as paused and finishes the screen.
        promo.onBackPressed();
        assertTrue(AppCore.currentSession.paused);
        assertTrue(promo.isFinishing());
    }

    @Test
    public void leavingStopsTheBannerSlides() {
        // The screen is built directly through a controller, without the start-up check, so the
        // test can call destroy() on it.
        ActivityController<AppPromotionAct> screen = Robolectric.buildActivity(AppPromotionAct.class).setup();
        AppPromotionAct promo = screen.get();
        assertTrue(idleUntil(() -> promo.slideIndex == 1, 3000));
        screen.destroy();
        assertThrows(IllegalStateException.class, () -> promo.slideTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    @Test
    public void failedLoadHidesTheSpinnerAndOfflineShowsASnackbar() {
        // With the server stopped, the load fails: the spinner disappears and the content stays
        // hidden.
        server.stop();
        AppPromotionAct promo = open(AppPromotionAct.class);
        assertTrue(idleUntil(() -> !promo.loadingBar.isShown(), 5000));
        assertFalse(promo.contentContainer.isShown());

        // Offline, a newly opened screen shows the no-internet text in a snackbar.
        setOnline(false);
        AppPromotionAct offline = open(AppPromotionAct.class);
        assertTrue(idleUntil(() -> texts(offline).contains("No internet connection."), 2000));
    }
}
