/*
 * Robolectric tests of the 3D skin viewer. They check which bitmap its renderer receives, which
 * message each launch reason shows and how touch drags move the model's angles. The tests read the
 * GL view's renderer fields rather than anything drawn. Navigation helpers and the app come from
 * ScreenTestBase.
 */
package com.pritevio.boysskinsforminecraft;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import app.skin.SkinShareAct;
import app.skin.core.render.SkinRenderer;

import com.pritevio.boysskinsforminecraft.act.SkinsAct;
import com.pritevio.boysskinsforminecraft.act.ThreedSkinAct;
import com.pritevio.boysskinsforminecraft.render.SkinGLSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class ThreedTest extends ScreenTestBase {

    /**
     * Builds the viewer straight from an intent, skipping the list: the skin file (path relative
     * to the working directory) goes under threedSkinIntent, and fromClick picks the launch reason
     * the screen reacts to.
     */
    ThreedSkinAct threed(String fromClick) {
        Intent intent = new Intent(app, ThreedSkinAct.class).putExtra("threedSkinIntent",
                SkinShareAct.encodeToBase64(BitmapFactory.decodeFile("stubs/server/data/skins/6.png")))
                .putExtra("fromClick", fromClick);
        return Robolectric.buildActivity(ThreedSkinAct.class, intent).setup().get();
    }

    static SkinGLSurfaceView glView(ThreedSkinAct act) {
        return act.findViewById(R.id.characterSk);
    }

    @Test
    public void viewerSkinGoesToTheRendererAndExitLeaves() {
        startUp();
        prefs().prefs.edit().putString("SkinId", "5,").commit();
        SkinsAct skins = open(SkinsAct.class);
        awaitPreview(skins);
        click(skins, R.id.imageZoom);
        ThreedSkinAct act = next(skins, ThreedSkinAct.class);
        // Passes only if the preview's bitmap reached the renderer pixel-equal and is still marked
        // to be taken up as a texture.
        SkinRenderer renderer = glView(act).renderer;
        assertTrue(renderer.skinChanged);
        assertTrue(renderer.skinBitmap.sameAs(skins.skinBitmap));
        click(act, R.id.exitIm);
        assertTrue(act.isFinishing());
    }

    @Test
    public void eachActionShowsItsMessageAndAnUnknownOneNone() {
        // Parallel arrays: messages[i] is the text expected for fromClick actions[i], so a new
        // case needs an entry in both at the same index.
        String[] actions = {"threed", "save", "share", "export"};
        int[] messages = {R.string.threed, R.string.skin_saved_to_gallery, R.string.shared_skin,
                R.string.open_minecraft_pocket_edition_game_go_to_skin_section};
        for (int i = 0; i < actions.length; i++) {
            ThreedSkinAct act = threed(actions[i]);
            assertEquals(View.VISIBLE, act.messageView.getVisibility());
            assertEquals(act.getString(messages[i]), act.messageView.getText().toString());
        }
        // A fromClick outside the four must hide the message view, not show it empty.
        assertEquals(View.GONE, threed("other").messageView.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dragTurnsTheModelByPixelsOverDensity() {
        // xhdpi gives density 2, so each dragged pixel turns the model by 0.5.
        SkinGLSurfaceView view = glView(threed("threed"));
        SkinRenderer.Model model = view.renderer.model;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, ACTION_MOVE, 40, 80, 0));
        // From (10, 20) to (40, 80) is 30 and 60 pixels; over density 2 that gives 15 and 30.
        assertEquals(15f, model.angleX, 1e-3);
        assertEquals(30f, model.angleY, 1e-3);
        // A new ACTION_DOWN resets the drag origin: from (100, 100) the move to (90, 100) is -10
        // pixels, so angleX drops by 5 to 10 and angleY stays 30.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, ACTION_MOVE, 90, 100, 0));
        assertEquals(10f, model.angleX, 1e-3);
        assertEquals(30f, model.angleY, 1e-3);
    }
}
