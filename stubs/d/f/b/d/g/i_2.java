// Stand-in for Play services' test-mode flag.
package d.f.b.d.g;

public class i_2 {
    public static boolean a = false;
}
