// Stand-in for the Facebook SDK's Profile, under the names the app calls.
package social.facebook;

public class z {
    public static z current;

    // setCurrentProfile
    public static void b(z profile) {
        current = profile;
    }
}
