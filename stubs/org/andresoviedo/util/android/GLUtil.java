// Stand-in for the 3D engine's GL helper (the engine is not served here): reports a GL error.
package org.andresoviedo.util.android;

import android.opengl.GLES20;
import android.util.Log;

public class GLUtil {
    public static boolean checkGlError(String op) {
        int error;
        boolean found = false;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GLUtil", op + ": glError " + error);
            found = true;
        }
        return found;
    }
}
