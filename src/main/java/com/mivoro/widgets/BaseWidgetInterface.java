package com.mivoro.widgets;

import android.opengl.Matrix;

import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the scene's widgets: a vertex buffer and hooks run before and after each frame.
 */
public abstract class BaseWidgetInterface {
	public FloatBuffer m_vertexBuffer = null;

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

	public void onPreDrawFrame( long lTime ) {
	}

	public void onPostDrawFrame( long lTime ) {
	}
}
