// Stand-in for the 3D engine's model loader (the engine is not served here): only the face count.
package org.andresoviedo.android_3d_model_engine.services.wavefront;

public class WavefrontLoader {
    public static class Faces {
        public final int totalFaces;

        public Faces(int totalFaces) {
            this.totalFaces = totalFaces;
        }
    }
}
