package com.mivoro.widgets;

import android.opengl.GLES20;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.SceneLoader;

import java.util.Random;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * A burst of COUNT points placed at the trigger point. Over DURATION ms of frame time they fly
 * outward up to their own speed times SPREAD and fade; then the burst hides itself.
 */
public class ExplosionWidget extends BaseWidgetInterface {
	public SceneLoader mParent = null;
	public Object3DData mPoints = null;
	public float[] mCLR = { 1.0f, 0.6f, 0.2f, 1.0f };
	// one direction times speed per point
	public float[] mDirs = null;
	public boolean mActive = false;
	public boolean mHeld = false;
	public long mElapsed = 0;
	public long mLastTime = 0;

	public static final int COUNT = 120;
	public static final float DURATION = 1500.0f;
	public static final float SPREAD = 2.0f;

	public ExplosionWidget(SceneLoader parent) {
		mParent = parent;
		m_vertexBuffer = makeFloatBuffer(new float[COUNT * 3]);
		mPoints = new Object3DData(m_vertexBuffer);
		mPoints.setDrawMode(GLES20.GL_POINTS);
		mPoints.setFaces(new WavefrontLoader.Faces(0));
		mPoints.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		mPoints.setPointSize(Utils.getLineWidth(mParent.getActivity(), 6));
		mPoints.setClickable(false);
		mPoints.setVisible(false);
		mParent.addObject(mPoints);
	}

	// PUBLIC

	public void trigger(float x, float y, float z) {
		Random r = new Random();
		float[] dirs = new float[COUNT * 3];
		for (int i = 0; i < dirs.length; i += 3) {
			// a random direction on the unit sphere, at 0.3 to 1.0 of full speed
			double theta = r.nextDouble() * 2 * Math.PI;
			double u = r.nextDouble() * 2 - 1;
			double sp = 0.3 + 0.7 * r.nextDouble();
			double rr = Math.sqrt(1 - u * u);
			dirs[i] = (float) (rr * Math.cos(theta) * sp);
			dirs[i + 1] = (float) (rr * Math.sin(theta) * sp);
			dirs[i + 2] = (float) (u * sp);
		}
		mDirs = dirs;
		mElapsed = 0;
		mLastTime = 0;
		mPoints.setGlobalPosition(x, y, z);
		mPoints.setVertexArrayBuffer(makeFloatBuffer(new float[COUNT * 3]));
		mPoints.setColor(mCLR[0], mCLR[1], mCLR[2], 1.0f);
		mPoints.setVisible(true);
		mActive = true;
		Utils.playSound(mParent.getActivity(), R.raw.robot, 80);
	}

	public void applySettings(int theme, boolean glow) {
		float[] rgba = Utils.toFloatColor(theme);
		System.arraycopy(rgba, 0, mCLR, 0, 3);
	}

	public void processRotate(float xDelta, float yDelta) {
		rotate(mPoints, xDelta, yDelta);
	}

	public void onPause() {
		mHeld = true;
	}

	/**
	 * The time spent paused does not count: the next frame only takes the time.
	 */
	public void onResume() {
		mHeld = false;
		mLastTime = 0;
	}

	public void onDestroy() {
		mActive = false;
		mPoints.setVisible(false);
		mDirs = null;
		m_vertexBuffer = null;
	}

	@Override
	public void onPreDrawFrame(long currTime) {
		if (!mActive || mHeld) {
			return;
		}
		if (mLastTime != 0) {
			mElapsed += currTime - mLastTime;
		}
		mLastTime = currTime;
		float f = mElapsed / DURATION;
		if (f >= 1.0f) {
			mActive = false;
			mPoints.setVisible(false);
			return;
		}
		float[] v = new float[COUNT * 3];
		for (int i = 0; i < v.length; i++) {
			v[i] = mDirs[i] * f * SPREAD;
		}
		m_vertexBuffer = makeFloatBuffer(v);
		mPoints.setVertexArrayBuffer(m_vertexBuffer);
		mPoints.setColor(mCLR[0], mCLR[1], mCLR[2], 1.0f - f);
	}
}
