/*
 * Checks the dashboard widgets one frame at a time. setUp gives the renderer a surface and one
 * frame, f() calls the scene's onPreDrawFrame with a frame time the test advances itself, and
 * tap() picks the pixel that shows a scene point. The tests cover the Earth turning under drag and
 * sensor input and fading, and the explosion, whose paused time is not counted. They also check
 * the battery arc and CPU graph following readings, and the context menu opening, starting the
 * info screen from a button and closing, including a close asked for while it is still opening.
 */
package com.mivoro.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.opengl.Matrix;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.jaldalor.cpuinformation.activity.AndroidInfoActivity;
import com.jaldalor.cpuinformation.activity.Dashboard3DActivity;
import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.mivoro.opengl.ModelRenderer;

import java.nio.FloatBuffer;
import java.time.Duration;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DashboardWidgetsTest {
	Dashboard3DActivity a;
	Dashboard3DScene s;
	ModelRenderer r;
	/**
	 * Starting a minute past the wall clock keeps every frame time nonzero; widgets such as
	 * ExplosionWidget treat a last time of 0 as no previous frame.
	 */
	long t = System.currentTimeMillis() + 60000;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Dashboard3DActivity.class).setup().get();
		s = a.mScene;
		r = a.mGLView.getModelRenderer();
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1080, 1920);
		r.onDrawFrame(null);
	}

	// one frame dt ms of frame time later
	void f(long dt) {
		t += dt;
		s.onPreDrawFrame(t);
	}

	// taps the pixel showing scene point x, y
	void tap(float x, float y) {
		float[] vp = new float[16], p = new float[4];
		Matrix.multiplyMM(vp, 0, r.getModelProjectionMatrix(), 0, r.getModelViewMatrix(), 0);
		Matrix.multiplyMV(p, 0, vp, 0, new float[] { x, y, 0, 1 }, 0);
		// Projects like Dashboard3DTest but calls pick directly instead of sending touch events.
		a.mGLView.pick((p[0] / p[3] + 1) * 540, (1 - p[1] / p[3]) * 960);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void earthTurnsFadesAndExplodes() {
		Object3DData e = s.mControll.mEarth;
		a.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.mGLView.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 140, 100, 0));
		a.onSensorChanged(SensorEventBuilder.newBuilder().setTimestamp(1)
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 5, 0, 8 }).build());
		assertEquals(19.5f, e.getRotation()[1], 1e-3);

		s.fadeIn();
		// The first frame after fadeIn only records the time; 500 ms more gives alpha 0.5, so a
		// fade lasts 1000 ms, and another 600 ms stops it at 1.
		f(1);
		f(500);
		assertEquals(0.5f, e.getColor()[3], 1e-3);
		f(600);
		assertEquals(1f, e.getColor()[3], 0);
		s.fadeOut();
		// Fading out over 1000 ms ends with the Earth hidden.
		f(1);
		f(1000);
		assertFalse(e.isVisible());
		s.fadeIn();

		ExplosionWidget x = s.mExplosion;
		// A tap on the scene origin triggers the explosion.
		tap(0, 0);
		assertTrue(x.mPoints.isVisible());
		f(1);
		// 750 ms of DURATION 1500 gives f = 0.5, so each coordinate is dir * 0.5 * SPREAD 2, at
		// most the point's speed of 1. Among 120 points, some coordinate should pass 0.3.
		f(750);
		FloatBuffer b = x.mPoints.getVertexArrayBuffer();
		float max = 0;
		for (int i = 0; i < b.limit(); i++) max = Math.max(max, Math.abs(b.get(i)));
		assertTrue(max > 0.3f && max <= 1f);
		// time paused does not count
		s.onPause();
		// While paused, onPreDrawFrame returns at once, so these 5000 ms are not counted.
		f(5000);
		s.onResume();
		// onResume cleared mLastTime, so this frame only takes the time and elapsed stays 750.
		f(1);
		f(700);
		// 750 + 700 = 1450 < 1500, so the burst is still shown; 100 ms more makes 1550 and hides
		// it.
		assertTrue(x.mPoints.isVisible());
		f(100);
		assertFalse(x.mPoints.isVisible());
	}

	@Test
	public void batteryAndGraphFollowReadings() {
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast is delivered by idling the looper, and the frame rebuilds the arc.
		f(1);
		// 42% : 43 pairs of vertices
		assertEquals(43 * 6, s.mBattery.mArc.getVertexArrayBuffer().limit());
		s.showHideBattery(false);
		assertFalse(s.mBattery.mArc.isVisible());

		int n = s.mCPUGraph.mValues.size();
		f(500);
		// Half a second of frame time adds no value, a full second adds one.
		assertEquals(n, s.mCPUGraph.mValues.size());
		f(500);
		assertEquals(n + 1, s.mCPUGraph.mValues.size());
		// the newest 30 span the graph's width
		for (int i = 0; i < 40; i++) f(1000);
		assertEquals(30, s.mCPUGraph.mValues.size());
		// 87 = 29 * 3, the first float of the thirtieth three-float vertex, which must sit at 2.
		assertEquals(2f, s.mCPUGraph.mGraph.getVertexArrayBuffer().get(87), 1e-4);
	}

	@Test
	public void menuRunsInStartsScreenAndRunsOut() {
		ContextMenu3D m = s.getContextMenu();
		// Drops any start already recorded; a tap where the button lies while the menu is closed
		// starts nothing.
		shadowOf(a).getNextStartedActivity();
		tap(1.25f, -3.1f);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.mGLView.performLongClick();
		assertTrue(m.isOpen());
		// Opening picks a random sound index, and closing must pick a different one.
		int sound = ContextMenu3D.iRandomNumber;
		assertTrue(sound >= 0);
		// the frame's three phases: 4, 8 and 12 vertices
		int[] n = new int[3];
		long[] at = { 300, 900, 1600 };
		for (int i = 0; i < 3; i++) {
			// Backdating mStartingTime by 300, 900 and 1600 ms puts the opening in each phase; the
			// counts are of nonzero floats among the first 36, up to three per placed vertex.
			m.mStar.mStartingTime = System.currentTimeMillis() - at[i];
			f(16);
			FloatBuffer b = m.mFrame.getVertexArrayBuffer();
			for (int k = 0; k < 36; k++) if (b.get(k) != 0) n[i]++;
		}
		assertArrayEquals(new int[] { 8, 16, 18 }, n);
		float k = m.mButtons[1].getScale()[0];
		// A button is still growing during the opening and reaches scale 1 once 2 s have run.
		assertTrue(k > 0.3f && k < 1);
		idle();
		assertEquals(1f, m.mButtons[1].getScale()[0], 0);
		tap(1.25f, -3.1f);
		assertEquals(AndroidInfoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.onBackPressed();
		assertFalse(m.isOpen());
		assertNotEquals(sound, ContextMenu3D.iRandomNumber);
		idle();
		assertFalse(m.mFrame.isVisible() || m.mButtons[1].isVisible());
		// a close asked for during the run in runs out after it
		a.mGLView.performLongClick();
		a.onBackPressed();
		idle();
		// The close waited for the opening: 2 s later the menu is still animating, its star
		// running in reverse.
		assertTrue(m.mAnimating && m.mStar.mDirection == -1);
		idle();
		// After the run out, the frame is hidden and the buttons no longer take taps.
		assertFalse(m.mFrame.isVisible() || m.mButtons[0].isClickable());
	}
}
