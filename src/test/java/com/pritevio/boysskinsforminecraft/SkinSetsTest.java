/*
 * Robolectric tests for the skin set list ListSkins. Rows show a set number and up to four heads.
 * Tapping a row stores that set's ids in SkinId and opens SkinsAct. Sets count down from the
 * newest skin, and in ad mode N every limit-th tap tries an interstitial first. Because heads load
 * asynchronously, a recycled row must not receive the heads of the set it showed before.
 */
package com.pritevio.boysskinsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevio.boysskinsforminecraft.act.ListSkins;
import com.pritevio.boysskinsforminecraft.act.MainAct;
import com.pritevio.boysskinsforminecraft.act.SkinsAct;

import java.util.Arrays;

import org.junit.Test;

/** The skin set list. */
public class SkinSetsTest extends ScreenTestBase {

    @Test
    public void setsShowTheirHeadsAndATapOpensTheSkins() {
        startUp();
        MainAct main = open(MainAct.class);
        click(main, R.id.imageSkins);
        ListSkins list = next(main, ListSkins.class);
        GridView grid = list.findViewById(R.id.gridView);
        // The start-up check stores 6 skins in sets of 4, which gives two rows.
        assertTrue(idleUntil(() -> grid.getChildCount() == 2, 2000));
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals("SET 1", ((TextView) first.findViewById(R.id.textSetNo)).getText().toString());
        assertEquals("SET 2", ((TextView) second.findViewById(R.id.textSetNo)).getText().toString());
        // Set 2 holds only ids 2 and 1, so its third head slot is hidden.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.image3).getVisibility());
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}) {
            ImageView head = first.findViewById(id);
            // Each head is drawn 256 px wide, and its corner pixel must be fully opaque.
            assertTrue(idleUntil(() -> head.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 256, 5000));
            assertEquals(255, Color.alpha(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 0)));
        }

        grid.performItemClick(first, 0, 0);
        // SkinId lists the set's ids newest first, each followed by a comma.
        assertEquals("6,5,4,3,", prefs().prefs.getString("SkinId", ""));
        assertEquals(SkinsAct.class.getName(), startedBy(list, 1000).getComponent().getClassName());
        list.findViewById(R.id.exitIm).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aRecycledRowTakesNoHeadsOfTheSetItShowedBefore() {
        startUp();
        ListSkins list = open(ListSkins.class);
        // a new cache version, so every head below is still on its way
        prefs().prefs.edit().putLong("UpdateCatch", 99).commit();
        GridView grid = list.findViewById(R.id.gridView);
        // The row is bound to set 0 and then reused for set 1 while set 0's heads are still
        // loading. Set 1 has no fourth skin, so once a fresh set-0 row has received its fourth
        // head, the reused row must not have received one.
        View row = list.skinAdapter.getView(0, null, grid);
        list.skinAdapter.getView(1, row, grid);
        ImageView fourth = list.skinAdapter.getView(0, null, grid).findViewById(R.id.image4);
        assertTrue(idleUntil(() -> fourth.getDrawable() instanceof BitmapDrawable, 5000));
        assertFalse(((ImageView) row.findViewById(R.id.image4)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void setsCountDownFromTheNewestAndTheLastOneIsShort() {
        startUp();
        // 23 skins in sets of 10 give ceil(23 / 10) = 3 pages: 23 down to 14, 13 down to 4, and a
        // short last page of 3, 2, 1.
        prefs().prefs.edit().putLong("TotalSkins", 23).putLong("SetCount", 10).commit();
        ListSkins list = open(ListSkins.class);
        assertEquals(3, ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(Arrays.asList(23L, 22L, 21L, 20L, 19L, 18L, 17L, 16L, 15L, 14L), list.pages.get(0));
        assertEquals(Arrays.asList(3L, 2L, 1L), list.pages.get(2));
    }

    @Test
    public void everyLimitThTapTriesTheInterstitialAndOfflineTapsOpenNothing() {
        handle().addProperty("sprtyp", "N");
        startUp();
        ListSkins list = open(ListSkins.class);
        GridView grid = list.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getChildCount() == 2, 2000));
        for (int tap = 1; tap <= 3; tap++) {
            // With the stored limit of 3, taps 1 and 2 open SkinsAct at once, while tap 3 first
            // shows the progress dialog. Afterwards the app's counter reads 1.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertEquals(tap == 3, list.progressDialog.isShowing());
            assertEquals(SkinsAct.class.getName(), startedBy(list, 1000).getComponent().getClassName());
            assertFalse(list.progressDialog.isShowing());
        }
        // The second row is set 2, whose ids are 2 and 1.
        assertEquals("2,1,", prefs().prefs.getString("SkinId", ""));
        assertEquals(1, app.getCounter());

        setOnline(false);
        // Offline, a tap shows the message and starts nothing within 200 ms.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(idleUntil(() -> texts(list).contains("No internet connection."), 2000));
        assertNull(startedBy(list, 200));
    }
}
