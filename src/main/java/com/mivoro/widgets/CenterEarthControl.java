package com.mivoro.widgets;

import android.hardware.SensorEvent;
import android.opengl.GLES20;

import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.utils.Utils;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * The globe at the centre: a wire sphere of parallels and meridians. It starts faded out; fadeIn
 * and fadeOut move its alpha over FADE_DURATION ms of frame time. A tap on it sets off the
 * scene's explosion at the touch point.
 */
public class CenterEarthControl extends BaseWidgetInterface {
	public Dashboard3DScene mParent = null;
	public Object3DData mEarth = null;
	public float[] mGlobalPos = { 0.0f, 0.0f, 0.0f };
	public float[] mCLR = { 0.2f, 0.6f, 1.0f, 1.0f };
	public float mAlpha = 0.0f;
	public int mFadeDir = 0;
	public long mLastTime = 0;

	public static final float RADIUS = 1.5f;
	public static final float FADE_DURATION = 1000.0f;
	public static final float SENSOR_SPEED = 0.1f;	// degrees per m/s2 of sideways gravity

	public CenterEarthControl(Dashboard3DScene parent) {
		mParent = parent;
		generateSphere(RADIUS, 9, 18);
		mEarth = new Object3DData(m_vertexBuffer);
		mEarth.setDrawMode(GLES20.GL_LINES);
		mEarth.setFaces(new WavefrontLoader.Faces(0));
		mEarth.setColor(mCLR[0], mCLR[1], mCLR[2], mAlpha);
		mEarth.setLineWidth(Utils.getLineWidth(mParent.getActivity(), 2));
		mEarth.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
		mEarth.setVisible(false);
		mEarth.setClickable(true);
		mEarth.setOnClickListener(new Object3DData.OnClickListener() {
			@Override
			public void onClickListener(Object3DData source, float[] touchPoint) {
				mParent.triggerExplosion(touchPoint[0], touchPoint[1], touchPoint[2]);
			}
		});
		mParent.addObject(mEarth);
	}

	/**
	 * GL_LINES: parallels every 180/(lats+1) degrees and meridians every 360/lons degrees, each
	 * cut into 36 segments of two vertices.
	 */
	private void generateSphere(float r, int lats, int lons) {
		int seg = 36;
		float[] v = new float[(lats + lons) * seg * 6];
		int vi = 0;
		for (int i = 1; i <= lats; i++) {
			double lat = Math.PI * i / (lats + 1) - Math.PI / 2;
			for (int j = 0; j < seg; j++) {
				for (int k = j; k <= j + 1; k++) {
					double lon = 2 * Math.PI * k / seg;
					v[vi++] = (float) (r * Math.cos(lat) * Math.cos(lon));
					v[vi++] = (float) (r * Math.sin(lat));
					v[vi++] = (float) (r * Math.cos(lat) * Math.sin(lon));
				}
			}
		}
		for (int i = 0; i < lons; i++) {
			double lon = 2 * Math.PI * i / lons;
			for (int j = 0; j < seg; j++) {
				for (int k = j; k <= j + 1; k++) {
					double lat = Math.PI * k / seg - Math.PI / 2;
					v[vi++] = (float) (r * Math.cos(lat) * Math.cos(lon));
					v[vi++] = (float) (r * Math.sin(lat));
					v[vi++] = (float) (r * Math.cos(lat) * Math.sin(lon));
				}
			}
		}
		m_vertexBuffer = makeFloatBuffer(v);
	}

	// PUBLIC

	public void applySettings(int theme, boolean glow) {
		float[] rgba = Utils.toFloatColor(theme);
		System.arraycopy(rgba, 0, mCLR, 0, 3);
		mEarth.setColor(mCLR[0], mCLR[1], mCLR[2], mAlpha);
	}

	public void processRotate(float xDelta, float yDelta) {
		rotate(mEarth, xDelta, yDelta);
	}

	/**
	 * Tilting the device sideways (accelerometer x) spins the globe about its axis.
	 */
	public void sensorChanged(SensorEvent event) {
		mRotation[1] -= event.values[0] * SENSOR_SPEED;
		mEarth.setRotation(mRotation[0], mRotation[1], 0);
	}

	public void fadeIn() {
		mFadeDir = 1;
		mLastTime = 0;
		mEarth.setVisible(true);
	}

	public void fadeOut() {
		mFadeDir = -1;
		mLastTime = 0;
	}

	@Override
	public void onPreDrawFrame(long currTime) {
		if (mFadeDir == 0) {
			return;
		}
		// The first frame after a fade call only takes the time.
		if (mLastTime != 0) {
			mAlpha += mFadeDir * (currTime - mLastTime) / FADE_DURATION;
		}
		mLastTime = currTime;
		// The fade ends on reaching the side it heads for.
		float target = mFadeDir > 0 ? 1.0f : 0.0f;
		if ((mAlpha - target) * mFadeDir >= 0) {
			mAlpha = target;
			mFadeDir = 0;
			mEarth.setVisible(mAlpha > 0.0f);
		}
		mEarth.setColor(mCLR[0], mCLR[1], mCLR[2], mAlpha);
	}
}
