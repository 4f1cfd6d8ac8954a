package com.mivoro;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared SoundPool holding the app's short raw sounds.
 */
public class SoundPoolManager {
	public interface ISoundPoolLoaded {
		void onSuccess();
	}

	public static SoundPoolManager mInstance = null;

	public SoundPool mSoundPool = null;
	public List<Integer> mSounds = new ArrayList<Integer>();
	/**
	 * Raw resource id to the pool's sound id.
	 */
	public Map<Integer, Integer> mSoundIds = new HashMap<Integer, Integer>();
	public int mLoaded = 0;

	public static void CreateInstance() {
		if (mInstance == null)
			mInstance = new SoundPoolManager();
	}

	public static SoundPoolManager getInstance() {
		return mInstance;
	}

	public void setSounds(List<Integer> sounds) {
		mSounds = sounds;
	}

	/**
	 * Loads every sound of setSounds into a new pool; callback.onSuccess() runs once all of them
	 * have loaded.
	 */
	public void InitializeSoundPool(Context context, final ISoundPoolLoaded callback) {
		if (mSoundPool != null)
			mSoundPool.release();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mSoundPool = new SoundPool.Builder()
					.setMaxStreams(mSounds.size())
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build())
					.build();
		} else {
			mSoundPool = new SoundPool(mSounds.size(), AudioManager.STREAM_MUSIC, 0);
		}
		mLoaded = 0;
		mSoundIds.clear();
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0 && ++mLoaded == mSounds.size())
					callback.onSuccess();
			}
		});
		for (Integer resId : mSounds) {
			mSoundIds.put(resId, mSoundPool.load(context, resId, 1));
		}
	}

	/**
	 * Plays a sound of the pool at volume 0..1; false where the pool does not hold it.
	 */
	public boolean playSound(int resId, float volume) {
		Integer id = mSoundIds.get(resId);
		if (mSoundPool == null || id == null)
			return false;
		mSoundPool.play(id, volume, volume, 1, 0, 1f);
		return true;
	}
}
