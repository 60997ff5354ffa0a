package app.frame;

/**
 * A point in homogeneous coordinates.
 */
public class Vertex {
    public float x, y, z, w;

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
