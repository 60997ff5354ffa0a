// Stand-in for androidx lifecycle's Lifecycle and its events.
package b.n;

public abstract class e_2 {
    // Event
    public enum a_2 {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
    }
}
