/*
 * Builds a screen describing the device's Android release. It places a banner ad and sets up a
 * toolbar whose back arrow closes the screen. It then loads a JSON resource chosen by
 * AndroidInfoUtil and fills the text views from it, together with the running version string.
 * Tapping the release icon plays one of three giggle sounds with a haptic tap.
 */
package com.jaldalor.cpuinformation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.jaldalor.cpuinformation.utils.deviceinfoutils.AndroidInfoUtil;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import org.json.JSONObject;

/**
 * Shows information about the Android version of the device.
 */
public class AndroidInfoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView mAndroidInfoVersionName;
    public TextView mAndroidInfoVersionCode;
    public AdView m_adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_info);

        // Add ads
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_ads_system);
        m_adView = MainActivity.createBannerAdd(relativeLayout, this);

        // Toolbar init
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.android_information));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        // resource information from JSON
        JSONObject androidObj = AndroidInfoUtil.getMainObj(this, AndroidInfoUtil.getAndroidResource() + ".json");
        // A null object means the resource could not be read; returning here leaves every info
        // view with its layout defaults instead of failing on the lookups below.
        if (androidObj == null) {
            return;
        }

        String androidVerCode = AndroidInfoUtil.getAndroidVersionCode();
        // Drops a trailing ".0" only when the string is longer than three characters, so "10.0"
        // becomes "10" and "8.1.0" becomes "8.1", while "8.0" stays as is; the trimmed value is
        // also the key used for the API, release date and release notes lookups.
        if (androidVerCode.length() > 3 && androidVerCode.endsWith(".0")) {
            androidVerCode = androidVerCode.substring(0, androidVerCode.length() - 2);
        }
        TextView tv = (TextView) findViewById(R.id.android_version_name);
        tv.setText(AndroidInfoUtil.getAndroidVersionName());
        tv = (TextView) findViewById(R.id.android_version_code);
        tv.setText(androidVerCode);
        tv = (TextView) findViewById(R.id.android_major_version);
        tv.setText(AndroidInfoUtil.getMajorVersion(androidObj));
        tv = (TextView) findViewById(R.id.android_api_version);
        tv.setText(AndroidInfoUtil.getAPIVersion(androidObj, androidVerCode));
        tv = (TextView) findViewById(R.id.android_release_date);
        tv.setText(AndroidInfoUtil.getReleaseDate(androidObj, androidVerCode));
        tv = (TextView) findViewById(R.id.android_description);
        // Description and release notes are parsed as HTML, so the JSON text may carry markup.
        tv.setText(Html.fromHtml(AndroidInfoUtil.getDescription(androidObj)));
        tv = (TextView) findViewById(R.id.android_releases);
        tv.setText(Html.fromHtml(AndroidInfoUtil.getReleaseNotes(androidObj, androidVerCode)));

        String androidName = AndroidInfoUtil.getName(androidObj);
        // The localized prefix and the release name are joined with a space and rendered as HTML
        // below.
        String androidInfoText = getResources().getString(R.string.android_info) + " " + androidName;
        tv = (TextView) findViewById(R.id.tv_android);
        tv.setText(Html.fromHtml(androidInfoText));
        ImageView iv = (ImageView) findViewById(R.id.iv_icon);


        // The icon's drawable id comes from the JSON object through parseAndroidInfoIcon.
        iv.setImageResource(AndroidInfoUtil.parseAndroidInfoIcon(this, androidObj));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giggle();
            }
        });
    }

    /**
     * Plays a random giggle sound with haptic feedback.
     */
    private void giggle() {
        Random r = new Random();
        // nextInt(3) yields 0 to 2, one index per entry in sound_resources, so adding a sound
        // means raising this bound as well.
        int i = r.nextInt(3);
        ImageView iv = (ImageView)findViewById(R.id.iv_icon);
        iv.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        int[] sound_resources = {R.raw.giggle1, R.raw.giggle2, R.raw.giggle3};
        int music = sound_resources[i];
        Utils.mediaPlayerSound(this, music, 99, true);
    }
}
