/*
 * Tests how the splash screen picks the activity it opens. The next() helper sets the reported GL
 * ES version and permission state, builds the splash, plays through the permission dialog when
 * there is one, and feeds the sound loads. It then checks that exactly one activity starts, only
 * once the last sound has loaded and 2000 ms more have passed. The tests cover the GL version and
 * the start_3d preference choosing between the 3D dashboard and the main screen, the EXIT extra
 * finishing the splash, and a stored language reaching its resources.
 */
package com.jaldalor.cpuinformation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.SoundPoolManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SplashActivity a;

	// answer null: permissions granted before; else the user's answer to the request
	String next(Intent i, int gles, Integer answer) {
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = gles;
		// "activity" is the value of Context.ACTIVITY_SERVICE.
		shadowOf((ActivityManager) app.getSystemService("activity")).setDeviceConfigurationInfo(ci);
		String[] perms = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE"};
		if (answer == null)
			shadowOf(app).grantPermissions(perms);
		else
			shadowOf(app).denyPermissions(perms);
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, i).setup();
		a = c.get();
		if (answer != null) {
			// With the permissions denied beforehand, the splash must ask for all of them under
			// REQUEST_ALL.
			assertEquals(SplashActivity.REQUEST_ALL, shadowOf(a).getLastRequestedPermission().requestCode);
			// Drops any start already recorded, so the check at the end sees only what starts
			// after the sounds.
			shadowOf(a).getNextStartedActivity();
			assertTrue(a.mStartingActivity);
			// as on a device: the dialog pauses the splash, the answer comes, then it resumes
			SoundPoolManager.CreateInstance();
			SoundPool before = SoundPoolManager.getInstance().mSoundPool;
			// Pausing before the answer and resuming after it mirrors a device; assertSame proves
			// that the answer alone does not replace the SoundPool.
			c.pause();
			// 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, and all three permissions get
			// the same answer.
			a.onRequestPermissionsResult(SplashActivity.REQUEST_ALL, perms, new int[] {answer, answer, answer});
			assertSame("the sequence starts once, at the resume", before, SoundPoolManager.getInstance().mSoundPool);
			c.resume();
		}
		// An EXIT intent finishes the splash during setup, so the sound and timing checks do not
		// apply.
		if (a.isFinishing())
			return "finished";
		ShadowSoundPool p = shadowOf(SoundPoolManager.getInstance().mSoundPool);
		p.notifyResourceLoaded(R.raw.click, true);
		p.notifyResourceLoaded(R.raw.robot, true);
		// Two loaded sounds are not enough: nothing starts in 2000 ms, and after whoosh loads
		// nothing starts for 1999 ms, but the next millisecond does, so the wait is exactly 2000
		// ms from the last load.
		idle(2000);
		p.notifyResourceLoaded(R.raw.whoosh, true);
		idle(1999);
		idle(1);
		String next = shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
		// Only one activity may be started.
		assertNull(shadowOf(a).peekNextStartedActivity());
		return next;
	}

	// nothing is started before the last sound loads and 2 s pass
	void idle(long ms) {
		assertNull(shadowOf(a).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void opensNextScreen() {
		assertEquals(".activity.Dashboard3DActivity", next(null, 0x20000, null));
		// The pool left by the first run is ready, so playSound must reach it with whoosh.
		Utils.playSound(a, R.raw.whoosh, 80);
		assertTrue(shadowOf(SoundPoolManager.getInstance().mSoundPool).wasResourcePlayed(R.raw.whoosh));
		// 0x10000 reports ES 1.0, which sends the splash to MainActivity.
		assertEquals(".activity.MainActivity", next(null, 0x10000, null));
		assertEquals(".activity.Dashboard3DActivity", next(null, 0x30000, 0));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_3d", false).commit();
		// With start_3d stored false, ES 2.0 and the permissions denied in the dialog, the splash
		// opens MainActivity.
		assertEquals(".activity.MainActivity", next(null, 0x20000, -1));
	}

	@Test
	public void exitAndLanguage() {
		assertEquals("finished", next(new Intent(app, SplashActivity.class).putExtra("EXIT", true), 0x20000, null));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "fr").commit();
		next(null, 0x20000, null);
		assertEquals("fr", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
