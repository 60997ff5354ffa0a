/*
 * A mutable float rectangle with field-by-field equality and a hash over the same four fields.
 */
package app.filter.gl;

public class FloatRect {
    /**
     * Public and mutable, so a rectangle used as a hash key must not change while it is stored.
     */
    public float x, y, width, height;

    public FloatRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FloatRect))
            return false;
        FloatRect other = (FloatRect) obj;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[]{x, y, width, height});
    }

    @Override
    public String toString() {
        // Produces text such as "x: 1.0, y: 2.0, w: 3.0, h: 4.0".
        StringBuilder sb = new StringBuilder();
        sb.append("x: ").append(x);
        sb.append(", y: ").append(y);
        sb.append(", w: ").append(width);
        sb.append(", h: ").append(height);
        return sb.toString();
    }
}
