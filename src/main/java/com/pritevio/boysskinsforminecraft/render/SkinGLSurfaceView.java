/*
 * GL surface that turns touch drags into rotation of the renderer's model. setRendererWithScale
 * stores the renderer and a scale and starts rendering. onTouchEvent then divides each move's
 * pixel delta by the scale and passes it to model.rotate, with touchMode choosing how the two axes
 * are swapped and signed.
 */
package com.pritevio.boysskinsforminecraft.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.skin.core.render.SkinRenderer;

public class SkinGLSurfaceView extends GLSurfaceView {

	public int touchMode = 0;
	public float lastX = 0;
	public float lastY = 0;

	public float scale;
    public SkinRenderer renderer = null;

	public SkinGLSurfaceView(Context context){
	    super(context);
	}

	public SkinGLSurfaceView(Context context, AttributeSet attrs){
	    super(context, attrs);
	}
	
	/**
	 * Scale divides every drag delta: with density 2.0 a 100-pixel drag rotates by 50. Before this
	 * call renderer is null and moves are ignored.
	 */
	public void setRendererWithScale(SkinRenderer renderer, float scale) {
		this.renderer = renderer;
		this.scale = scale;
		super.setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(event == null)
			return super.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		if(event.getAction() == MotionEvent.ACTION_MOVE && renderer != null) {
			// each touch mode maps the drag onto the model's rotation axes differently
			switch(touchMode) {
			case 0:
				renderer.model.rotate((x - lastX) / scale, (y - lastY) / scale);
				break;
			case 1:
				renderer.model.rotate(-((y - lastY) / scale), (x - lastX) / scale);
				break;
			case 2:
				renderer.model.rotate(-((x - lastX) / scale), -((y - lastY) / scale));
				break;
			case 3:
				renderer.model.rotate((y - lastY) / scale, -((x - lastX) / scale));
				break;
			}
		}

		// Updated on every event, including the press, so the first move is measured from where
		// the finger went down.
		lastX = x;
		lastY = y;

		// Returning true claims the gesture, so later move events keep arriving.
		return true;
	}
}
