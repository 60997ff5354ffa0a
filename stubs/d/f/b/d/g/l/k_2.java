// Stand-in for Play services' Result, under the name the app calls.
package d.f.b.d.g.l;

public interface k_2 {
}
