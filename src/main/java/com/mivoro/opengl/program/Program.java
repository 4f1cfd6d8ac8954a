package com.mivoro.opengl.program;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader helpers for widgets that keep their own GL program.
 */
public class Program {

	/** Compiles code as a shader of the given type; gives 0 where it fails. */
	public static int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e("PROGRAM", "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	public static void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("PROGRAM", op + ": glError " + error);
		}
	}
}
