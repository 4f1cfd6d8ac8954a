/*
 * Checks the Android information screen. The first test expects the release texts, icon and
 * description that the screen shows for the SDK the test runs at. A click on the icon must start
 * one of three giggle sounds through Utils' shared MediaPlayer, and the toolbar's image button
 * must finish the activity. The second test sets a release string the screen has no entry for, so
 * every field stays empty and only the toolbar title remains.
 */
package com.jaldalor.cpuinformation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AndroidInfoActivityTest {
	AndroidInfoActivity a;

	String t(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionAndActs() {
		// Robolectric's MediaPlayer needs media info for a data source before it can be prepared
		// and started; every source here gets a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(500, 0));
		a = Robolectric.buildActivity(AndroidInfoActivity.class).setup().get();
		assertEquals("Android Information", a.getSupportActionBar().getTitle());
		// The six fields, joined with spaces, must match exactly, so this holds only for the
		// Android release that Robolectric's SDK level here reports.
		assertEquals("Android Vanilla Ice Cream VANILLA_ICE_CREAM 15 15 35 September 3, 2024",
				String.join(" ", t(R.id.tv_android), t(R.id.android_version_name), t(R.id.android_version_code),
						t(R.id.android_major_version), t(R.id.android_api_version), t(R.id.android_release_date)));
		assertTrue(t(R.id.android_description).startsWith("Android 15, codenamed Vanilla Ice Cream, is"));
		assertTrue(t(R.id.android_releases).contains("Private space"));
		ImageView iv = a.findViewById(R.id.iv_icon);
		assertEquals(R.drawable.android_15, shadowOf(iv.getDrawable()).getCreatedFromResId());
		iv.performClick();
		ShadowMediaPlayer mp = shadowOf(Utils.mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		assertTrue(Arrays.asList(R.raw.giggle1, R.raw.giggle2, R.raw.giggle3).contains(mp.getSourceResId()));
		// Every ImageButton child of the toolbar is clicked; isFinishing afterwards shows that one
		// of them ends the activity.
		ViewGroup bar = a.toolbar;
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				bar.getChildAt(i).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noJsonShowsToolbarOnly() {
		// With release "99" the lookup finds nothing: the three texts are empty and the icon gets
		// no drawable, yet the title is still set.
		ShadowBuild.setVersionRelease("99");
		a = Robolectric.buildActivity(AndroidInfoActivity.class).setup().get();
		assertEquals("", t(R.id.tv_android) + t(R.id.android_version_name) + t(R.id.android_releases));
		assertNull(((ImageView) a.findViewById(R.id.iv_icon)).getDrawable());
		assertEquals("Android Information", a.getSupportActionBar().getTitle());
	}
}
