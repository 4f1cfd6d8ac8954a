package com.mivoro.widgets;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;

import java.text.DateFormat;
import java.util.Date;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * Today's date inside a circle of radius fRadius. toggle() grows the circle out of the clock's
 * centre while it comes fDistance toward the camera, or takes it back; the date is drawn on every
 * frame the circle shows.
 */
public class DateAnimation {
	public static final float DURATION = 400.0f;		// ms to come out or go back
	public static final int STEPS = 48;

	public SceneLoader mParent = null;
	public Object3DData mCircle = null;
	public GLText mText = null;
	public float[] mColor = null;
	public float[] mGlobalPos = null;
	public float mRadius = 1.2f;
	public float mDistance = 2.5f;
	public float[] mVPMatrix = new float[16];

	// ANIMATION VARIABLES
	public boolean mShow = false;
	public float mProgress = 0.0f;	// 0 hidden .. 1 fully out
	public long mLastTime = 0;
	public String mDrawnText = null;	// the date drawn on the last frame, null when none

	public DateAnimation(SceneLoader parent, int color, float[] pos, float fRadius, float fDistance) {
		mParent = parent;
		mColor = Utils.toFloatColor(color);
		mGlobalPos = pos;
		mRadius = fRadius;
		mDistance = fDistance;

		float[] vertexData = new float[STEPS * 3];
		for (int i = 0; i < STEPS; i++) {
			double a = 2.0 * Math.PI * i / STEPS;
			vertexData[i * 3] = (float) (mRadius * Math.cos(a));
			vertexData[i * 3 + 1] = (float) (mRadius * Math.sin(a));
		}
		mCircle = new Object3DData(BaseWidgetInterface.makeFloatBuffer(vertexData));
		mCircle.setDrawMode(GLES20.GL_LINE_LOOP);
		mCircle.setFaces(new WavefrontLoader.Faces(0));
		mCircle.setColor(mColor[0], mColor[1], mColor[2], mColor[3]);
		mCircle.setLineWidth(Utils.getLineWidth(mParent.getActivity(), 2));
		mCircle.setClickable(false);
		mCircle.setVisible(false);
		mCircle.setGlobalPosition(pos[0], pos[1], pos[2]);

		mText = new GLText(mParent.getGLView().getContext().getAssets());
		mText.load("Roboto-Regular.ttf", 12, 2, 2);
		mText.setScale(0.0275f);
		mText.setColor(mColor);
	}

	public Object3DData object3D() {
		return mCircle;
	}

	public GLText getGLText() {
		return mText;
	}

	public void toggle() {
		mShow = !mShow;
	}

	public void setColor(float[] rgba) {
		mColor = rgba;
		mCircle.setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		mText.setColor(rgba);
	}

	/**
	 * Called every frame: moves the animation on by the time since the last frame and draws the
	 * date while the circle shows.
	 */
	public void setDateTime() {
		long t = SystemClock.uptimeMillis();
		float step = (mLastTime == 0 ? 100 : t - mLastTime) / DURATION;
		mLastTime = t;
		mProgress += mShow ? step : -step;
		mProgress = Math.max(0.0f, Math.min(1.0f, mProgress));
		mDrawnText = null;
		mCircle.setVisible(mProgress > 0.0f);
		if (mProgress == 0.0f) {
			return;
		}
		float z = mGlobalPos[2] + mProgress * mDistance;
		mCircle.setScale(mProgress, mProgress, mProgress);
		mCircle.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], z);

		// the GLText is shared with other widgets' labels, so set ours before drawing
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
		mText.setScale(0.0275f);
		mText.setColor(mColor);
		BaseWidgetInterface.beginText(mText, mParent, mVPMatrix);
		mText.drawC(date, mGlobalPos[0], mGlobalPos[1], z, 0, 0, 0);
		mText.end();
		mDrawnText = date;
	}
}
