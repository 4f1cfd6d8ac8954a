package com.mivoro.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLES20;
import android.os.BatteryManager;

import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.program.GLText;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * The battery level as an arc, one step per percent clockwise from twelve o'clock, with the
 * percentage in its middle. mLevel stays -1 until the first ACTION_BATTERY_CHANGED; the arc is
 * rebuilt on the next frame after a change.
 */
public class BatteryWidget extends BaseWidgetInterface {
	public Dashboard3DScene mParent = null;
	public Object3DData mArc = null;
	public float[] mGlobalPos = { 2.8f, 5.0f, 0.0f };
	public float[] mCLR = { 0.2f, 1.0f, 0.4f, 1.0f };
	public float[] mVPMatrix = new float[16];
	public int mLevel = -1;
	public boolean mDirty = false;
	public boolean mShow = true;

	public static final float RADIUS = 0.7f;
	public static final float BAND = 0.15f;

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			mLevel = level * 100 / scale;
			mDirty = true;
		}
	};

	public BatteryWidget(Dashboard3DScene parent) {
		mParent = parent;
		generateArc(0);
		mArc = new Object3DData(m_vertexBuffer);
		mArc.setDrawMode(GLES20.GL_TRIANGLE_STRIP);
		mArc.setFaces(new WavefrontLoader.Faces(0));
		mArc.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		mArc.setClickable(false);
		mArc.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
		mParent.addObject(mArc);

		// The battery broadcast is sticky: the current level comes back at once where known.
		Intent sticky = mParent.getActivity().registerReceiver(mReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (sticky != null) {
			mReceiver.onReceive(mParent.getActivity(), sticky);
		}
	}

	// Triangle strip, outer and inner radius in turn, two vertices per percent plus the start.
	private void generateArc(int level) {
		float[] v = new float[(level + 1) * 6];
		int vi = 0;
		for (int i = 0; i <= level; i++) {
			double a = Math.toRadians(90 - i * 3.6);
			v[vi++] = (float) ((RADIUS + BAND) * Math.cos(a));
			v[vi++] = (float) ((RADIUS + BAND) * Math.sin(a));
			v[vi++] = 0;
			v[vi++] = (float) (RADIUS * Math.cos(a));
			v[vi++] = (float) (RADIUS * Math.sin(a));
			v[vi++] = 0;
		}
		m_vertexBuffer = makeFloatBuffer(v);
	}

	// PUBLIC

	public void showHide(boolean show) {
		mShow = show;
		mArc.setVisible(show);
	}

	public void applySettings(int theme, boolean glow) {
		float[] rgba = Utils.toFloatColor(theme);
		System.arraycopy(rgba, 0, mCLR, 0, 3);
		mArc.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
	}

	public void processRotate(float xDelta, float yDelta) {
		rotate(mArc, xDelta, yDelta);
	}

	@Override
	public void onPreDrawFrame(long currTime) {
		if (mDirty) {
			mDirty = false;
			generateArc(mLevel);
			mArc.setVertexArrayBuffer(m_vertexBuffer);
		}
		if (!mShow || mLevel < 0) {
			return;
		}
		GLText text = mParent.getGLText();
		beginText(text, mParent, mVPMatrix);
		text.drawC(mLevel + "%", mGlobalPos[0], mGlobalPos[1], mGlobalPos[2],
				mRotation[0], mRotation[1], 0);
		text.end();
	}
}
