/*
 * Hosts a GL view with a dashboard scene, set up once from the default preferences in onCreate and
 * then driven by the activity lifecycle. onResume restarts the view, the scene and accelerometer
 * delivery, then fades in; onPause stops them in the reverse order. A long press fades the scene
 * out and opens its context menu, and Back closes an open menu and fades back in instead of
 * leaving. Record-audio permission is asked for on M and above, and the scene hears the outcome
 * through responseFromAudioRequest, either at once or from the permission result.
 */
package com.jaldalor.cpuinformation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.mivoro.opengl.ModelSurfaceView;

/**
 * The 3D dashboard: a ModelSurfaceView showing a Dashboard3DScene, set up from the default
 * preferences and fed by the accelerometer while resumed.
 */
public class Dashboard3DActivity extends Activity implements SensorEventListener {
    /**
     * Matched in onRequestPermissionsResult so that only the result of this request reaches the
     * scene.
     */
    public static final int REQUEST_AUDIO = 1213;

    public ModelSurfaceView mGLView;
    public Dashboard3DScene mScene;
    public SensorManager mSensorManager;
    public Sensor mAccelerometer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLView = new ModelSurfaceView(this);
        mScene = new Dashboard3DScene(mGLView);
        mScene.init();
        setContentView(mGLView);

        // Defaults: 30 fps, the clock's own blue theme, glow on, no background track, battery shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mScene.applySettings(prefs.getInt("rot_speed", 30), prefs.getInt("theme", 0x3333ff),
                prefs.getBoolean("glow", true), prefs.getString("bg_track", ""));
        mScene.showHideBattery(prefs.getBoolean("show_battery", true));

        mGLView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The guard keeps a second long press on an open menu from fading out and opening
                // it again; returning true consumes the long click either way.
                if (!mScene.getContextMenu().isOpen()) {
                    mScene.fadeOut();
                    mScene.getContextMenu().open();
                }
                return true;
            }
        });

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Null on a device without an accelerometer, which is why onResume checks it before
        // registering.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Below M, RECORD_AUDIO is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_AUDIO);
        } else {
            mScene.responseFromAudioRequest(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            mScene.responseFromAudioRequest(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mGLView.onResume();
        mScene.onResume();
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        mScene.fadeIn();
    }

    @Override
    public void onPause() {
        // Unregistering first stops sensor events from reaching the scene after it has paused.
        mSensorManager.unregisterListener(this);
        mScene.onPause();
        mGLView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mScene.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the menu open, Back only closes it; the activity stays.
        if (mScene.getContextMenu().isOpen()) {
            mScene.getContextMenu().close();
            mScene.fadeIn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mScene.sensorChanged(event);
    }

    /**
     * Accuracy changes are ignored; only readings are forwarded to the scene.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
