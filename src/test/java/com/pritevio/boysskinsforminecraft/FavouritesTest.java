/*
 * Robolectric screen tests for the favourites screen. Each test calls favourites(), which runs
 * startUp() first so the server's handle is stored, then saves the given ids through
 * SkinPreferences and opens FavouriteSkinsAct. The tests check the order of the ids, the count
 * text, the preview and the removal flow. answerRemoveDialog() drives the confirm dialog that the
 * red heart opens.
 */
package com.pritevio.boysskinsforminecraft;

import static android.view.View.GONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritevio.boysskinsforminecraft.act.FavouriteSkinsAct;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavouritesTest extends ScreenTestBase {

    FavouriteSkinsAct favourites(String... ids) {
        startUp();
        HashMap<String, String> saved = new HashMap<>();
        // Each id is both key and value, so favourites("9", "2") stores {9=9, 2=2}, and a repeated
        // id collapses into one entry.
        for (String id : ids) saved.put(id, id);
        prefs().saveFavourites(saved);
        return open(FavouriteSkinsAct.class);
    }

    void answerRemoveDialog(FavouriteSkinsAct act, int button) {
        click(act, R.id.imageHeartRed);
        // The latest dialog Robolectric recorded is taken, so the red-heart click must have opened
        // it. The zero-millisecond idleUntil still idles the main looper for 10 ms, so the
        // removal's posted work runs.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idleUntil(() -> true, 0);
    }

    @Test
    public void savedFavouriteShowsAndOpensThreed() {
        FavouriteSkinsAct act = favourites("4");
        awaitPreview(act);
        assertEquals("3", act.countText.getText().toString());
        click(act, R.id.imageZoom);
        SkinViewerTest.assertThreed(act, "threed");
    }

    @Test
    public void newestFirstByNumber() {
        // The ids are ordered as numbers, not strings. A descending string sort would give 9, 2,
        // 10; the screen gives 10, 9, 2.
        handle().addProperty("totalskins", 12);
        FavouriteSkinsAct act = favourites("9", "2", "10");
        assertEquals(Arrays.asList("10", "9", "2"), act.skinIds);
        assertEquals("3", act.countText.getText().toString());
    }

    @Test
    public void redHeartAsksThenRemovesAndTheLastClosesTheScreen() {
        FavouriteSkinsAct act = favourites("5", "6");
        awaitPreview(act);
        click(act, R.id.imageRight);
        awaitPreview(act);
        // Cancel leaves both stored favourites in place.
        answerRemoveDialog(act, R.id.cancel);
        assertEquals(2, prefs().getFavourites().size());

        // The order is 6 then 5, and the right arrow moved to 5. Removing it leaves [6] at
        // position 0 with both arrows hidden.
        answerRemoveDialog(act, R.id.remove);
        assertEquals(Arrays.asList("6"), act.skinIds);
        assertEquals(0, act.position);
        assertEquals("1", act.countText.getText().toString());
        assertEquals(GONE, act.leftButton.getVisibility());
        assertEquals(GONE, act.rightButton.getVisibility());
        awaitPreview(act);
        assertFalse(act.isFinishing());

        // Removing the last favourite empties the stored map and finishes the screen.
        answerRemoveDialog(act, R.id.remove);
        assertTrue(act.isFinishing());
        assertTrue(prefs().getFavourites().isEmpty());
    }
}
