package com.mivoro.widgets;

import android.opengl.Matrix;

import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the scene's widgets: a vertex buffer, the turn that a drag gives and hooks run before
 * and after each frame.
 */
public abstract class BaseWidgetInterface {
	public static final float ROTATE_SPEED = 0.5f;	// degrees per unit of drag

	public FloatBuffer m_vertexBuffer = null;
	// degrees about x and y, for the widgets that a drag turns
	public float[] mRotation = { 0.0f, 0.0f };

	// direct buffer in native order, positioned at 0
	public static FloatBuffer makeFloatBuffer( float[] arr ) {
		ByteBuffer bb = ByteBuffer.allocateDirect( arr.length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put( arr );
		fb.position( 0 );
		return fb;
	}

	// begins a batch of text in the scene's current projection and view
	public static void beginText( GLText text, SceneLoader scene, float[] vpMatrix ) {
		ModelRenderer renderer = scene.getGLView().getModelRenderer();
		Matrix.multiplyMM( vpMatrix, 0, renderer.getModelProjectionMatrix(), 0,
				renderer.getModelViewMatrix(), 0 );
		text.begin( vpMatrix );
	}

	// turns obj by a drag of xDelta, yDelta
	public void rotate( Object3DData obj, float xDelta, float yDelta ) {
		mRotation[0] += yDelta * ROTATE_SPEED;
		mRotation[1] += xDelta * ROTATE_SPEED;
		obj.setRotation( mRotation[0], mRotation[1], 0 );
	}

	public void onPreDrawFrame( long lTime ) {
	}

	public void onPostDrawFrame( long lTime ) {
	}
}
