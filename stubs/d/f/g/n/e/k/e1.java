// Stand-in for Crashlytics' user metadata, under the names the app calls.
package d.f.g.n.e.k;

public class e1 {
    // user id
    public String a;

    // sanitize: trimmed, at most 1024 characters
    public static String b(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > 1024 ? trimmed.substring(0, 1024) : trimmed;
    }
}
