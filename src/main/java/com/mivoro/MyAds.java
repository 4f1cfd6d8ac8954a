/*
 * Drives a banner ad and an interstitial ad, with the interstitial gated by a day-of-week
 * schedule. The interstitial constructor loads an ad and starts a thread that downloads a JSON
 * schedule into m_strJSON. show posts showInterstitial to the main thread after m_iShowDelay
 * milliseconds. That method asks checkJSON for today's rule under CPUInformation/Default and falls
 * back to a built-in weekday cadence when nothing was downloaded. It then increments the shared
 * counter and shows the ad if m_bShow is set. The flag, counter and delay are static, so every
 * instance shares them.
 */
package com.mivoro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAds {
	public AdView mAdView;
	public InterstitialAd m_interstitialAd = null;
	public Activity m_activity = null;
	public static boolean m_bShow = true;
	/**
	 * Read before it is incremented, so the first call sees 0.
	 */
	public static int m_iShowCount = 0;
	public static int m_iShowDelay = 1000;
	public String m_strJSON = "";
	public URL m_url = null;

		public MyAds(Activity activity, Integer adViewId, Integer adDescriptionId) {
			m_activity = activity;
			mAdView = (AdView) m_activity.findViewById(adViewId);
			if (isProVersion())
				return;

			String adDesc = null;
			if(adDescriptionId>0)
				adDesc = m_activity.getResources().getString(adDescriptionId);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
	}

	public MyAds(Activity activity, String name, Integer interstitialId) {
			m_activity = activity;
			m_interstitialAd = new InterstitialAd(m_activity);
			m_interstitialAd.setAdUnitId(m_activity.getResources().getString(interstitialId));
			AdRequest adRequest = new AdRequest.Builder().build();
			m_interstitialAd.loadAd(adRequest);
			try {
				m_url = new URL("http://ads-config.example/CPUInformation.json");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// Until the download finishes, showInterstitial sees an empty string and uses the
			// built-in cadence.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						readData(); // fetches the ad schedule in the background
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
	}

	private boolean checkJSON() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		JSONObject mon = null, tue = null, wed = null, thu = null, fri = null, sat = null, sun = null;
		// All seven day keys must exist as objects; one missing entry fails the whole schedule and
		// returns false.
		try {
			JSONObject jobj = new JSONObject(m_strJSON);
			jobj = jobj.getJSONObject("CPUInformation");
			jobj = jobj.getJSONObject("Default");

			mon = jobj.getJSONObject("mon");
			tue = jobj.getJSONObject("tue");
			wed = jobj.getJSONObject("wed");
			thu = jobj.getJSONObject("thu");
			fri = jobj.getJSONObject("fri");
			sat = jobj.getJSONObject("sat");
			sun = jobj.getJSONObject("sun");
		} catch (JSONException e) {
			return false;
		}

		JSONObject today;
		switch (day) {
			case Calendar.MONDAY:
				today = mon;
				break;
			case Calendar.TUESDAY:
				today = tue;
				break;
			case Calendar.WEDNESDAY:
				today = wed;
				break;
			case Calendar.THURSDAY:
				today = thu;
				break;
			case Calendar.FRIDAY:
				today = fri;
				break;
			case Calendar.SATURDAY:
				today = sat;
				break;
			case Calendar.SUNDAY:
				today = sun;
				break;
			default:
				today = mon;
				break;
		}

		try {
			// Boolean.parseBoolean yields true only for "true" in any case, so any other text
			// hides the ad for the day; a non-numeric show_count returns false.
			String showToday = today.getString("show");
			String show_count = today.getString("show_count");

			boolean bShow = Boolean.parseBoolean(showToday);

			if(!bShow) {
				m_bShow = false;
				return true;
			}

			Integer count = Integer.parseInt(show_count);
			if(count > 0) {
				// With count 3, the ad shows when the counter is 1, 4, 7 and so on; with count 1, at
				// every call. A count of zero or less leaves the value of "show" in effect.
				bShow = (m_iShowCount % count) == 1 % count;
			}
			m_bShow = bShow;
		} catch (JSONException e) {
			return false;
		} catch (NumberFormatException e){
			return false;
		}
		return true;
	}

	public static boolean isProVersion() {
            return true;
        }

	private void readData() {
		m_strJSON = "";
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(m_url.openStream()))) {
			// Lines are joined without their line breaks; if reading fails, m_strJSON stays empty,
			// which selects the built-in cadence.
			String line, json = "";
			while ((line = reader.readLine()) != null) {
				json += line;
			}
			// Set whole, so that showInterstitial on the main thread never parses a partial read.
			m_strJSON = json;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void SetShowDelay(int iDelay){
		m_iShowDelay = iDelay;
	}

	public AdView getAdView() {
		return mAdView;
	}

	public InterstitialAd getInterstitial() {
		return m_interstitialAd;
	}

	public void reloadAds()
	{
		// Each ad is reloaded only if the matching constructor created it.
		if (isProVersion())
			return;

		if(mAdView!=null)
		{
			AdRequest adRequest2 = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest2);
		}

		if(m_interstitialAd!=null) {
			// Load Interstitial
			AdRequest adRequest = new AdRequest.Builder().build();
			m_interstitialAd.loadAd(adRequest);
		}
	}

	private void showInterstitial() {
		if (isProVersion())
			return;
		// without a schedule: Mon/Tue every 2nd call, Wed/Thu every 3rd call, other days always
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (!checkJSON()) {
			m_bShow = true;
			// A schedule that downloaded but failed to parse leaves m_bShow true, so the ad shows
			// on every call.
			if(m_strJSON.isEmpty()) {
				switch (day) {
					case Calendar.MONDAY:
					case Calendar.TUESDAY:
						// Because the counter is tested before the increment, Monday shows at
						// counter 1, 3, 5 and Wednesday at 2, 5, 8.
						m_bShow = (m_iShowCount%2)==1;
						break;
					case Calendar.WEDNESDAY:
					case Calendar.THURSDAY:
						m_bShow = (m_iShowCount%3)==2;
						break;
					default:
						m_bShow = true;
						break;
				}
			}
		}

		// Counted whether or not the ad shows, so the schedule's modulus advances on every call.
		m_iShowCount++;
		if(m_bShow) {
			try {
				m_interstitialAd.show();
			}catch (java.lang.IllegalStateException e){
				e.printStackTrace();
			}
		}
	}

	public void show()
	{
		// show interstitial ad after the configured delay
		Handler handler = new Handler(Looper.getMainLooper());
		// Posted to the main looper, so the ad call runs on the UI thread whatever thread calls
		// show; each call schedules its own run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showInterstitial();
			}
		}, m_iShowDelay);
	}

}
