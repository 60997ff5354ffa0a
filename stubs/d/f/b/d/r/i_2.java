// Stand-in for Play services' Task, under the names the app calls.
package d.f.b.d.r;

public abstract class i_2<T> {
    // isSuccessful
    public abstract boolean q();
}
