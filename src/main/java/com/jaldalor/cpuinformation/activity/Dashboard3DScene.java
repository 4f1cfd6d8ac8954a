/*
 * Runs a 3D dashboard scene on top of SceneLoader. init() caps the frame rate, creates the earth
 * control and the widgets, and registers a surface listener that sets the camera distance from the
 * view's aspect ratio once the surface exists. On each frame onPreDrawFrame animates the camera
 * and advances every widget unless the scene is paused. The activity drives the scene through the
 * public methods, which forward touches, sensor events, settings and lifecycle calls to the
 * matching widgets. Widget fields stay null until init() runs, and only the explosion and CPU
 * graph are null-checked.
 */
package com.jaldalor.cpuinformation.activity;

import android.hardware.SensorEvent;
import android.net.Uri;
import android.util.Log;

import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.ModelSurfaceView;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;
import com.mivoro.widgets.AudioRingWidget;
import com.mivoro.widgets.BatteryWidget;
import com.mivoro.widgets.CPUGraphWidget;
import com.mivoro.widgets.CenterEarthControl;
import com.mivoro.widgets.ContextMenu3D;
import com.mivoro.widgets.ExplosionWidget;
import com.mivoro.widgets.PlasmaRingWidget;
import com.mivoro.widgets.RoundClockWidget;

import java.util.List;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.util.android.ContentUtils;

public class Dashboard3DScene extends SceneLoader
{
    public CenterEarthControl mControll = null;
    public PlasmaRingWidget mPlasmaRing = null;
    public AudioRingWidget mAudioRing = null;
    public RoundClockWidget mRoundClock = null;
    public ExplosionWidget mExplosion = null;
    public CPUGraphWidget mCPUGraph = null;
    public BatteryWidget mBattery = null;
    public ContextMenu3D mContextMenu = null;

    public final boolean mFull;

    /**
     * Set by onPause and cleared by onResume; while true, onPreDrawFrame returns before touching
     * the camera or any widget, which freezes the scene.
     */
    public boolean mPaused = false;

    public Dashboard3DScene(ModelSurfaceView v)
    {
        super(v);
        mFull = true;
    }

    @Override
    public void onStart()
    {
        // Only logs; the scene's setup happens in init().
        Log.i("Dasboard3DScene", "START Should NOT be here");
    }

    public void adjustAspectRatio(int w, int h)
    {
        // Adjust the camera distance
        getCamera().zPos = 12 - (10 * ((float)w / (float)h));
    }

    @Override
    public void init()
    {
        // Caps rendering at 15 frames per second until applySettings replaces the cap with its
        // rotSpeed value.
        getGLView().getModelRenderer().setMaxFPS(15);
        ContentUtils.setThreadActivity(getActivity());

        mControll = new CenterEarthControl(this);

        mPlasmaRing = new PlasmaRingWidget(this);
        mRoundClock = new RoundClockWidget(this);
        mAudioRing = new AudioRingWidget(this);
        mExplosion = new ExplosionWidget(this);
        mBattery = new BatteryWidget(this);
        mContextMenu = new ContextMenu3D(this);
        mCPUGraph = new CPUGraphWidget(this);

        // adjustAspectRatio runs only in onSurfaceCreated, using the view size at that moment;
        // onSurfaceChanged only logs, so a later resize leaves the camera distance unchanged.
        getGLView().getModelRenderer().setOnSurfaceCreated(new ModelRenderer.SurfaceListener()
        {
            @Override
            public void onSurfaceChanged(int x, int y)
            {
                Log.i("RENDER", "DASHBOARD SCENE :::: SURFACE CHANGED W=" + x + " H=" + y);
            }

            @Override
            public void onSurfaceCreated()
            {
                Log.i("RENDER", "DASHBOARD SCENE :::: SURFACE CREATED");
                int sW = getGLView().getWidth();
                int sH = getGLView().getHeight();

                adjustAspectRatio(sW, sH);
            }
        });
    }

    public GLText getGLText()
    {
        // Text drawing is borrowed from the round clock widget, so this fails if it is called
        // before init() has created that widget.
        return mRoundClock.getGLText();
    }

    public void triggerExplosion(float x, float y, float z)
    {
        if(mExplosion == null)
        {
            return;
        }

        mExplosion.trigger( x, y, z);
    }


    public void onPostDrawFrame()
    {
    }

    @Override
    public void onPreDrawFrame(long currTime)
    {
        if(mPaused)
            return;

        getCamera().animate();

        mControll.onPreDrawFrame(currTime);
        mExplosion.onPreDrawFrame(currTime);
        mPlasmaRing.onPreDrawFrame(currTime);
        mRoundClock.onPreDrawFrame(currTime);
        mAudioRing.onPreDrawFrame(currTime);
        mBattery.onPreDrawFrame(currTime);
        mContextMenu.onPreDrawFrame(currTime);

        // The CPU graph is guarded here, and also in applySettings, processRotate and processMove,
        // while the other widgets are called without a check.
        if(mCPUGraph != null)
        {
            mCPUGraph.onPreDrawFrame(currTime);
        }
    }


    ///////////////////////////////////
    // Public API to control the active widgets from the activity.

    public void sensorChanged(SensorEvent event)
    {
        mControll.sensorChanged( event );
    }

    public void onResume()
    {
        // Clears the pause flag, but only the audio ring and the explosion receive resume calls,
        // matching the pair handled in onPause and onDestroy.
        mPaused = false;

        mAudioRing.onResume();
        mExplosion.onResume();
    }

    public void onPause()
    {
        mPaused = true;

        mAudioRing.onPause();
        mExplosion.onPause();
    }

    public void fadeIn()
    {
        mControll.fadeIn();
    }

    public void fadeOut()
    {
        mControll.fadeOut();
    }

    public void showHideBattery(boolean c)
    {
        mBattery.showHide(c);
    }

    public void applySettings(int rotSpeed, int quality, boolean glow, String bgTrackName)
    {
        // rotSpeed is passed straight through as the renderer's frame cap, so the speed setting
        // works by changing the frame rate; the audio ring gets the background track name in place
        // of the glow flag.
        getGLView().getModelRenderer().setMaxFPS(rotSpeed);
        mControll.applySettings(quality, glow);
        mExplosion.applySettings(quality, glow);
        mPlasmaRing.applySettings(quality, glow);
        mRoundClock.applySettings(quality, glow);
        mBattery.applySettings(quality, glow);
        mContextMenu.applySettings(quality, glow);
        mAudioRing.applySettings(quality, bgTrackName);

        if(mCPUGraph != null)
        {
            mCPUGraph.applySettings(quality, glow);
        }
    }

    public void responseFromAudioRequest(boolean ok)
    {
        mAudioRing.responseFromAudioRequest(ok);
    }

    public ContextMenu3D getContextMenu()
    {
        return mContextMenu;
    }

    public boolean setBackgroundMusic(Uri uri)
    {
        return mAudioRing.setBackgroundMusic(uri);
    }

    public CPUGraphWidget getCPUGraph()
    {
        return mCPUGraph;
    }

    @Override
    public void processRotate(float rx, float ry)
    {
        // A rotate gesture turns only the earth control and the CPU graph.
        mControll.processRotate(rx,ry);

        if(mCPUGraph != null)
        {
            mCPUGraph.processRotate(rx, ry);
        }
    }

    // For rotating the whole thing
    @Override
    public void processMove(float rx, float ry)
    {
        // A move gesture rotates the control, clock, audio ring, explosion, battery and CPU graph
        // together, but not the plasma ring or the context menu.
        mControll.processRotate(rx, ry);
        mRoundClock.processRotate(rx, ry);
        mAudioRing.processRotate(rx, ry);
        mExplosion.processRotate(rx, ry);
        mBattery.processRotate(rx, ry);

        if(mCPUGraph != null)
        {
            mCPUGraph.processRotate(rx, ry);
        }
    }

    @Override
    public void onLoadComplete(List<Object3DData> list)
    {
        Log.i("Dasboard3DScene", "COMPLETE Should NOT be here");
    }

    @Override
    public void onLoadError(Exception ex)
    {
        Log.i("Dasboard3DScene", "ERROR Should NOT be here");
    }

    public void onDestroy()
    {
        // Only the audio ring and the explosion get a teardown call; the other widgets get none
        // here.
        mAudioRing.onDestroy();
        mExplosion.onDestroy();
    }
}
