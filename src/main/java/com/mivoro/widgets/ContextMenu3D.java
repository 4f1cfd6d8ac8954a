package com.mivoro.widgets;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLES20;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.activity.AndroidInfoActivity;
import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.activity.MainActivity;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.program.GLText;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * A framed pair of buttons that a ShootingStar draws in and out. open and close set the state
 * asked for; a run toward it starts at once, or when the run under way ends. Only once a run in
 * has ended are the buttons clickable and their labels drawn.
 */
public class ContextMenu3D extends BaseWidgetInterface {
	/**
	 * The last transition sound ShootingStar chose, -1 before the first.
	 */
	public static int iRandomNumber = -1;

	public Dashboard3DScene mParent = null;
	public ShootingStar mStar = null;
	public Object3DData mShootingStar = null;
	public Object3DData mFrame = null;
	public Object3DData[] mButtons = new Object3DData[2];
	public Class<?>[] mScreens = { MainActivity.class, AndroidInfoActivity.class };
	public String[] mLabels = new String[2];
	public float[][] mButtonPos = { { -0.55f, -3.1f, 0.0f }, { 1.25f, -3.1f, 0.0f } };
	public float[] mCLR = { 0.6f, 0.8f, 1.0f, 1.0f };
	public float[] mVPMatrix = new float[16];
	public boolean mOpen = false;		// asked for
	public boolean mShown = false;		// reached by the last run
	public boolean mAnimating = false;

	public ContextMenu3D(Dashboard3DScene parent) {
		mParent = parent;
		final Activity activity = mParent.getActivity();
		mLabels[0] = "CPU";
		mLabels[1] = activity.getString(R.string.android_info);
		float width = Utils.getLineWidth(activity, 3);

		mShootingStar = create(generateStar(0.3f, 0.12f), GLES20.GL_TRIANGLE_FAN, width);
		// room for the 12 vertices of the frame's last phase
		mFrame = create(new float[36], GLES20.GL_LINES, width);
		float[] rect = { -0.8f, -0.7f, 0, 0.8f, -0.7f, 0, 0.8f, 0.7f, 0, -0.8f, 0.7f, 0 };
		for (int i = 0; i < mButtons.length; i++) {
			final Class<?> screen = mScreens[i];
			mButtons[i] = create(rect, GLES20.GL_LINE_LOOP, width);
			mButtons[i].setGlobalPosition(mButtonPos[i][0], mButtonPos[i][1], mButtonPos[i][2]);
			mButtons[i].setOnClickListener(new Object3DData.OnClickListener() {
				@Override
				public void onClickListener(Object3DData source, float[] touchPoint) {
					activity.startActivity(new Intent(activity, screen));
				}
			});
		}
		mStar = new ShootingStar(activity, this, mShootingStar, mFrame, mButtons);
		mFrame.setGlobalPosition(mStar.mGlobalPos[0], mStar.mGlobalPos[1], mStar.mGlobalPos[2]);
	}

	private Object3DData create(float[] vertices, int mode, float width) {
		Object3DData data = new Object3DData(makeFloatBuffer(vertices));
		data.setDrawMode(mode);
		data.setFaces(new WavefrontLoader.Faces(0));
		data.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		data.setLineWidth(width);
		data.setClickable(false);
		data.setVisible(false);
		mParent.addObject(data);
		return data;
	}

	// A five pointed star as a fan: the centre, then outer and inner points in turn, closed.
	private float[] generateStar(float r1, float r2) {
		float[] v = new float[12 * 3];
		int vi = 3;
		for (int i = 0; i <= 10; i++) {
			float r = i % 2 == 0 ? r1 : r2;
			double a = Math.PI / 2 + i * Math.PI / 5;
			v[vi++] = (float) (r * Math.cos(a));
			v[vi++] = (float) (r * Math.sin(a));
			v[vi++] = 0;
		}
		return v;
	}

	private void run() {
		if (mAnimating || mOpen == mShown) {
			return;
		}
		mAnimating = true;
		for (Object3DData b : mButtons) {
			b.setClickable(false);
		}
		mStar.animate(mOpen, new ShootingStar.OnAnimationComplete() {
			@Override
			public void onCompletion(boolean bInOut) {
				mAnimating = false;
				mShown = bInOut;
				for (Object3DData b : mButtons) {
					b.setClickable(bInOut);
					b.setVisible(bInOut);
				}
				// a request made during the run
				run();
			}
		});
	}

	// PUBLIC

	public void open() {
		mOpen = true;
		run();
	}

	public void close() {
		mOpen = false;
		run();
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void applySettings(int theme, boolean glow) {
		float[] rgba = Utils.toFloatColor(theme);
		System.arraycopy(rgba, 0, mCLR, 0, 3);
		mShootingStar.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		mFrame.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		for (Object3DData b : mButtons) {
			b.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		}
	}

	@Override
	public void onPreDrawFrame(long currTime) {
		if (mAnimating) {
			mStar.animateFrame();
			return;
		}
		if (!mShown) {
			return;
		}
		GLText text = mParent.getGLText();
		beginText(text, mParent, mVPMatrix);
		for (int i = 0; i < mButtons.length; i++) {
			text.drawC(mLabels[i], mButtonPos[i][0], mButtonPos[i][1], mButtonPos[i][2], 0, 0, 0);
		}
		text.end();
	}
}
