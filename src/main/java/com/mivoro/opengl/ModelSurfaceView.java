package com.mivoro.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/**
 * An OpenGL ES 2.0 view that draws its scene with a ModelRenderer. One finger dragging rotates
 * the scene, two move it; a tap calls the listener of the object under it, and a long press
 * performs the view's long click.
 */
public class ModelSurfaceView extends GLSurfaceView {
	public ModelRenderer mRenderer;
	public SceneLoader mScene = null;
	public GestureDetector mGestures;
	public float mLastX;
	public float mLastY;
	public int mLastCount = 0;

	public ModelSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		// Widgets keep their GL programs and textures for the life of the view.
		setPreserveEGLContextOnPause(true);
		mRenderer = new ModelRenderer(this);
		// This starts the GL thread. Under Robolectric no surface is ever made, so the thread only
		// waits (answering pause and resume, ending when the view is detached), and tests call
		// the renderer themselves.
		setRenderer(mRenderer);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				pick(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public ModelRenderer getModelRenderer() {
		return mRenderer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestures.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = 0, y = 0;
		// Several fingers move as their centre does.
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// A finger going down or up moves the centre without a drag.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastCount && mScene != null) {
			if (count == 1) {
				mScene.processRotate(x - mLastX, y - mLastY);
			} else {
				mScene.processMove(x - mLastX, y - mLastY);
			}
		}
		mLastX = x;
		mLastY = y;
		mLastCount = count;
		return true;
	}

	/**
	 * Turns the pixel x, y into a point on the scene's z=0 plane and calls the listener of the
	 * first visible, clickable object whose placed vertices bound it.
	 */
	public void pick(float x, float y) {
		int w = mRenderer.getWidth();
		int h = mRenderer.getHeight();
		if (mScene == null || w == 0 || h == 0) {
			return;
		}
		float[] vp = new float[16];
		float[] inv = new float[16];
		Matrix.multiplyMM(vp, 0, mRenderer.getModelProjectionMatrix(), 0, mRenderer.getModelViewMatrix(), 0);
		Matrix.invertM(inv, 0, vp, 0);
		float nx = 2 * x / w - 1;
		float ny = 1 - 2 * y / h;
		float[] near = new float[4];
		float[] far = new float[4];
		Matrix.multiplyMV(near, 0, inv, 0, new float[] { nx, ny, -1, 1 }, 0);
		Matrix.multiplyMV(far, 0, inv, 0, new float[] { nx, ny, 1, 1 }, 0);
		for (int i = 0; i < 3; i++) {
			near[i] /= near[3];
			far[i] /= far[3];
		}
		float t = near[2] / (near[2] - far[2]);
		float[] point = { near[0] + t * (far[0] - near[0]), near[1] + t * (far[1] - near[1]), 0 };

		for (Object3DData obj : mScene.getObjects()) {
			if (obj.isVisible() && obj.isClickable() && obj.getOnClickListener() != null && bounds(obj, point)) {
				obj.getOnClickListener().onClickListener(obj, point);
				return;
			}
		}
	}

	public static boolean bounds(Object3DData obj, float[] point) {
		FloatBuffer b = obj.getVertexArrayBuffer();
		float[] pos = obj.getGlobalPosition();
		float[] scale = obj.getScale();
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i + 1 < b.limit(); i += 3) {
			float vx = b.get(i) * scale[0] + pos[0];
			float vy = b.get(i + 1) * scale[1] + pos[1];
			minX = Math.min(minX, vx);
			maxX = Math.max(maxX, vx);
			minY = Math.min(minY, vy);
			maxY = Math.max(maxY, vy);
		}
		return point[0] >= minX && point[0] <= maxX && point[1] >= minY && point[1] <= maxY;
	}
}
