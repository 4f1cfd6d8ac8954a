package com.mivoro.opengl;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/**
 * The objects a ModelRenderer draws on each frame, the camera that views them and the hooks a
 * scene overrides. Creating it makes it the scene of the given view.
 */
public class SceneLoader {
	public ModelSurfaceView mGLView;
	public Activity mActivity;
	public Camera mCamera = new Camera();
	// Widgets add objects from the UI thread while the GL thread draws them.
	public List<Object3DData> mObjects = new CopyOnWriteArrayList<Object3DData>();

	public SceneLoader(ModelSurfaceView view) {
		mGLView = view;
		mActivity = (Activity) view.getContext();
		view.mScene = this;
	}

	public void init() {
	}

	public void onStart() {
	}

	public void onPreDrawFrame(long currTime) {
	}

	public void processRotate(float dx, float dy) {
	}

	public void processMove(float dx, float dy) {
	}

	public void onLoadComplete(List<Object3DData> list) {
	}

	public void onLoadError(Exception ex) {
	}

	public Camera getCamera() {
		return mCamera;
	}

	public ModelSurfaceView getGLView() {
		return mGLView;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addObject(Object3DData obj) {
		mObjects.add(obj);
	}

	/** Puts obj first, so it is drawn before every other object. */
	public void preObject(Object3DData obj) {
		mObjects.add(0, obj);
	}

	public List<Object3DData> getObjects() {
		return mObjects;
	}
}
