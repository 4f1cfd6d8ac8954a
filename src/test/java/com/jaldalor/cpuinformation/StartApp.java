/*
 * Launches the app the way Android would under Robolectric and prints what happens rather than
 * asserting it. It fakes a GL ES 2.0 device, optionally stores the start_3d preference, grants the
 * three runtime permissions, builds the manifest's launcher activity, marks its sounds loaded and
 * runs the main looper so the splash starts its next screen. That screen is then built with the
 * same intent. When it is the 3D dashboard, its renderer gets a surface and one frame so the
 * scene's objects and widgets can be listed, and finally the visible view tree is printed.
 */
package com.jaldalor.cpuinformation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldalor.cpuinformation.activity.Dashboard3DActivity;
import com.jaldalor.cpuinformation.activity.Dashboard3DScene;
import com.jaldalor.cpuinformation.activity.SplashActivity;
import com.mivoro.opengl.ModelRenderer;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric: the manifest's launcher, on a device that
 * reports OpenGL ES 2.0 and grants what is asked, then prints the screen it opens and what it shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false, adding
 * -Dstart_3d=false to store that setting first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reports ES 2.0;
        // the splash picks its next screen partly from this value.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        // The preference is written only when the property is given at all; Boolean.getBoolean
        // reads that same property, so any value other than "true" (ignoring case) stores false.
        if (System.getProperty("start_3d") != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("start_3d", Boolean.getBoolean("start_3d")).commit();
        }
        // The launcher is found from the manifest rather than named, so the cast to SplashActivity
        // below throws ClassCastException if the manifest names another launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        System.out.println("Launcher: " + launcher.getSimpleName());

        // Permissions are granted before the activity is built, so the splash finds them already
        // held during setup.
        for (String permission : new String[] {"android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}) {
            shadowOf(app).grantPermissions(permission);
        }
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // Robolectric's SoundPool reports a load only when told to, so each of the three sounds
        // the splash waits for is marked loaded here.
        android.media.SoundPool pool = com.mivoro.SoundPoolManager.getInstance().mSoundPool;
        for (int sound : new int[] {R.raw.click, R.raw.robot, R.raw.whoosh}) {
            shadowOf(pool).notifyResourceLoaded(sound, true);
        }
        // The splash starts its next screen 2000 ms after its last sound loads; with less idle
        // time getNextStartedActivity returns null and the next line throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity it names is built here from
        // that same intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Opens: " + screen.getClass().getSimpleName());
        if (screen instanceof Dashboard3DActivity) {
            ModelRenderer renderer = ((Dashboard3DActivity) screen).mGLView.getModelRenderer();
            // With no GL thread under Robolectric, the renderer callbacks are called by hand with
            // null GL arguments, in the order a real surface gives them, at 1080 x 1920;
            // onDrawFrame then runs one scene frame.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1080, 1920);
            renderer.onDrawFrame(null);
            Dashboard3DScene scene = ((Dashboard3DActivity) screen).mScene;
            int shown = 0;
            for (Object3DData obj : scene.getObjects()) shown += obj.isVisible() ? 1 : 0;
            System.out.println("3D scene: " + scene.getObjects().size() + " objects, " + shown + " shown, CPU "
                    + scene.mCPUGraph.mValues + " %, camera moving to z " + scene.getCamera().zPos);
            for (Object widget : new Object[] {scene.mControll, scene.mPlasmaRing, scene.mRoundClock,
                    scene.mAudioRing, scene.mExplosion, scene.mBattery, scene.mCPUGraph, scene.mContextMenu}) {
                System.out.println("  " + widget.getClass().getSimpleName());
            }
        }
        // Runs a further 1100 ms of delayed main-thread work, so the printed tree shows the screen
        // after that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first walk that adds two spaces of indent per level; a view that is not VISIBLE is
     * skipped together with all of its children, and any TextView, subclasses included, also shows
     * its text in quotes.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
