// Stand-in for the 3D engine's drawer (the engine is not served here): compiles and links its
// shaders with GLES20 and draws an Object3DData with the given matrices. On a device the GL thread
// runs it; under Robolectric the GLES20 calls do nothing.
package org.andresoviedo.android_3d_model_engine.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.util.android.GLUtil;

import java.nio.FloatBuffer;

public class Object3DImpl {

    public final String id;
    public int mProgram;
    private final float[] modelMatrix = new float[16];
    private final float[] mvMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /** names are the attribute names, bound in order, and the uniforms the shaders declare. */
    public Object3DImpl(String id, String vertexCode, String fragmentCode, String... names) {
        this.id = id;
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, vertexCode));
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("a_")) {
                GLES20.glBindAttribLocation(mProgram, i, names[i]);
            }
        }
        GLES20.glLinkProgram(mProgram);
        GLUtil.checkGlError("glLinkProgram " + id);
    }

    private static int compile(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        GLUtil.checkGlError("glCompileShader");
        return shader;
    }

    public boolean supportsColors() {
        return true;
    }

    public void draw(Object3DData obj, float[] pMatrix, float[] vMatrix) {
        float[] pos = obj.getGlobalPosition();
        float[] rot = obj.getRotation();
        float[] scale = obj.getScale();
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, pos[0], pos[1], pos[2]);
        Matrix.rotateM(modelMatrix, 0, rot[0], 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, rot[1], 0, 1, 0);
        Matrix.rotateM(modelMatrix, 0, rot[2], 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, scale[0], scale[1], scale[2]);
        Matrix.multiplyMM(mvMatrix, 0, vMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, pMatrix, 0, mvMatrix, 0);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix"), 1, false, mvpMatrix, 0);
        if (supportsColors()) {
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "u_Color"), 1, obj.getColor(), 0);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "u_PointSize"), obj.getPointSize());
        GLES20.glLineWidth(obj.getLineWidth());

        FloatBuffer vertices = obj.getVertexArrayBuffer();
        vertices.position(0);
        int position = GLES20.glGetAttribLocation(mProgram, "a_Position");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, vertices);
        GLES20.glDrawArrays(obj.getDrawMode(), 0, vertices.capacity() / 3);
        GLES20.glDisableVertexAttribArray(position);
        GLUtil.checkGlError("draw " + id);
    }
}
