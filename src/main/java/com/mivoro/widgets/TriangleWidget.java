package com.mivoro.widgets;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;

import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.ModelRenderer;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.Program;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one flat triangle. All GL setup waits until the renderer reports a surface, because GLES20
 * calls need a current context.
 */
public class TriangleWidget extends Program {
	public FloatBuffer vertexBuffer;

	public static final int COORDS_PER_VERTEX = 3;
	public static float triangleCoords[] = { // in counterclockwise order:
	0.0f, 0.622008459f, 0.0f, // top
			-0.5f, -0.311004243f, 0.0f, // bottom left
			0.5f, -0.311004243f, 0.0f // bottom right
	};

	public String vertexShaderCode =
	// This matrix member variable provides a hook to manipulate
	// the coordinates of the objects that use this vertex shader
	"uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {"
			+
			// The matrix must be included as a modifier of gl_Position.
			// Note that the uMVPMatrix factor *must be first* in order
			// for the matrix multiplication product to be correct.
			"  gl_Position = uMVPMatrix * vPosition;" + "}";

	public String fragmentShaderCode = "precision mediump float;"
			+ "uniform vec4 vColor;" + "void main() {"
			+ "  gl_FragColor = vColor;" + "}";

	public int mProgram;
	public int mPositionHandle;
	public int mColorHandle;
	// number of vertices in this array
	public int vertexCount = triangleCoords.length / COORDS_PER_VERTEX;
	public int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

	public float color[] = { 0.63671875f, 0.76953125f, 0.22265625f, 0.0f };

	public int mMVPMatrixHandle;
	public final float[] mMVPMatrix = new float[16];
	public final float[] mProjectionMatrix = new float[16];
	public final float[] mViewMatrix = new float[16];

	public TriangleWidget(final SceneLoader parent) {
		
		final TriangleWidget me = this;
		// Get ready to draw
		parent.getGLView().getModelRenderer().setOnSurfaceCreated(new ModelRenderer.SurfaceListener() {
			@Override
			public void onSurfaceCreated() {
				initMe(parent);
			}

			@Override
			public void onSurfaceChanged(int width, int height) {
				me.onSurfaceChanged(width,height);
			}
		});
	}

	public void draw() {
		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0.0f);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		draw(mMVPMatrix);
	}

	public void draw(float[] mvpMatrix) {
		// Add program to OpenGL environment
		GLES20.glUseProgram(mProgram);

		// get handle to vertex shader's vPosition member
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Prepare the triangle coordinate data
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
									 GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		// Set color for drawing the triangle
		mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
		GLES20.glUniform4fv(mColorHandle, 1, color, 0);

		// get handle to shape's transformation matrix
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		Program.checkGlError("glGetUniformLocation");

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		Program.checkGlError("glUniformMatrix4fv");

		// Draw the triangle
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}

	/**
	 * Runs on the GL thread from onSurfaceCreated, where a context is current.
	 */
	public void initMe(final SceneLoader parent) {
		Log.i("RENDER", "initMe");
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				triangleCoords.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vertexBuffer = bb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		vertexBuffer.put(triangleCoords);
		// set the buffer to read the first coordinate
		vertexBuffer.position(0);

		Context c = parent.getGLView().getContext();
		Log.i("PROGRAM", " Root dir = "+Environment.getExternalStorageDirectory().getAbsolutePath());
		String sVertexFile = "tri_vertex.txt";
		String sFragmentFile = "tri_fragment.txt";
		// Shader files are written only when absent and are always read back. Once a file exists,
		// its contents replace the source strings above.
		if ( !Utils.fileExists(sVertexFile))
		{
			Utils.writeFile( c, sVertexFile, vertexShaderCode );
			Log.i("PROGRAM", "Writing to vertex file");
		}
		if ( !Utils.fileExists(sFragmentFile))
		{
			Utils.writeFile( c, sFragmentFile, fragmentShaderCode );
			Log.i("PROGRAM", "Writing to fragment file : "+sFragmentFile );
		}		
		String sLoadVertexCode = Utils.readFile( c, sVertexFile );
		String sLoadFragmentCode = Utils.readFile( c, sFragmentFile );
		Log.v("PROGRAM", "VERTEX   CODE : "+sLoadVertexCode );
		Log.v("PROGRAM", "FRAGMENT CODE : "+sLoadFragmentCode );
		
		int vertexShader = Program.loadShader(GLES20.GL_VERTEX_SHADER,
				sLoadVertexCode);
		int fragmentShader = Program.loadShader(GLES20.GL_FRAGMENT_SHADER,
				sLoadFragmentCode);

		// create empty OpenGL ES Program
		mProgram = GLES20.glCreateProgram();

		// add the vertex shader to program
		GLES20.glAttachShader(mProgram, vertexShader);

		// add the fragment shader to program
		GLES20.glAttachShader(mProgram, fragmentShader);

		// creates OpenGL ES program executables
		GLES20.glLinkProgram(mProgram);

		ModelRenderer renderer = parent.getGLView().getModelRenderer();
		// Sets the viewport and projection now, so draw has a projection even before any size
		// change is reported.
		onSurfaceChanged( renderer.getWidth(), renderer.getHeight() );
		
		GLES20.glClearColor(0f, 0f, 0f, 0.6f );
		Log.i("RENDER", "initMe W= "+renderer.getWidth()+" H="+renderer.getHeight());
	}

	public void onSurfaceChanged(int width, int height) {
		// Set the OpenGL viewport to the same size as the surface.
		if (width == 0) width = 1000;
		if (height == 0) height = 500;
		GLES20.glViewport(0, 0, width, height);

		// Create a new perspective projection matrix. The height will stay the
		// same
		// while the width will vary as per aspect ratio.
		final float ratio = width / (float)height;
		final float left = -ratio;
		final float right = ratio;
		final float bottom = -1.0f;
		final float top = 1.0f;
		final float near = 3.0f;
		final float far = 7.0f;
		Log.i("RENDER", "SET PROJECTION MATRIX for W="+width+" H="+height);
		
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
	}
}
