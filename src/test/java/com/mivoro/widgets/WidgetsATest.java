/*
 * Robolectric tests that start Dashboard3DActivity, drive its ModelRenderer by hand and check the
 * scene's widgets: the clock's date toggle, the audio ring radius, the music button cycle, pause
 * and destroy handling, and the plasma ring's uniforms and shader file. Taps given in scene
 * coordinates become screen pixels for the GL view's pick. The GL shadow keeps its records in
 * static fields, so they persist from test to test unless cleared.
 */
package com.mivoro.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.activity.Dashboard3DActivity;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.SoundPoolManager;
import com.mivoro.opengl.ModelRenderer;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.text.DateFormat;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsATest.GL.class)
public class WidgetsATest {
	/**
	 * Replaces five GLES20 calls. Uniform values are logged per program in call order, with the
	 * location argument dropped, and every shader source string is kept.
	 */
	@Implements(GLES20.class)
	public static class GL extends ShadowGLES20 {
		static int cur;
		static Map<Integer, List<Object>> sent = new HashMap<>();
		static List<String> src = new ArrayList<>();
		static void put(Object v) { sent.computeIfAbsent(cur, k -> new ArrayList<>()).add(v); }
		@Implementation protected static void glUseProgram(int p) { cur = p; }
		@Implementation protected static void glUniform1f(int l, float v) { put(v); }
		/**
		 * Logs the whole backing array whatever n is, and array() needs an array-backed buffer.
		 */
		@Implementation protected static void glUniform2fv(int l, int n, FloatBuffer b) { put(b.array()); }
		@Implementation protected static void glUniform3fv(int l, int n, FloatBuffer b) { put(b.array()); }
		@Implementation protected static void glShaderSource(int s, String code) { src.add(code); }
	}

	ActivityController<Dashboard3DActivity> c;
	Dashboard3DActivity a;
	ModelRenderer r;

	@Before
	public void start() {
		SoundPoolManager.mInstance = null;
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
		c = Robolectric.buildActivity(Dashboard3DActivity.class).setup();
		a = c.get();
		r = a.mGLView.getModelRenderer();
		// No GL thread runs here, so the surface callbacks are called directly. The 1080x1920 size
		// matches the 540 and 960 half-sizes used in tap.
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1080, 1920);
		r.onDrawFrame(null);
	}

	/**
	 * Projects (x, y, 0) with projection times view and divides by w to get coordinates in -1..1.
	 * It then maps them to pixels with y flipped, so normalized (0, 0) lands on the centre (540,
	 * 960).
	 */
	void tap(float x, float y) {
		float[] m = new float[16], p = new float[4];
		Matrix.multiplyMM(m, 0, r.getModelProjectionMatrix(), 0, r.getModelViewMatrix(), 0);
		Matrix.multiplyMV(p, 0, m, 0, new float[] { x, y, 0, 1 }, 0);
		a.mGLView.pick((p[0] / p[3] + 1) * 540, (1 - p[1] / p[3]) * 960);
	}

	@Test
	public void clockTapTogglesDate() {
		DateAnimation d = a.mScene.mRoundClock.mDateAnimation;
		assertArrayEquals(Utils.toFloatColor(0x3333ff), d.mCircle.getColor(), 0);
		tap(-2.8f, 5.0f);
		assertEquals(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.whoosh),
				shadowOf(Utils.mMediaPlayer).getDataSource());
		r.onDrawFrame(null);
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), d.mDrawnText);
		assertTrue(d.mCircle.isVisible());
		tap(-2.8f, 5.0f);
		// Moves the main looper's clock on by one second, so tasks posted there with a delay of up
		// to a second run before the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		r.onDrawFrame(null);
		assertNull(d.mDrawnText);
		assertFalse(d.mCircle.isVisible());
	}

	@Test
	public void ringFollowsCapture() {
		AudioRingWidget w = a.mScene.mAudioRing;
		a.mScene.responseFromAudioRequest(false);
		r.onDrawFrame(null);
		assertEquals(2.5f, w.mPoints.mRing.getVertexArrayBuffer().get(0), 1e-5);
		// A new int[1] holds 0, which is PackageManager.PERMISSION_GRANTED, so this reports the
		// audio request as granted.
		a.onRequestPermissionsResult(Dashboard3DActivity.REQUEST_AUDIO, new String[1], new int[1]);
		shadowOf(w.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			public int getWaveForm(byte[] b) {
				Arrays.fill(b, (byte) 0);
				return 0;
			}
		});
		shadowOf(w.mVisualizer).triggerDataCapture();
		r.onDrawFrame(null);
		FloatBuffer b = w.mPoints.mRing.getVertexArrayBuffer();
		assertEquals(3.0f, b.get(0), 1e-5);
		// Vertices sit three floats apart, so indices 3 and 4 are the x and y of the second
		// vertex, which must also lie at radius 3.
		assertEquals(3.0f, Math.hypot(b.get(3), b.get(4)), 1e-5);
	}

	@Test
	public void buttonStepsMusic() {
		AudioRingWidget w = a.mScene.mAudioRing;
		Uri bad = Uri.parse("file:///bad.mp3");
		// Makes setDataSource throw IOException for this URI, so the last checks can see a failed
		// load return false and drop the player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a, bad), new IOException());
		assertTrue(a.mScene.setBackgroundMusic(Uri.parse("file:///song.mp3")));
		ShadowMediaPlayer p = shadowOf(w.mPlayer);
		String[] words = { "Mute", "Stop", "Play" };
		for (int i = 0; i < 3; i++) {
			tap(0, 5.6f);
			assertEquals(words[i], w.mTextAnim.m_strText);
			// The three taps give Mute, Stop, Play, and playback is off only after the second.
			// Because i / 2 is integer division, the expected left volumes are 0, 0, then 1.
			assertEquals(i != 1, p.isReallyPlaying());
			assertEquals(i / 2, p.getLeftVolume(), 0);
		}
		assertEquals(R.drawable.play_audio, w.mIconId);
		assertFalse(a.mScene.setBackgroundMusic(bad));
		assertNull(w.mPlayer);
	}

	@Test
	public void lifecycleKeepsStopAndFrees() {
		AudioRingWidget w = a.mScene.mAudioRing;
		a.mScene.setBackgroundMusic(Uri.parse("file:///song.mp3"));
		a.mScene.responseFromAudioRequest(true);
		c.pause();
		assertFalse(w.mPlayer.isPlaying() || w.mVisualizer.getEnabled());
		c.resume();
		assertTrue(w.mPlayer.isPlaying() && w.mVisualizer.getEnabled());
		// Two steps from playing reach the stopped state, as the Mute and Stop labels above show,
		// and a stop must survive a pause and resume.
		w.nextState();
		w.nextState();
		c.pause().resume();
		assertFalse(w.mPlayer.isPlaying());
		c.pause().stop().destroy();
		assertNull(w.mPlayer);
		assertNull(w.mVisualizer);
	}

	@Test
	public void plasmaUniformsAndShaderFiles() {
		PlasmaRingWidget p = a.mScene.mPlasmaRing;
		assertEquals(MyDrawer.fragmentShaderCode, Utils.readFile(a, PlasmaRingWidget.FRAGMENT_FILE));
		// Moves the drawer's start time five seconds back, so the time uniform sent on the next
		// frame falls in [5, 6).
		p.mDrawer.mStartTime -= 5000;
		r.onDrawFrame(null);
		// The offsets from the end rely on the order the drawer sends its uniforms: the time, then
		// a 15-float colour array, then the resolution.
		List<Object> u = GL.sent.get(p.mDrawer.mProgram);
		float t = (Float) u.get(u.size() - 4);
		assertTrue(t >= 5 && t < 6);
		// Each (0.2, 0.2, 1) triple is 0x3333ff as floats, since 0x33 is 51 of 255.
		float[] c = { .5f, .5f, 2.5f, .2f, .2f, 1, .2f, .2f, 1, .2f, .2f, 1, .2f, .2f, 1 };
		assertArrayEquals(c, (float[]) u.get(u.size() - 3), 1e-6f);
		assertArrayEquals(new float[] { 1080, 1920 }, (float[]) u.get(u.size() - 2), 0);

		Utils.writeFile(a, PlasmaRingWidget.FRAGMENT_FILE, "edited");
		a.mScene.applySettings(30, 0x3333ff, false, "");
		GL.sent.clear();
		// Recreating the surface must compile the edited fragment file along with the built-in
		// vertex code. Clearing first lets the last check see that this frame logged no uniforms
		// for the drawer's current program.
		r.onSurfaceCreated(null, null);
		r.onDrawFrame(null);
		assertTrue(GL.src.contains("edited"));
		assertTrue(GL.src.contains(MyDrawer.vertexShaderCode));
		assertNull(GL.sent.get(p.mDrawer.mProgram));
	}
}
