package com.mivoro.widgets;

import com.mivoro.opengl.SceneLoader;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/**
 * Base of the audio rings: mValues holds one 0..1 level a value, mAngles a cos, sin pair a value
 * (value i sits at 360 * i / max degrees) and mBuffer three floats a point of the ring.
 */
public abstract class AudioVisualizer {
	public SceneLoader mParent = null;
	public float[] mBuffer = null;
	public float[] mValues = null;
	public float[] mAngles = null;
	public Object3DData mRing = null;
	public float[] mCLR = { 0.6f, 0.6f, 1.0f, 1.0f };
	public float[] mGlobalPos = { 0.0f, 0.0f, 0.0f };
	// the palette the ring cycles through as its average level rises
	public int[] colors = {
		0x3333ff,
		0x5555ff,
		0x7777ff,
		0x9999ff,
		0xbbbbff,
		0xddddff,
		0xffffff
	};

	public AudioVisualizer(SceneLoader parent) {
		mParent = parent;
	}

	/**
	 * Default ring of max values at mid level between radius x (level 0) and y (level 1). Point p
	 * sits at the angle of value 2p, as updateRing reads every second value.
	 */
	public void generateRing(float x, float y, int max) {
		mValues = new float[max];
		mAngles = new float[max * 2];
		mBuffer = new float[max * 3];
		for (int i = 0; i < max; i++) {
			double a = 2.0 * Math.PI * i / max;
			mValues[i] = 0.5f;
			mAngles[i * 2] = (float) Math.cos(a);
			mAngles[i * 2 + 1] = (float) Math.sin(a);
		}
		for (int p = 0; p < max; p++) {
			int i = (p * 2) % max;
			float radian = mValues[i] * (y - x) + x;
			mBuffer[p * 3] = radian * mAngles[i * 2];
			mBuffer[p * 3 + 1] = radian * mAngles[i * 2 + 1];
		}
	}

	public abstract void createRing();

	public abstract void updateRing(float x, float y, int max);

	public abstract int visualType();
}
