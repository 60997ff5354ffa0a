// Stand-in for GsonBuilder under the short name the app calls.
package d.f.h;

public class l_2 {
    // create
    public k_2 a() {
        return new k_2();
    }
}
