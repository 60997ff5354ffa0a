// Stand-in for Play services' task completion listener, under the names the app calls.
package d.f.b.d.r;

public interface d_2<T> {
    // onComplete
    void a(i_2<T> task);
}
