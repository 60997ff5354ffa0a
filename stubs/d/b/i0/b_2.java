// Stand-in for Braze's (Appboy's) in-app message interface.
package d.b.i0;

public interface b_2 {
}
