/*
 * Runs a two-second open or close animation for a 3D menu: a star slides along X, scales and
 * spins, a rectangular frame is traced edge by edge, and the buttons grow in near the end. animate
 * picks a sound, records the start time and posts a delayed completion task. Each animateFrame
 * call turns the elapsed time into progress and uses it to drive the star, animButtons and
 * animFrame.
 */
package com.mivoro.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;

import java.nio.FloatBuffer;
import java.util.Random;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

public class ShootingStar {
	public ContextMenu3D mMenu = null;
	public Object3DData []mButtons = null;
	public Object3DData mShootingStar = null;
	public Object3DData mFrame = null;
	public Context 	mContext = null;
	public float []mGlobalPos = { -1.5f,-3.5f,0.0f };
	public float mAnimationProgress = 0.0f;
	/**
	 * Start of the current run in millis; the completion task moves it back by ANIMATION_DURATION
	 * to force the final frame.
	 */
	public long mStartingTime = 0L;
	public static final int ANIMATION_DURATION = 2000;
	/**
	 * 1 plays forward; -1 mirrors progress so the star, frame and buttons run back to the start
	 * state.
	 */
	public int mDirection = 1;
	
	public interface OnAnimationComplete
	{
		public void onCompletion(boolean bInOut);
	};

	public ShootingStar( Context context, ContextMenu3D menu,
			Object3DData shootingstar,
		Object3DData frame, Object3DData []buttons )
	{
		mContext = context;
		mShootingStar = shootingstar;
		mButtons = buttons;
		mMenu = menu;
		mFrame = frame;
	}

	/**
	 * Buttons stay visible even at scale 0, just collapsed.
	 */
	private void animButtons(float fScale) {
		for (int i=0;i<mButtons.length;i++)
		{
			mButtons[i].setVisible(true);
			mButtons[i].setScale( fScale, fScale, fScale );
		}
	}
	
	/**
	 * Writes the frame as vertex pairs over a rectangle spanning x 0 to 3.7 and y -0.6 to 1.4. The
	 * right edge grows from its centre, then the top and bottom edges run left, then the left edge
	 * closes from both corners.
	 */
	private void animFrame( float fProgress ) {
		if ( mFrame == null ) return;
		int i=0;
		float []points = new float[36];
		float fHalfWidth = 1.85f;
		float fHalfHeight = 1.0f;
		float fOff[] = { fHalfWidth, 0.4f, 0 };
		float fXYSpeedLine1 = 3.33f;
		// Each phase covers 0.3 of progress, and the 3.33 factor brings len to about 1 at the
		// phase end; e.g. 0.15 gives len 0.5.
		if (fProgress<0.3f)
		{
			// vertical line is growing
			float len = fProgress*fXYSpeedLine1*fHalfHeight;
			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]+len;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]-len;
			points[i++] = 0;
		}
		else if (fProgress<0.6f)
		{
			// top line and bottom line grow to the left
			float len = (fProgress-0.3f)*fXYSpeedLine1;
			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth-(len*fHalfWidth*2);
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth-(len*fHalfWidth*2);
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;
		}
		else
		{
			// left line closes - all 4 sides
			float len = (fProgress-0.6f)*fXYSpeedLine1;
			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1];
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]+fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			points[i++] = fOff[1]+fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			// The two halves of the left edge grow toward the centre and meet when len is about 1,
			// at fProgress 0.9.
			points[i++] = (fOff[1]+fHalfHeight) - (len*fHalfHeight);
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			points[i++] = fOff[1]-fHalfHeight;
			points[i++] = 0;

			points[i++] = fOff[0]-fHalfWidth;
			points[i++] = (fOff[1]-fHalfHeight) + (len*fHalfHeight);
			points[i++] = 0;
		}
		
		// Zero-filling keeps all 12 vertices defined; spare pairs collapse to the origin.
		while ( i<points.length )
		{
			points[i++] = 0;
		}
		
		FloatBuffer vb2 = BaseWidgetInterface.makeFloatBuffer( points );
		mFrame.setVertexArrayBuffer(vb2);
	}
	
	/**
	 * Redraws the sound index in 0..3 until it differs from the shared static, so consecutive runs
	 * never repeat a sound; index 0 keeps the default chime.
	 */
	private void startAnimation(boolean bInOut) {
		Random r = new Random();
		int randomInt = 0;
		do
		{
			randomInt = r.nextInt(4);
		} while (randomInt==ContextMenu3D.iRandomNumber);
		ContextMenu3D.iRandomNumber = randomInt;
		
		int res = R.raw.chime_in;
		switch ( randomInt )
		{
			case 1:
				res = R.raw.space_in;
				break;
			case 2:
				res = R.raw.flute_in;
				break;
			case 3:
				res = R.raw.flute_out;
				break;
		}
		Utils.playSound(mContext,res,60);
		
		mShootingStar.setVisible(true);
		mStartingTime = System.currentTimeMillis();
		mDirection = bInOut?1:-1;
		mAnimationProgress = 0.0f;
		mFrame.setVisible(true);
	}

	/**
	 * The delayed task reads mDirection when it runs, after startAnimation below has set it for
	 * this run.
	 */
	public void animate( final boolean bInOut, final OnAnimationComplete cb ) {
		new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
			
			@Override
			public void run() {
				mShootingStar.setVisible(false);
				mFrame.setVisible(mDirection==1);
				// Backdating forces animateFrame's progress to 1 so the end state is drawn.
				mStartingTime = System.currentTimeMillis() - ANIMATION_DURATION;
				animateFrame(); // to show last frame one last time
				cb.onCompletion(bInOut);
			}
		}, ANIMATION_DURATION );
		
		startAnimation(bInOut);
	}
	
	public void animateFrame()
	{
		// Progress is elapsed millis over 2000, clamped to 1; e.g. 500 ms gives 0.25.
		float fAnimProgress = (System.currentTimeMillis()-mStartingTime);
		mAnimationProgress = fAnimProgress/ANIMATION_DURATION;
		
		if (mAnimationProgress>1.0f)
			mAnimationProgress = 1.0f;
		
		float fXPosProg = mAnimationProgress;
		if ((mDirection) == -1) fXPosProg = 1.0f - fXPosProg; 	// change to 1.0 - value to reverse direction
		// The star's X offset goes from 3.95 at 0 to 0.45 at 1.
		float fPos = 3.95f-3.5f*fXPosProg;
		
		float fScale = 1.0f;
		
		// Scale rises from 0 to 1 over the first half, keeps its last value from 0.5 to 0.8, and
		// falls to 0 by 1; e.g. 0.9 gives 0.5.
		if (fXPosProg<0.5f)
		{
			fScale = fXPosProg*2.0f;
			mShootingStar.setScale(fScale,fScale,fScale);
		}
		else
		if (fXPosProg>0.8f)
		{
			fScale = 1.0f - 5*(fXPosProg-0.8f);
			mShootingStar.setScale(fScale,fScale,fScale);
		}
		
		mShootingStar.setGlobalPosition(mGlobalPos[0]+fPos, mGlobalPos[1]+0.4f, mGlobalPos[2]+0);
		float fRot = 640*fXPosProg;
		
		mShootingStar.setRotationZ(fRot);
		
		// Buttons scale from 0 at 0.7 to 1 at 1, e.g. 0.85 gives 0.5; below 0.7 they are reset to
		// 0 while the first one is visible.
		if ( fXPosProg>0.7f)
		{
			float k = 1.0f - ((1.0f-fXPosProg)*1.0f)/0.3f;
			animButtons( k );
		}
		else
		{
			if (mButtons[0].isVisible())
				animButtons( 0.0f );
		}
		
		animFrame( fXPosProg );
	}
}
