// Stand-in for Play services' ResultCallback, under the names the app calls.
package d.f.b.d.g.l;

public interface l_2<R extends k_2> {
    void a(R result);
}
