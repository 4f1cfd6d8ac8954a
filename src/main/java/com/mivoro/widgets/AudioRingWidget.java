package com.mivoro.widgets;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.SceneLoader;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * A ring of points that follows what plays, once audio capture is allowed, and a button that
 * steps the background music through play, mute and stop. The button shows the state as
 * mIconId, the drawable of that state, and as its colour.
 */
public class AudioRingWidget extends BaseWidgetInterface {
	public static final int MAX = 128;		// values in the ring and bytes in a capture
	public static final float INNER = 2.0f;	// ring radius at level 0
	public static final float OUTER = 3.0f;	// ring radius at level 1

	public SceneLoader mParent = null;
	public PointVisualizer mPoints = null;
	public Visualizer mVisualizer = null;
	public byte[] mCapture = null;		// the latest waveform, null until one comes
	public MediaPlayer mPlayer = null;
	public String mTrack = null;		// the Uri that mPlayer plays
	public Object3DData mButton = null;
	public int mIconId = R.drawable.stop_audio;
	public TextAnimation mTextAnim = null;
	public float[] mButtonPos = { 0.0f, 5.6f, 0.0f };

	public AudioRingWidget(SceneLoader parent) {
		mParent = parent;
		mPoints = new PointVisualizer(parent);
		mPoints.generateRing(INNER, OUTER, MAX);
		mPoints.createRing();
		mTextAnim = new TextAnimation(parent, 0xffffff);

		m_vertexBuffer = makeFloatBuffer(new float[] {
				-0.4f, -0.4f, 0, 0.4f, -0.4f, 0, -0.4f, 0.4f, 0, 0.4f, 0.4f, 0 });
		mButton = new Object3DData(m_vertexBuffer);
		mButton.setDrawMode(GLES20.GL_TRIANGLE_STRIP);
		mButton.setFaces(new WavefrontLoader.Faces(0));
		mButton.setGlobalPosition(mButtonPos[0], mButtonPos[1], mButtonPos[2]);
		mButton.setClickable(true);
		mButton.setOnClickListener(new Object3DData.OnClickListener() {
			@Override
			public void onClickListener(Object3DData source, float[] touchPoint) {
				nextState();
			}
		});
		setIcon(R.drawable.stop_audio);
		mParent.addObject(mButton);
	}

	public void setIcon(int iconId) {
		mIconId = iconId;
		int color;
		switch (iconId) {
			case R.drawable.play_audio:
				color = 0x33cc33;
				break;
			case R.drawable.mute_audio:
				color = 0xffaa00;
				break;
			default:
				color = 0xcc3333;
				break;
		}
		float[] rgba = Utils.toFloatColor(color);
		mButton.setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	/**
	 * play -> mute -> stop -> play; the word of the next state flies up.
	 */
	public void nextState() {
		mTextAnim.switchFrom(mIconId);
		switch (mIconId) {
			case R.drawable.play_audio:
				if (mPlayer != null) mPlayer.setVolume(0.0f, 0.0f);
				setIcon(R.drawable.mute_audio);
				break;
			case R.drawable.mute_audio:
				if (mPlayer != null) {
					mPlayer.pause();
					mPlayer.seekTo(0);
				}
				setIcon(R.drawable.stop_audio);
				break;
			default:
				if (mPlayer != null) {
					mPlayer.setVolume(1.0f, 1.0f);
					mPlayer.start();
				}
				setIcon(R.drawable.play_audio);
				break;
		}
	}

	/**
	 * Plays uri looping in place of the track before; false where it cannot be played.
	 */
	public boolean setBackgroundMusic(Uri uri) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mParent.getActivity(), uri);
			mPlayer.setLooping(true);
			mPlayer.prepare();
		} catch (Exception e) {
			Log.e("AUDIO", "Cannot play " + uri, e);
			mPlayer.release();
			mPlayer = null;
			mTrack = null;
			setIcon(R.drawable.stop_audio);
			return false;
		}
		mPlayer.start();
		mTrack = uri.toString();
		setIcon(R.drawable.play_audio);
		return true;
	}

	/**
	 * The ring takes the theme colour, and its palette runs from it up to white. bgTrackName is
	 * the Uri of the background track; the track already playing is not started again.
	 */
	public void applySettings(int theme, String bgTrackName) {
		int red = (theme >> 16) & 0xff;
		int green = (theme >> 8) & 0xff;
		int blue = theme & 0xff;
		int n = mPoints.colors.length;
		for (int i = 0; i < n; i++) {
			int r = red + (255 - red) * i / n;
			int g = green + (255 - green) * i / n;
			int b = blue + (255 - blue) * i / n;
			mPoints.colors[i] = (r << 16) | (g << 8) | b;
		}
		mPoints.mCLR = Utils.toFloatColor(theme);
		mPoints.mRing.setColor(mPoints.mCLR[0], mPoints.mCLR[1], mPoints.mCLR[2], mPoints.mCLR[3]);

		if (bgTrackName != null && !bgTrackName.isEmpty() && !bgTrackName.equals(mTrack)) {
			setBackgroundMusic(Uri.parse(bgTrackName));
		}
	}

	/**
	 * Once audio capture is allowed, a Visualizer on the output mix keeps the latest waveform.
	 */
	public void responseFromAudioRequest(boolean ok) {
		if (!ok || mVisualizer != null) {
			return;
		}
		try {
			mVisualizer = new Visualizer(0);
			mVisualizer.setCaptureSize(MAX);
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int rate) {
					synchronized (AudioRingWidget.this) {
						mCapture = waveform.clone();
					}
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] fft, int rate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
			mVisualizer.setEnabled(true);
		} catch (RuntimeException e) {
			// the device has no visualizer for the output mix: the ring keeps its defaults
			Log.e("AUDIO", "No visualizer", e);
			if (mVisualizer != null) {
				mVisualizer.release();
			}
			mVisualizer = null;
		}
	}

	public void processRotate(float xDelta, float yDelta) {
	}

	@Override
	public void onPreDrawFrame(long lTime) {
		byte[] capture;
		synchronized (this) {
			capture = mCapture;
		}
		if (capture != null) {
			// unsigned 8-bit samples, 128 is silence
			synchronized (mPoints.mValues) {
				for (int i = 0; i < mPoints.mValues.length; i++) {
					int sample = capture[i * capture.length / mPoints.mValues.length] & 0xff;
					mPoints.mValues[i] = Math.abs(sample - 128) / 128.0f;
				}
			}
			mPoints.updateRing(INNER, OUTER, MAX);
		}
		mTextAnim.animate(lTime);
	}

	public void onResume() {
		if (mPlayer != null && mIconId != R.drawable.stop_audio) {
			mPlayer.start();
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(true);
		}
	}

	public void onPause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
		}
	}

	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
	}
}
