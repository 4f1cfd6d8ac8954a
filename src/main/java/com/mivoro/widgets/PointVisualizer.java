/*
 * Draws an audio ring as GL points. createRing builds the point object from mBuffer once and
 * registers it with the scene. updateRing refills mBuffer on each call and recolors the ring: the
 * first points take their radius from mValues, and the remaining slots take random radii. Each
 * radius is mapped between x and y and applied to direction pairs in mAngles. mValues is locked
 * while it is read, and the recolor uses the average level.
 */
package com.mivoro.widgets;

import android.opengl.GLES20;

import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.SceneLoader;

import java.nio.FloatBuffer;
import java.util.Random;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

//----------------------------------------------------------------
// audio ring drawn as points
//----------------------------------------------------------------
public class PointVisualizer extends AudioVisualizer {

	public PointVisualizer(SceneLoader parent) {
		super(parent);
	}

	// PUBLIC

	@Override
	public void createRing() {
		// The buffer is rebuilt on every call, but the object is only created while mRing is null,
		// so later calls create nothing.
		FloatBuffer floatBuffer = BaseWidgetInterface.makeFloatBuffer(mBuffer);
		if ( mRing == null ) {
			mRing = new Object3DData(floatBuffer);
			mRing.setDrawMode(GLES20.GL_POINTS);
			mRing.setFaces(new WavefrontLoader.Faces(0));
			mRing.setColor ( mCLR[0], mCLR[1], mCLR[2], mCLR[3] );
			mRing.setPointSize(Utils.getLineWidth(mParent.getActivity(), 8));
			mRing.setClickable(false);
			mRing.setGlobalPosition( mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
			mParent.preObject(mRing);
		}
	}

	@Override
	public void updateRing ( float x, float y, int max ) {

		// some defaults
		if ( mValues == null ) {
			// Inherited setup fills mValues before the first use so the lock below has an object
			// to hold.
			generateRing(x, y, max);
		}

		int colorIndex = 0;
		float radian;
		synchronized ( mValues ) {
			// Clamps max so neither loop reads past mValues.
			if (max > mValues.length) {
				max = mValues.length;
			}

			float total = 0.0f;
			float avg;
			float u = 0.0f;

			float range = y - x;

			// first part of buffer follows audio
			int j = 0;
			// Uses every second value. Each point takes three floats, and the z slot is skipped
			// and left unchanged. The radius maps u from 0..1 onto x..y, so x = 0.5, y = 1.0 and u
			// = 0.4 give 0.7.
			for ( int i = 0; i < max-1; i += 2 ) {
				u = mValues[i];
				radian = u * (range) + x;
				mBuffer[j++] = radian * mAngles[i*2 + 0];
				mBuffer[j++] = radian * mAngles[i*2 + 1];
				j++;
				total += u;
			}


			// second part of buffer is randomized
			for ( int i = 0; i < max && j < mBuffer.length; i += 2 ) {
				// nextInt(200) gives 0..199, adding 25 gives 25..224, and dividing by 256 gives u
				// between about 0.098 and 0.875, so random points never reach the inner or outer
				// limit.
				u = ((float) ( new Random().nextInt(200) + 25 ) / 256f);       // mapping random numbers to range of 25 to 224
				radian = u * (range) + x;
				mBuffer[j++] = radian * mAngles[i*2 + 0];
				mBuffer[j] = radian * mAngles[i*2 + 1];
				j += 2;
			}

			// Divides by the full mValues.length although only every other entry was summed: with
			// 100 values all at 1.0 and max = 100, total is 50 and avg 0.5, which selects the
			// middle of colors.
			avg = total / mValues.length;
			colorIndex = (int)(avg * colors.length);
		}

		FloatBuffer floatBuffer = BaseWidgetInterface.makeFloatBuffer(mBuffer);

		// cycle through colors
		if ( colorIndex >= colors.length ) {
			// avg at or above 1.0 gives an index past the end, which wraps back to the first
			// color.
			colorIndex = 0;
		}

		if ( mRing == null ) {
			createRing();
		}

		float[] sweepColors = Utils.toFloatColor(colors[colorIndex]);
		mRing.setColor ( sweepColors[0], sweepColors[1], sweepColors[2], sweepColors[3] );
		mRing.setVertexArrayBuffer(floatBuffer);
	}

	@Override
	public int visualType() {
		// Returns 0 for this point style.
		return 0;
	}
}
