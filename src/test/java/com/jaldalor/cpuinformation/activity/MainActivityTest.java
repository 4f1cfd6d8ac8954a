/*
 * Checks that the main screen rewrites its CPU ring text every second while resumed, keeps the ad
 * view gone, opens the Android information screen from its button, and stops updating the ring
 * once paused.
 */
package com.jaldalor.cpuinformation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.jaldalor.cpuinformation.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity a;

	// the ring's text after it is cleared and a second passes
	String ring() {
		// Writing "x" first means that a matching text after the second can only come from an
		// update during it; the pattern accepts a comma because the decimal separator follows the
		// locale.
		a.mCpuProgress.setText("x");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a.mCpuProgress.getText().toString();
	}

	@Test
	public void showsCpuAndOpensInfo() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		assertTrue(ring().matches("\\d+[.,]\\d%"));
		// A second call shows the update repeats rather than running once.
		assertTrue(ring().matches("\\d+[.,]\\d%"));
		assertEquals(View.GONE, a.m_adView.getVisibility());
		a.findViewById(R.id.btn_android_info).performClick();
		assertEquals(AndroidInfoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause();
		// After pause the "x" survives a whole second, so the periodic update no longer runs.
		assertEquals("x", ring());
	}
}
