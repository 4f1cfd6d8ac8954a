package com.jaldalor.cpuinformation.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.mivoro.SoundPoolManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Sounds, sizes, colours, text files in the root of external storage and the CPU use.
 */
public class Utils {
	/**
	 * The player of the last mediaPlayerSound call; it is released when its sound ends.
	 */
	public static MediaPlayer mMediaPlayer = null;
	/**
	 * /proc/stat totals of the previous getCpuUsage call.
	 */
	public static long mPrevTotal = 0;
	public static long mPrevIdle = 0;

	/**
	 * Plays a raw sound at volume 0..100 with its own MediaPlayer, freed when the sound ends.
	 * bStopPrevious first stops the sound that the previous call started.
	 */
	public static void mediaPlayerSound(Context context, int resId, int volume, boolean bStopPrevious) {
		if (bStopPrevious && mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		MediaPlayer mp = MediaPlayer.create(context, resId);
		mMediaPlayer = mp;
		if (mp == null) {
			Log.e("SOUND", "Cannot play sound " + resId);
			return;
		}
		mp.setVolume(volume / 100f, volume / 100f);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/**
	 * Plays a short effect at volume 0..100: from the shared sound pool when it holds the sound,
	 * otherwise with a MediaPlayer.
	 */
	public static void playSound(Context context, int resId, int volume) {
		SoundPoolManager pool = SoundPoolManager.getInstance();
		if (pool != null && pool.playSound(resId, volume / 100f)) {
			return;
		}
		mediaPlayerSound(context, resId, volume, false);
	}

	/**
	 * A width in pixels at mdpi scaled to the display's density.
	 */
	public static float getLineWidth(Activity activity, int width) {
		return width * activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * 0xRRGGBB or 0xAARRGGBB to {r, g, b, a} in 0..1; without an alpha byte the colour is opaque.
	 */
	public static float[] toFloatColor(int color) {
		int alpha = (color >>> 24) == 0 ? 255 : color >>> 24;
		return new float[] {
				((color >> 16) & 0xFF) / 255f,
				((color >> 8) & 0xFF) / 255f,
				(color & 0xFF) / 255f,
				alpha / 255f };
	}

	private static File getFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	public static boolean fileExists(String name) {
		return getFile(name).exists();
	}

	public static void writeFile(Context context, String name, String text) {
		try (FileWriter writer = new FileWriter(getFile(name))) {
			writer.write(text);
		} catch (IOException e) {
			Log.e("FILE", "Cannot write " + name, e);
		}
	}

	/**
	 * The file's text; empty where it cannot be read.
	 */
	public static String readFile(Context context, String name) {
		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(getFile(name))) {
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) > 0) {
				text.append(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e("FILE", "Cannot read " + name, e);
		}
		return text.toString();
	}

	/**
	 * The device's CPU use in percent (0..100) since the previous call, from the first line of
	 * /proc/stat ("cpu user nice system idle iowait irq softirq steal ..."). 0 where it cannot be
	 * read or no time has passed.
	 */
	public static float getCpuUsage() {
		String[] fields;
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
			fields = reader.readLine().trim().split("\\s+");
		} catch (IOException e) {
			return 0;
		}
		long total = 0, idle = 0;
		// fields[0] is "cpu"; guest times (9, 10) are already counted in user and nice.
		for (int i = 1; i < fields.length && i <= 8; i++) {
			long value = Long.parseLong(fields[i]);
			total += value;
			if (i == 4 || i == 5)
				idle += value;
		}
		long dTotal = total - mPrevTotal, dIdle = idle - mPrevIdle;
		mPrevTotal = total;
		mPrevIdle = idle;
		if (dTotal <= 0)
			return 0;
		return 100f * (dTotal - dIdle) / dTotal;
	}
}
