package com.mivoro.widgets;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.SceneLoader;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

/**
 * The plasma ring: MyDrawer's shader paints it over a square that covers the view, as the
 * shader works in view pixels. The drawer is made on the GL thread, on the first frame of each
 * surface, from the shader files in external storage, which MyDrawer seeds with its own code.
 */
public class PlasmaRingWidget extends BaseWidgetInterface {
	public static final String VERTEX_FILE = "plasma_ring.vsh";
	public static final String FRAGMENT_FILE = "plasma_ring.fsh";

	public SceneLoader mParent = null;
	public MyDrawer mDrawer = null;
	public int mSurface = 0;	// the renderer's surface count that mDrawer was made for
	public Object3DData mSquare = null;
	public float[] mTheme = null;	// the theme colour the ring takes, null for MyDrawer's own
	public float[] mIdentity = new float[16];

	public PlasmaRingWidget(SceneLoader parent) {
		mParent = parent;
		Matrix.setIdentityM(mIdentity, 0);
		// -0.5..0.5 as MyDrawer's v_uv expects, scaled by 2 to fill the view without a camera
		m_vertexBuffer = makeFloatBuffer(new float[] {
				-0.5f, -0.5f, 0, 0.5f, -0.5f, 0, -0.5f, 0.5f, 0, 0.5f, 0.5f, 0 });
		mSquare = new Object3DData(m_vertexBuffer);
		mSquare.setDrawMode(GLES20.GL_TRIANGLE_STRIP);
		mSquare.setFaces(new WavefrontLoader.Faces(0));
		mSquare.setClickable(false);
		mSquare.setScale(2.0f, 2.0f, 1.0f);
	}

	public void applySettings(int theme, boolean glow) {
		mTheme = Utils.toFloatColor(theme);
		if (mDrawer != null) {
			applyColors();
		}
		// without glow there is no ring
		mSquare.setVisible(glow);
	}

	/**
	 * Every ring takes the theme colour; the first, brightest one is lifted above 1 to glow.
	 */
	public void applyColors() {
		if (mTheme == null) {
			return;
		}
		mDrawer.setColors(mTheme[0], mTheme[1], mTheme[2]);
		mDrawer.setColor(0, mTheme[0] * 2.5f, mTheme[1] * 2.5f, mTheme[2] * 2.5f);
	}

	@Override
	public void onPreDrawFrame(long lTime) {
		if (mDrawer == null || mSurface != ModelRenderer.sSurfaceCount) {
			String vertex = MyDrawer.loadShaders(mParent.getActivity(), VERTEX_FILE, 0);
			String fragment = MyDrawer.loadShaders(mParent.getActivity(), FRAGMENT_FILE, 1);
			mDrawer = new MyDrawer(vertex, fragment);
			mSurface = ModelRenderer.sSurfaceCount;
			applyColors();
		}
		if (!mSquare.isVisible()) {
			return;
		}
		ModelRenderer renderer = mParent.getGLView().getModelRenderer();
		mDrawer.mResolution[0] = renderer.getWidth();
		mDrawer.mResolution[1] = renderer.getHeight();
		mDrawer.updateValues();
		mDrawer.draw(mSquare, mIdentity, mIdentity);
	}
}
