/*
 * Exercises the 3D dashboard with its renderer driven by hand. Frames advance the clock and move
 * the camera toward its fitted distance, are throttled so four take at least 300 ms, and change
 * nothing once paused. Taps are picked against the clock's tick ring in scene coordinates, while
 * drags and two-finger moves reach a SceneLoader. The activity passes the audio permission and
 * accelerometer readings to the scene and opens and closes the context menu. TriangleWidget writes
 * its shader files only when they are absent and links them.
 */
package com.mivoro.opengl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.jaldalor.cpuinformation.activity.Dashboard3DActivity;
import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.widgets.TriangleWidget;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class Dashboard3DTest {
	ActivityController<Dashboard3DActivity> c;
	Dashboard3DActivity a;
	Dashboard3DScene s;
	ModelRenderer r;

	void start() {
		// setup() creates, starts and resumes the activity; the surface calls follow by hand
		// because Robolectric runs no GL thread, and no frame is drawn yet.
		c = Robolectric.buildActivity(Dashboard3DActivity.class).setup();
		a = c.get();
		s = a.mScene;
		r = a.mGLView.getModelRenderer();
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1080, 1920);
	}

	@Test
	public void framesAdvanceSceneNoFasterThanCap() {
		// Stored before start so that the scene reads it when it is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("rot_speed", 10).commit();
		start();
		for (Object w : new Object[] { s.mControll, s.mPlasmaRing, s.mAudioRing, s.mRoundClock,
				s.mExplosion, s.mCPUGraph, s.mBattery, s.mContextMenu })
			assertNotNull(w);
		assertTrue(s.getObjects().containsAll(Arrays.asList(s.mRoundClock.mClock)));
		// Expected camera distance for the view's aspect: for a 1080 x 1920 view, 12 - 10 * 0.5625
		// = 6.375.
		float fit = 12 - 10f * a.mGLView.getWidth() / a.mGLView.getHeight();
		assertEquals(fit, s.getCamera().zPos, 1e-4);

		Object3DData sec = s.mRoundClock.mClock[0];
		FloatBuffer b = sec.getVertexArrayBuffer();
		float z0 = s.getCamera().mCurrZ;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			r.onDrawFrame(null);
		// Four frames taking at least 300 ms of uptime means each frame waits, about 75 ms on
		// average.
		assertTrue(SystemClock.uptimeMillis() - t >= 300);
		// The clock's first object gets a new vertex buffer, not an edited one.
		assertNotSame(b, sec.getVertexArrayBuffer());
		float z = s.getCamera().mCurrZ;
		// mCurrZ moves from its start toward zPos, and four frames must close more than 10% of
		// that gap.
		assertTrue(Math.abs(z - fit) < Math.abs(z0 - fit) * 0.9);

		c.pause();
		b = sec.getVertexArrayBuffer();
		r.onDrawFrame(null);
		// After pause a frame neither rebuilds the clock's buffer nor moves the camera.
		assertSame(b, sec.getVertexArrayBuffer());
		assertEquals(z, s.getCamera().mCurrZ, 0);
		// Element 14 of the column-major model-view matrix is the z translation, which holds
		// -mCurrZ.
		assertEquals(-z, r.getModelViewMatrix()[14], 1e-4);
	}

	@Test
	public void tapReachesClockTicksAndDragsReachScene() {
		start();
		r.onDrawFrame(null);
		Object3DData ticks = s.mRoundClock.mClock[6];
		Object3DData.OnClickListener clock = ticks.getOnClickListener();
		float[][] hit = new float[1][];
		ticks.setOnClickListener((o, p) -> {
			hit[0] = p;
			clock.onClickListener(o, p);
		});
		float[] vp = new float[16], q = new float[4];
		Matrix.multiplyMM(vp, 0, r.getModelProjectionMatrix(), 0, r.getModelViewMatrix(), 0);
		Matrix.multiplyMV(q, 0, vp, 0, new float[] { -2.8f, 5.5f, 0, 1 }, 0);
		// Projects scene point (-2.8, 5.5) to normalized device coordinates, then to pixels of the
		// 1080 x 1920 surface; y is flipped because pixel rows grow downward.
		float x = (q[0] / q[3] + 1) * 540, y = (1 - q[1] / q[3]) * 960;
		// A tap at the centre, then one on the point while the ticks are hidden, must both leave
		// hit null, so picking skips invisible objects.
		tap(540, 960);
		ticks.setVisible(false);
		tap(x, y);
		assertNull(hit[0]);
		ticks.setVisible(true);
		tap(x, y);
		// The listener gets the hit in scene coordinates within 1e-3 of the projected point, and
		// the wrapped listener still runs and shows the date animation.
		assertEquals(-2.8f, hit[0][0], 1e-3);
		assertEquals(5.5f, hit[0][1], 1e-3);
		assertTrue(s.mRoundClock.mDateAnimation.mShow);

		float[] d = new float[4];
		// The sums in d show that the touches that follow reach this new instance's overrides,
		// although it is never stored.
		new SceneLoader(a.mGLView) {
			public void processRotate(float dx, float dy) {
				d[0] += dx;
				d[1] += dy;
			}

			public void processMove(float dx, float dy) {
				d[2] += dx;
				d[3] += dy;
			}
		};
		// One-finger drag from (0, 0) to (30, -40) and up counts as rotation: 30, -40.
		touch(0, 0, 0);
		touch(2, 30, -40);
		touch(1, 30, -40);
		touch(0, 0, 0);
		// 5 | 1 << 8 is ACTION_POINTER_DOWN for pointer index 1, and 6 | 1 << 8 is its
		// ACTION_POINTER_UP. Both fingers moving by (10, 20) count as a move of 10, 20 and add
		// nothing to rotation.
		touch(5 | 1 << 8, 0, 0, 100, 0);
		touch(2, 10, 20, 110, 20);
		touch(6 | 1 << 8, 10, 20, 110, 20);
		touch(1, 10, 20);
		assertArrayEquals(new float[] { 30, -40, 10, 20 }, d, 1e-4f);
	}

	@Test
	public void activityFeedsSceneAndMenuOpensAndCloses() {
		SensorManager m = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(m).addSensor(acc);
		start();
		// Setup asks for audio, and the visualizer exists only after the result; new int[1] holds
		// 0, which is PERMISSION_GRANTED.
		assertEquals(Dashboard3DActivity.REQUEST_AUDIO, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNull(s.mAudioRing.mVisualizer);
		a.onRequestPermissionsResult(Dashboard3DActivity.REQUEST_AUDIO, new String[1], new int[1]);
		assertNotNull(s.mAudioRing.mVisualizer);

		SensorEvent e = SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 10, 0, 0 }).build();
		shadowOf(m).sendSensorEventToListeners(e);
		float rot = s.mControll.mRotation[1];
		// An accelerometer reading of 10 on x turns the Earth control about y.
		assertNotEquals(0, rot, 0);

		assertEquals(1, s.mControll.mFadeDir);
		// A touch held down for a second makes a long press, which opens the menu and flips
		// mFadeDir to -1.
		touch(0, 9, 9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(s.getContextMenu().isOpen());
		assertEquals(-1, s.mControll.mFadeDir);
		// The first back closes the menu and sets the fade back to 1 without finishing; only the
		// second back finishes the activity.
		a.onBackPressed();
		assertFalse(s.getContextMenu().isOpen());
		assertEquals(1, s.mControll.mFadeDir);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		c.pause();
		shadowOf(m).sendSensorEventToListeners(e);
		// Once paused, sensor events no longer change the rotation.
		assertEquals(rot, s.mControll.mRotation[1], 0);
	}

	@Test
	public void triangleWritesShadersOnceAndLinks() {
		start();
		TriangleWidget t = new TriangleWidget(s);
		// The first surface writes both shader files from the widget's code fields and links a
		// program.
		r.onSurfaceCreated(null, null);
		assertEquals(t.vertexShaderCode, Utils.readFile(a, "tri_vertex.txt"));
		assertEquals(t.fragmentShaderCode, Utils.readFile(a, "tri_fragment.txt"));
		assertTrue(t.mProgram > 0);
		Utils.writeFile(a, "tri_vertex.txt", "v");
		// A file that already exists is read and kept, not overwritten, on the next surface.
		r.onSurfaceCreated(null, null);
		assertEquals("v", Utils.readFile(a, "tri_vertex.txt"));
		// draw() must run without throwing under Robolectric.
		t.draw();
	}

	void tap(float x, float y) {
		touch(0, x, y);
		touch(1, x, y);
	}

	/**
	 * Builds one MotionEvent with a pointer for each x, y pair, with ids 0 upward, and sends it
	 * through dispatchTouchEvent so the view's own touch and long-press handling runs.
	 */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		a.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
