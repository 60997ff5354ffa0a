/*
 * Plain holder of an index, a threshold, an observer and a triggered flag; Observer declares no
 * methods.
 */
package app.gesture;

public class PoolEntry {
    public interface Observer {
    }
    public int index = 0;
    public float threshold = 0.0f;
    public Observer resolver = null;
    public boolean triggered = false;

    public PoolEntry(int index, float threshold, Observer resolver) {
		this.index = index;
		this.threshold = threshold;
		this.resolver = resolver;
    }
}
