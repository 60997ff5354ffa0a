// Stand-in for Play services' version constant.
package d.f.b.d.g;

public class e_2 {
    // GOOGLE_PLAY_SERVICES_VERSION_CODE
    public static final int a = 12451000;
}
