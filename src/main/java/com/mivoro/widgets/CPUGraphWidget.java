/*
 * Draws a rolling line graph of CPU use with the latest percentage beside it. Each frame,
 * onPreDrawFrame calls sample on the first frame and then once SAMPLE_PERIOD ms of frame time have
 * passed. sample appends a reading, drops the oldest past COUNT, rebuilds the vertex buffer and
 * hands it to mGraph. The frame then draws the newest reading from mValues as text.
 */
package com.mivoro.widgets;

import android.opengl.GLES20;

import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.program.GLText;

import java.util.ArrayList;
import java.util.List;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * A line graph of the last COUNT readings of the CPU use, one taken every SAMPLE_PERIOD ms of
 * frame time, oldest on the left; 0% is the bottom edge and 100% the top. The newest reading is
 * drawn as text beside it.
 */
public class CPUGraphWidget extends BaseWidgetInterface {
	public Dashboard3DScene mParent = null;
	public Object3DData mGraph = null;
	public List<Float> mValues = new ArrayList<Float>();
	public float[] mGlobalPos = { 0.0f, -5.2f, 0.0f };
	public float[] mCLR = { 1.0f, 0.8f, 0.2f, 1.0f };
	public float[] mVPMatrix = new float[16];
	/**
	 * 0 means no reading yet, so the first frame samples at once.
	 */
	public long mLastSample = 0;

	public static final int COUNT = 30;
	public static final long SAMPLE_PERIOD = 1000;
	public static final float WIDTH = 4.0f;
	public static final float HEIGHT = 1.2f;

	public CPUGraphWidget(Dashboard3DScene parent) {
		mParent = parent;
		// Empty until the first sample, so the graph draws nothing before then.
		m_vertexBuffer = makeFloatBuffer(new float[0]);
		mGraph = new Object3DData(m_vertexBuffer);
		mGraph.setDrawMode(GLES20.GL_LINE_STRIP);
		mGraph.setFaces(new WavefrontLoader.Faces(0));
		mGraph.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
		mGraph.setLineWidth(Utils.getLineWidth(mParent.getActivity(), 3));
		mGraph.setClickable(false);
		mGraph.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
		mParent.addObject(mGraph);
	}

	private void sample() {
		mValues.add(Utils.getCpuUsage());
		if (mValues.size() > COUNT) {
			// Keeps at most COUNT readings, the oldest at index 0.
			mValues.remove(0);
		}
		float[] v = new float[mValues.size() * 3];
		int vi = 0;
		for (int i = 0; i < mValues.size(); i++) {
			// Spacing is WIDTH/(COUNT-1) = 4/29, so 30 readings span x = -2 to 2; fewer readings
			// end short of the right edge.
			v[vi++] = -WIDTH / 2 + i * WIDTH / (COUNT - 1);
			// Maps 0..100 to -HEIGHT/2..HEIGHT/2, e.g. 50% gives -0.6 + 0.6 = 0.
			v[vi++] = -HEIGHT / 2 + mValues.get(i) / 100.0f * HEIGHT;
			v[vi++] = 0;
		}
		m_vertexBuffer = makeFloatBuffer(v);
		mGraph.setVertexArrayBuffer(m_vertexBuffer);
	}

	// PUBLIC

	public void applySettings(int theme, boolean glow) {
		float[] rgba = Utils.toFloatColor(theme);
		// Only RGB is copied; the alpha in mCLR stays.
		System.arraycopy(rgba, 0, mCLR, 0, 3);
		mGraph.setColor(mCLR[0], mCLR[1], mCLR[2], mCLR[3]);
	}

	public void processRotate(float xDelta, float yDelta) {
		rotate(mGraph, xDelta, yDelta);
	}

	@Override
	public void onPreDrawFrame(long currTime) {
		if (mLastSample == 0 || currTime - mLastSample >= SAMPLE_PERIOD) {
			mLastSample = currTime;
			sample();
		}
		GLText text = mParent.getGLText();
		beginText(text, mParent, mVPMatrix);
		// mValues is not empty here because the first frame sampled; the label sits 0.6 past the
		// graph's right edge.
		text.drawC(Math.round(mValues.get(mValues.size() - 1)) + "%",
				mGlobalPos[0] + WIDTH / 2 + 0.6f, mGlobalPos[1], mGlobalPos[2],
				mRotation[0], mRotation[1], 0);
		text.end();
	}
}
