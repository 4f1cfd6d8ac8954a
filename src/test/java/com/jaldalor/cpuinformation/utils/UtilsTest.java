/*
 * Checks Utils: colour ints to RGBA floats, writing, finding and reading a file through the
 * context, and CPU usage readings.
 */
package com.jaldalor.cpuinformation.utils;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void colorsFilesAndCpu() {
		// 0xFF3300 has no alpha byte yet gives alpha 1, so a zero top byte counts as opaque; 0xFF
		// gives 1, 0x33 gives 0.2 and 0x00 gives 0. A top byte of 0x80 gives 128/255, about 0.5.
		assertArrayEquals(new float[] {1, 0.2f, 0, 1}, Utils.toFloatColor(0xFF3300), 1e-6f);
		assertEquals(0.5f, Utils.toFloatColor(0x80FFFFFF)[3], 0.01f);
		Context c = RuntimeEnvironment.getApplication();
		assertFalse(Utils.fileExists("a.txt"));
		Utils.writeFile(c, "a.txt", "x\ny");
		assertTrue(Utils.fileExists("a.txt"));
		assertEquals("x\ny", Utils.readFile(c, "a.txt"));
		// A missing file reads as "" rather than null or an exception.
		assertEquals("", Utils.readFile(c, "none.txt"));
		// Three readings in a row must each stay within 0 to 100.
		for (int i = 0; i < 3; i++) {
			float u = Utils.getCpuUsage();
			assertTrue(u >= 0 && u <= 100);
		}
	}
}
