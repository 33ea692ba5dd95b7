package app.skin.model.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.notify.support.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinImagingTest {
    private static final int BASE = Color.GRAY;
    private static final int PAINT = Color.RED;
    // Head sprite height (72 * 1.125) above each 9x scaled sheet.
    private static final int SHEET_TOP = 81;

    private Bitmap front, back;

    /** A skin whose base layer (head, body, arms, legs; left limbs on 64x64) is opaque grey. */
    private static Bitmap skin(int height, int armEnd) {
        Bitmap skin = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        fill(skin, 0, 0, 32, 16);
        fill(skin, 0, 16, armEnd, 32);
        if (height == 64)
            fill(skin, 16, 48, 48, 64);
        return skin;
    }

    private static void fill(Bitmap skin, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                skin.setPixel(x, y, BASE);
    }

    /** The 2D preview as SkinsAct.showBitmap builds it; keeps the two sheets for the checks. */
    private void preview(Bitmap skin) {
        Bitmap input = NotificationUtils.isSmall(skin) ? NotificationUtils.composeAvatar(skin) : skin;
        front = NotificationUtils.buildAltSheet(input);
        back = NotificationUtils.buildSheetFromHead(input);
        Bitmap joined = NotificationUtils.joinSideBySide(front, back);
        assertEquals(front.getWidth() + back.getWidth() + 20, joined.getWidth());
    }

    /** The colour at sheet pixel (x, y), read from the middle of its 9x9 block. */
    private static int at(Bitmap sheet, int x, int y) {
        return sheet.getPixel(x * 9 + 4, SHEET_TOP + y * 9 + 4);
    }

    @Test
    public void legacySkinGetsItsLeftArmFromTheRightArm() {
        Bitmap legacy = skin(32, 56);
        legacy.setPixel(44, 25, PAINT); // right arm front, column 0, row 5
        assertTrue(NotificationUtils.isSmall(legacy));
        assertTrue(NotificationUtils.hasMarker(legacy));

        preview(legacy);

        assertEquals(SHEET_TOP + 24 * 9, front.getHeight());
        assertEquals(PAINT, at(front, 0, 5));  // right arm, viewer's left
        assertEquals(PAINT, at(front, 12, 5)); // copied left arm, viewer's right
        assertEquals(BASE, at(front, 4, 5));   // body
    }

    @Test
    public void classicSkinPartsLandOnTheirSlots() {
        Bitmap classic = skin(64, 56);
        classic.setPixel(4, 52, PAINT);  // left pants front, over the left leg
        classic.setPixel(32, 40, PAINT); // jacket back, row 4
        classic.setPixel(52, 22, PAINT); // right arm back, column 0
        assertFalse(NotificationUtils.isSmall(classic));
        assertTrue(NotificationUtils.hasMarker(classic));

        preview(classic);

        assertEquals(PAINT, at(front, 8, 12)); // left leg slot of the front sheet
        assertEquals(BASE, at(front, 4, 12));  // right leg untouched
        assertEquals(PAINT, at(back, 4, 4));   // jacket over the body of the back sheet
        assertEquals(PAINT, at(back, 12, 2));  // right arm on the viewer's right from behind
    }

    @Test
    public void slimSkinUsesThreePixelArms() {
        Bitmap slim = skin(64, 54);
        slim.setPixel(46, 25, PAINT); // last column of the slim right arm front
        assertFalse(NotificationUtils.hasMarker(slim));

        preview(slim);

        // The parts sheet shifts every piece 1 px right; the right arm ends at column 14.
        assertEquals(PAINT, at(front, 14, 5));
        assertEquals(Color.TRANSPARENT, at(front, 15, 5));

        // A second-layer pixel at (53, 47) marks a 64x64 skin as classic all the same.
        slim.setPixel(53, 47, PAINT);
        assertTrue(NotificationUtils.hasMarker(slim));
    }
}
