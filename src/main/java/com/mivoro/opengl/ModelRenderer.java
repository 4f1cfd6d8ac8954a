package com.mivoro.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.andresoviedo.android_3d_model_engine.drawer.Object3DImpl;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/**
 * Draws the view's scene: the scene's own onPreDrawFrame first, then each visible object with
 * one flat colour program, through a perspective projection and the scene camera's view.
 */
public class ModelRenderer implements GLSurfaceView.Renderer {

	public interface SurfaceListener {
		void onSurfaceCreated();
		void onSurfaceChanged(int w, int h);
	}

	public static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;\n" +
			"uniform float u_PointSize;\n" +
			"attribute vec4 a_Position;\n" +
			"void main() {\n" +
			"  gl_PointSize = u_PointSize;\n" +
			"  gl_Position = u_MVPMatrix * a_Position;\n" +
			"}";

	public static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform vec4 u_Color;\n" +
			"void main() {\n" +
			"  gl_FragColor = u_Color;\n" +
			"}";

	public static final float NEAR = 1.0f;
	public static final float FAR = 100.0f;

	/** Counts surface creations; GL objects made for an older count belong to a lost context. */
	public static int sSurfaceCount = 0;

	public ModelSurfaceView mView;
	public SurfaceListener mListener = null;
	public Object3DImpl mDrawer = null;
	public int mWidth = 0;
	public int mHeight = 0;
	// Shortest time between frame starts, in ms; 0 leaves frames uncapped.
	public long mFrameTime = 0;
	public long mLastFrame = 0;
	public final float[] mProjectionMatrix = new float[16];
	public final float[] mViewMatrix = new float[16];

	public ModelRenderer(ModelSurfaceView view) {
		mView = view;
		Matrix.setIdentityM(mProjectionMatrix, 0);
		Matrix.setIdentityM(mViewMatrix, 0);
	}

	public void setMaxFPS(int fps) {
		mFrameTime = fps > 0 ? 1000 / fps : 0;
	}

	public void setOnSurfaceCreated(SurfaceListener listener) {
		mListener = listener;
	}

	public float[] getModelProjectionMatrix() {
		return mProjectionMatrix;
	}

	public float[] getModelViewMatrix() {
		return mViewMatrix;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		sSurfaceCount++;
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mDrawer = new Object3DImpl("basic", VERTEX_SHADER, FRAGMENT_SHADER, "a_Position");
		if (mListener != null) {
			mListener.onSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		mWidth = width;
		mHeight = height;
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, NEAR, FAR);
		if (mListener != null) {
			mListener.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		// A frame that comes early waits for its turn: returning without drawing would still swap
		// buffers and show an undrawn one.
		long wait = mLastFrame + mFrameTime - SystemClock.uptimeMillis();
		if (mLastFrame > 0 && wait > 0) {
			SystemClock.sleep(wait);
		}
		mLastFrame = SystemClock.uptimeMillis();

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		SceneLoader scene = mView.mScene;
		if (scene == null) {
			return;
		}
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, scene.getCamera().mCurrZ, 0, 0, 0, 0, 1, 0);
		scene.onPreDrawFrame(System.currentTimeMillis());
		for (Object3DData obj : scene.getObjects()) {
			if (obj.isVisible()) {
				mDrawer.draw(obj, mProjectionMatrix, mViewMatrix);
			}
		}
	}
}
