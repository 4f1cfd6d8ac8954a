/*
 * Shows a splash screen that animates the logo, loads three sounds and, two seconds after they
 * load, opens either the 3D dashboard or the main activity. onCreate applies the saved language,
 * handles an EXIT request and, on Android 6.0 and later, asks for any missing runtime permissions.
 * mStartingActivity gates onResume: while it is true nothing starts, and clearing it lets onResume
 * call testOpenGL. testOpenGL then starts the animation and sound loading, and the sound pool's
 * success callback triggers startTheActivity.
 */
package com.jaldalor.cpuinformation.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.SettingsUtil;
import com.mivoro.MyAds;
import com.mivoro.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    /**
     * While true, onResume returns without starting anything. onCreate clears it when all
     * permissions are already held, and the permission callback clears it once the user has
     * answered.
     */
    public boolean mStartingActivity = true;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    public static final int REQUEST_ALL = 1212;
    public ImageView mLogo = null;

    private void startAnimation() {
        mLogo = (ImageView) findViewById(R.id.iv_icon);
        // Over 1800 ms together, the logo grows from nothing to three times its size while fading
        // in from 20% to full opacity.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mLogo, "scaleX", 0.0f, 3.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mLogo, "scaleY", 0.0f, 3.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mLogo, "alpha", 0.2f, 1.0f);

        scaleX.setDuration(1800);
        scaleY.setDuration(1800);
        alpha.setDuration(1800);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleX).with(scaleY).with(alpha);

        scaleDown.start();
    }

    private void startTheActivity() {
        // Posting to the main looper lets the target activity start from the UI thread 2000 ms
        // after the sounds have loaded.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Start the 3D dashboard if OpenGL ES 2.0 is supported and enabled, otherwise the main activity
                android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
                android.content.pm.ConfigurationInfo gles = am.getDeviceConfigurationInfo();
                // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
                // lower 16. For example, 3.0 is 0x30000 and passes, while 1.1 is 0x10001 and
                // fails.
                boolean supports_gles2 = gles.reqGlEsVersion >= 0x20000;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                // The default of true selects the 3D dashboard when the preference has never been
                // saved.
                boolean start3D = sharedPreferences.getBoolean("start_3d", true);

                Intent startIntent;
                if (supports_gles2 && start3D)
                    startIntent = new Intent(SplashActivity.this, Dashboard3DActivity.class);
                else
                    startIntent = new Intent(SplashActivity.this, MainActivity.class);

                startActivity(startIntent);
            }
        }, 2000);

    }

    /**
     * Does no OpenGL query itself; the GL check happens later in startTheActivity. Clearing the
     * flag here keeps it false for later resumes.
     */
    private void testOpenGL() {
        mStartingActivity = false;

        startAnimation();
        SoundPoolManager.CreateInstance();
        List<Integer> soundIDList = new ArrayList<Integer>();
        soundIDList.add(R.raw.click);
        soundIDList.add(R.raw.robot);
        soundIDList.add(R.raw.whoosh);
        SoundPoolManager.getInstance().setSounds(soundIDList);
        // Navigation starts only from this success callback, so it depends on the sound pool
        // finishing its load.
        SoundPoolManager.getInstance().InitializeSoundPool(
                this,
                new SoundPoolManager.ISoundPoolLoaded() {
                    public void onSuccess() {
                        startTheActivity();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = Locale.getDefault().getLanguage();
        // Uses the saved "language" preference, falling back to the device's language code, for
        // example "en".
        SettingsUtil.setLanguage(
                this,
                PreferenceManager.getDefaultSharedPreferences(this).getString("language", lang));
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        // Finishing here leaves mStartingActivity true, so onResume returns early even if it runs.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        boolean hasAllPermissions = true;

        // Below API 23, permissions are granted at install time, so hasAllPermissions stays true
        // and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                String[] perm_list = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // The request is asynchronous, so the flag stays true and onResume holds back
                // until the answer arrives.
                requestPermissions(perm_list, REQUEST_ALL);
                hasAllPermissions = false;
            }
        }

        // The pro build swaps in its own launcher icon before the animation uses this view.
        ImageView logo = (ImageView) findViewById(R.id.iv_icon);
        if (MyAds.isProVersion()) {
            logo.setImageResource(R.mipmap.ic_launcher_pro);
        }

        if (hasAllPermissions) {
            mStartingActivity = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_ALL: {
                boolean r1 = false;
                boolean r2 = false;
                boolean r3 = false;

                // grantResults can be empty if the request is interrupted, so each index is
                // checked against the length before it is read.
                if (grantResults.length > 0) {
                    // READ_PHONE_STATE
                    r1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }

                if (grantResults.length > 1) {
                    r2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }

                if (grantResults.length > 2) {
                    r3 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                }

                // The sequence continues whether or not any permission was granted: the answer
                // arrives while the splash is paused, and onResume, which follows, starts it once.
                mStartingActivity = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root layout is redrawn on every resume, including the first one after the permission
        // dialog closes.
        ViewGroup mainView = (ViewGroup) findViewById(R.id.rl_main);
        mainView.invalidate();

        if (mStartingActivity)
            return;

        testOpenGL();
    }
}
