package com.jaldalor.cpuinformation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.CircularProgress;
import com.mivoro.MyAds;

/**
 * The screen opened without 3D: the device's CPU use in a ring, refreshed every second while
 * shown, and a button to the Android information.
 */
public class MainActivity extends AppCompatActivity {
	public CircularProgress mCpuProgress = null;
	public AdView m_adView = null;
	public Handler mHandler = new Handler(Looper.getMainLooper());
	public Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mCpuProgress.setProgress(Utils.getCpuUsage());
			mCpuProgress.refresh();
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Adds a banner to the layout; it loads an ad unless this is the pro version, where it is
	 * hidden.
	 */
	public static AdView createBannerAdd(RelativeLayout layout, Activity activity) {
		AdView adView = new AdView(activity);
		layout.addView(adView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (MyAds.isProVersion()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(new AdRequest.Builder().build());
		}
		return adView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		m_adView = createBannerAdd((RelativeLayout) findViewById(R.id.layout_ads_main), this);
		mCpuProgress = (CircularProgress) findViewById(R.id.cp_cpu);
		findViewById(R.id.btn_android_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AndroidInfoActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.post(mRefresh);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRefresh);
	}
}
