package app.frame;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix, as android.opengl.Matrix keeps them, that moves vertices.
 */
public class FrameData {
    public final float[] m = new float[16];

    public FrameData() {
        Matrix.setIdentityM(m, 0);
    }

    public void set(float[] matrix, int offset) {
        System.arraycopy(matrix, offset, m, 0, 16);
    }

    // v = M v, with no perspective divide
    public void transform(Vertex v) {
        float x = m[0] * v.x + m[4] * v.y + m[8] * v.z + m[12] * v.w;
        float y = m[1] * v.x + m[5] * v.y + m[9] * v.z + m[13] * v.w;
        float z = m[2] * v.x + m[6] * v.y + m[10] * v.z + m[14] * v.w;
        float w = m[3] * v.x + m[7] * v.y + m[11] * v.z + m[15] * v.w;
        v.set(x, y, z, w);
    }
}
