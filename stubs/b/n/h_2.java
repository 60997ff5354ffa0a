// Stand-in for androidx lifecycle's LifecycleObserver.
package b.n;

public interface h_2 {
}
