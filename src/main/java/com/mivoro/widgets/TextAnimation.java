/*
 * Animates an action label drawn with GLText in the scene's model-view-projection space.
 * switchFrom picks the text and arms the animation. Each animate call then advances time-based
 * progress, draws the text drifting up and away, and resets everything when progress reaches
 * either end.
 */
package com.mivoro.widgets;

import android.content.res.Resources;
import android.opengl.Matrix;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;

public class TextAnimation {
	public boolean  m_bAnimate = false;
	public String  m_strText = "Play";
	public SceneLoader mParent = null;
	public GLText		mText = null;
	public float 	fAdjX = 0, fAdjY=6.7f;
	public float []mVPMatrix = new float[16];
	public float []mColor = { 1.0f, 1.0f, 1.0f, 1.0f };
	public static final float AVG_FRAME_DURATION = 100.0f;		// 10 FPS
	public float mZPos = -1.0f;
	public float mYPos = 0.0f;
	
	// ANIMATION VARIABLES
	public float mDeltaAnim = 0.0f;
	public float mCurrAnim = 0.0f;
	/**
	 * 0 means there is no previous frame; setDateTime then assumes one 100 ms frame has passed.
	 */
	public long mLastTime = 0;
	
	public TextAnimation(final SceneLoader parent, int iColor)
	{
		mParent = parent;
		mColor = Utils.toFloatColor(iColor);
		Matrix.setIdentityM(mVPMatrix, 0);
		mText = new GLText( mParent.getGLView().getContext().getAssets());
		mText.load("Roboto-Regular.ttf", 12, 2, 2 );  // Create Font (Height: 12 Pixels / X+Y Padding 2 Pixels)
		mText.setScale(0.027500002f);
		mText.setColor(mColor);
	}
	
	private void displayText() {
		ModelRenderer renderer = mParent.getGLView().getModelRenderer();
		// Prepare the text rendering
		Matrix.multiplyMM(mVPMatrix, 0, renderer.getModelProjectionMatrix(), 0,
				renderer.getModelViewMatrix(), 0);
		
		mText.begin(mVPMatrix);
		mText.drawC(m_strText, fAdjX,fAdjY-mYPos,mZPos, 0,2.5f,0 );
		mText.end();
	}
	
	public void animate(long lTime) {
		if ( !m_bAnimate ) return;
		setDateTime();
	}

	public boolean isRunning() {
		return m_bAnimate;
	}

	public void setColor(float[] fCol) {
		mColor[0] = fCol[0];
		mColor[1] = fCol[1];
		mColor[2] = fCol[2];
		if (mText!=null) mText.setColor(fCol);
	}

	public void setDateTime() {
		if (mText==null) return;
		// A zero delta means idle, so startAnimation must run first. Progress grows by mDeltaAnim
		// per 100 ms elapsed: 0.05 takes 2000 ms to go from 0 to 1, and a 50 ms gap adds 0.025.
		if (mDeltaAnim!=0.0f)
		{
			long t = System.currentTimeMillis();
			if ( mLastTime==0 ) mLastTime = t-(long)AVG_FRAME_DURATION;
			float diff = (t-mLastTime);
			mCurrAnim+=mDeltaAnim*diff/AVG_FRAME_DURATION;
			
			if (mCurrAnim>1.0f) mCurrAnim=1.0f;
			if (mCurrAnim<0.0f) mCurrAnim=0.0f;
			
			// Text shows only in the second half; Z and Y grow by the current progress on each
			// call, so the drift speeds up.
			if (mCurrAnim>0.5f)
			{
				mZPos+=mCurrAnim*1.0f;
				mYPos+=mCurrAnim*0.9f;
				displayText();
			}
			mLastTime = t;
			
			// Reaching either end clears the delta, restores position and clock, and stops animate
			// until switchFrom runs again.
			if (mCurrAnim<=0.0f || mCurrAnim>=1.0f)
			{
				mDeltaAnim = 0;
				mZPos = -1.0f;
				mYPos = 0.0f;
				mLastTime = 0;
				m_bAnimate = false;
			}
		}
	}

	public void startAnimation() {
		mDeltaAnim = 0.05f;
		mCurrAnim = 0.0f;
	}
	
	public void switchFrom( int iTextureId ) {
		Resources r = mParent.getActivity().getResources();
		
		// Unmatched ids keep the previous text but still restart the animation.
		switch ( iTextureId )
		{
			case R.drawable.mute_audio:
				m_strText = r.getString(R.string.stop);
				break;
			case R.drawable.play_audio:
				m_strText = r.getString(R.string.mute);
				break;
			case R.drawable.stop_audio:
				m_strText = r.getString(R.string.play);
				break;
		}
		m_bAnimate = true;
		if (m_bAnimate)
		{
			startAnimation();
		}
	}
}
