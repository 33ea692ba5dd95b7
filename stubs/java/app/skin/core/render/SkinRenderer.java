// Plain stand-in for the app's 3D skin renderer. The real GL renderer is not rebuilt: this one only
// keeps the skin bitmap and the model's turn, clears the frame and takes up a changed skin as a
// texture. It draws no model.
package app.skin.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkinRenderer implements GLSurfaceView.Renderer {

    /** The model's state: only the shoulder flag and the turn that drags give it. */
    public static class Model {
        public boolean linkShoulders;
        public float angleX;
        public float angleY;

        public void rotate(float dx, float dy) {
            angleX += dx;
            angleY += dy;
        }
    }

    public Bitmap skinBitmap;
    public boolean skinChanged;
    public final Model model = new Model();

    private int textureId;

    public SkinRenderer(Context context, int skinResId, boolean useDefaultSkin) {
        this.skinBitmap = BitmapFactory.decodeResource(context.getResources(), skinResId);
        // The raw skin is taken up as the texture on the first frame, unless another is handed first.
        this.skinChanged = skinBitmap != null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // A new GL context has no textures: the current skin is taken up again on the next frame.
        textureId = 0;
        if (skinBitmap != null) {
            skinChanged = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (skinChanged && skinBitmap != null) {
            if (textureId == 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, skinBitmap, 0);
            skinChanged = false;
        }
    }
}
