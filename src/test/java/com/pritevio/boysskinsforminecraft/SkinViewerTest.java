/*
 * Robolectric tests for the skin viewer SkinsAct. viewer() runs the start-up check, stores a
 * comma-ended id list in SkinId and waits for the 2D preview. The tests cover paging with the
 * count text, new badge and arrows, an id that fails to load, the favourite heart, the storage
 * actions behind the storage permission, recreation and ad mode N. assertThreed is also used by
 * FavouritesTest, and grant passes a permission result straight to the activity.
 */
package com.pritevio.boysskinsforminecraft;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.pritevio.boysskinsforminecraft.act.SkinsAct;
import com.pritevio.boysskinsforminecraft.act.ThreedSkinAct;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SkinViewerTest extends ScreenTestBase {

    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The controller is returned, not the activity, so a test can recreate the screen.
     */
    ActivityController<SkinsAct> viewer(String ids) {
        startUp();
        prefs().prefs.edit().putString("SkinId", ids).commit();
        ActivityController<SkinsAct> viewer = Robolectric.buildActivity(SkinsAct.class).setup();
        awaitPreview(viewer.get());
        return viewer;
    }

    /**
     * fromClick names the action that opened ThreedSkinAct; in these tests it is threed, save,
     * share or export.
     */
    static void assertThreed(Activity from, String fromClick) {
        Intent intent = startedBy(from, 5000);
        assertNotNull("nothing started", intent);
        assertEquals(ThreedSkinAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(fromClick, intent.getStringExtra("fromClick"));
    }

    static void grant(Activity act, int code, int result) {
        // The result is given for the one storage permission, and the looper then idles once so
        // the result's work runs.
        act.onRequestPermissionsResult(code, STORAGE, new int[]{result});
        idleUntil(() -> true, 0);
    }

    @Test
    public void setOpensOnItsNewestSkinAndThreedFollows() {
        SkinsAct act = viewer("6,5,4,3,").get();
        // The viewer opens on id 6, the newest in the set, so the count shows 1.
        assertEquals("1", act.countText.getText().toString());
        click(act, R.id.imageZoom);
        assertThreed(act, "threed");
    }

    @Test
    public void countBadgeArrowsAndPreviewFollowTheSet() {
        // With LastCount 4, the new badge shows at positions 0 and 1 (ids 6 and 5) and is hidden
        // for ids 4 and 3.
        prefs().prefs.edit().putLong("LastCount", 4).commit();
        SkinsAct act = viewer("6,5,4,3,").get();
        // The left arrow does nothing at position 0, so the loop starts its checks at position 0.
        click(act, R.id.imageLeft);
        Drawable shown = null;
        // ids 6 slim, 5 classic, 4 legacy 64x32, 3 slim
        for (int i = 0; i < 4; i++) {
            if (i > 0) click(act, R.id.imageRight);
            awaitPreview(act);
            assertEquals(i, act.position);
            assertEquals(String.valueOf(i + 1), act.countText.getText().toString());
            assertEquals(i < 2 ? VISIBLE : GONE, act.newBadge.getVisibility());
            assertEquals(i == 0 ? GONE : VISIBLE, act.leftArrow.getVisibility());
            assertEquals(i == 3 ? GONE : VISIBLE, act.rightArrow.getVisibility());
            // Every skin, including the 64x32 legacy one, ends up as a bitmap 64 px high.
            assertEquals(64, act.skinBitmap.getHeight());
            // The old drawable is read before the assignment, so each page must show a new
            // drawable object.
            assertNotSame(shown, shown = act.view2dView.getDrawable());
        }
        // A right click at the last position keeps the viewer at position 3.
        click(act, R.id.imageRight);
        assertEquals(3, act.position);
        assertEquals(VISIBLE, act.view2dView.getVisibility());
    }

    @Test
    public void aSkinThatFailsToLoadLeavesNoneToAct() {
        // Id 99 fails to load. After moving to it, zoom shows an error text and starts nothing.
        SkinsAct act = viewer("6,99,").get();
        click(act, R.id.imageRight);
        assertTrue(idleUntil(() -> !act.progressBar.isShown(), 5000));
        click(act, R.id.imageZoom);
        assertTrue(texts(act).contains("Something went wrong"));
        assertNull(startedBy(act, 200));
    }

    @Test
    public void heartIsKeptForLaterViewers() {
        SkinsAct act = viewer("6,5,").get();
        click(act, R.id.imageHeart);
        assertEquals(VISIBLE, act.heartRedIcon.getVisibility());
        // The heart state is stored, so a new SkinsAct shows the red heart. Clicking the red heart
        // clears it for later viewers and leaves no favourites.
        SkinsAct again = open(SkinsAct.class);
        assertEquals(VISIBLE, again.heartRedIcon.getVisibility());
        assertEquals(INVISIBLE, again.heartIcon.getVisibility());
        click(again, R.id.imageHeartRed);
        assertEquals(VISIBLE, open(SkinsAct.class).heartIcon.getVisibility());
        assertTrue(prefs().getFavourites().isEmpty());
    }

    @Test
    public void storageActionsAskForPermissionThenRunAndOpenThreed() {
        SkinsAct act = viewer("5,").get();
        // The request codes are 99 for download, 66 for share and 77 for export. Only the download
        // request gets an answer in this loop, and that answer is a denial.
        int[][] taps = {{R.id.imageDownload, 99}, {R.id.imageShare, 66}, {R.id.imageExport, 77}};
        for (int[] tap : taps) {
            click(act, tap[0]);
            assertEquals(tap[1], shadowOf(act).getLastRequestedPermission().requestCode);
            if (tap[1] != 99) continue;
            grant(act, 99, PackageManager.PERMISSION_DENIED);
            assertTrue(texts(act).contains("Permission denied."));
        }
        // After the three taps, exactly one permission-request activity is queued.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(act).getNextStartedActivity().getAction());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Once the permission is granted in the shadow app, the download writes one 64-px-wide PNG
        // under Skins and then opens the 3D screen with save.
        shadowOf(app).grantPermissions(STORAGE);
        File root = Environment.getExternalStorageDirectory();
        grant(act, 99, PackageManager.PERMISSION_GRANTED);
        File[] saved = new File(root, "Skins").listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertThreed(act, "save");

        // Share starts a chooser whose stream is a content URI from the app's FileProvider
        // authority. The 3D screen opens only after the chooser returns RESULT_OK.
        grant(act, 66, PackageManager.PERMISSION_GRANTED);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.pritevio.boysskinsforminecraft.fileprovider", stream.getAuthority());
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);
        assertThreed(act, "share");

        // Export writes a non-empty custom.png under games/com.mojang/minecraftpe, then opens the
        // 3D screen with export.
        grant(act, 77, PackageManager.PERMISSION_GRANTED);
        assertTrue(new File(root, "games/com.mojang/minecraftpe/custom.png").length() > 0);
        assertThreed(act, "export");
    }

    @Test
    public void positionSurvivesRecreation() {
        // Two right clicks reach position 2, and after recreate the position, the count 3 and the
        // left arrow must all be kept.
        ActivityController<SkinsAct> viewer = viewer("6,5,4,3,");
        click(viewer.get(), R.id.imageRight);
        click(viewer.get(), R.id.imageRight);
        viewer.recreate();
        SkinsAct act = viewer.get();
        assertEquals(2, act.position);
        assertEquals("3", act.countText.getText().toString());
        assertEquals(VISIBLE, act.leftArrow.getVisibility());
        awaitPreview(act);
    }

    @Test
    public void adModeNRunsTheActionAfterTheInterstitial() {
        handle().addProperty("sprtyp", "N");
        SkinsAct act = viewer("6,5,").get();
        // Setting the counter to the limit makes the next action try the interstitial. The 3D
        // screen starts only once the dialog has gone, and the counter then reads 1.
        app.setCounter(app.getLimit());
        act.findViewById(R.id.imageZoom).performClick();
        assertTrue(act.progressDialog.isShowing());
        assertNull(shadowOf(act).peekNextStartedActivity());
        assertThreed(act, "threed");
        assertFalse(act.progressDialog.isShowing());
        assertEquals(1, app.getCounter());
    }
}
