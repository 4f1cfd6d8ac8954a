// Stand-in for the 3D engine's model object (the engine is not served here): keeps what its setters
// set and hands it back to the renderer.
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

import java.nio.FloatBuffer;

public class Object3DData {

    public interface OnClickListener {
        void onClickListener(Object3DData source, float[] touchPoint);
    }

    private FloatBuffer vertexArrayBuffer;
    private int drawMode;
    private WavefrontLoader.Faces faces;
    private float[] color = {1, 1, 1, 1};
    private float pointSize = 1;
    private float lineWidth = 1;
    private boolean clickable;
    private boolean visible = true;
    private float[] globalPosition = new float[3];
    private float[] scale = {1, 1, 1};
    private float[] rotation = new float[3];
    private OnClickListener onClickListener;

    public Object3DData(FloatBuffer vertexArrayBuffer) {
        this.vertexArrayBuffer = vertexArrayBuffer;
    }

    public FloatBuffer getVertexArrayBuffer() {
        return vertexArrayBuffer;
    }

    public void setVertexArrayBuffer(FloatBuffer vertexArrayBuffer) {
        this.vertexArrayBuffer = vertexArrayBuffer;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public WavefrontLoader.Faces getFaces() {
        return faces;
    }

    public void setFaces(WavefrontLoader.Faces faces) {
        this.faces = faces;
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float r, float g, float b, float a) {
        this.color = new float[]{r, g, b, a};
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float[] getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(float x, float y, float z) {
        this.globalPosition = new float[]{x, y, z};
    }

    public float[] getScale() {
        return scale;
    }

    public void setScale(float x, float y, float z) {
        this.scale = new float[]{x, y, z};
    }

    /** Degrees about the x, y and z axes. */
    public float[] getRotation() {
        return rotation;
    }

    public void setRotation(float x, float y, float z) {
        this.rotation = new float[]{x, y, z};
    }

    public float getRotationZ() {
        return rotation[2];
    }

    public void setRotationZ(float rotationZ) {
        setRotation(rotation[0], rotation[1], rotationZ);
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
