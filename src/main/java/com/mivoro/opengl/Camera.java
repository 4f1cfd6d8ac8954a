package com.mivoro.opengl;

/**
 * Stands on the z axis and looks at the scene's centre. zPos is where it should stand; mCurrZ is
 * where it stands now, and animate moves it toward zPos.
 */
public class Camera {
	// A share of the remaining distance covered on each frame.
	public static final float STEP = 0.1f;

	public float zPos = 10.0f;
	public float mCurrZ = 20.0f;

	public void animate() {
		mCurrZ += (zPos - mCurrZ) * STEP;
	}
}
