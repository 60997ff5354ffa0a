// Stand-in for Play services' Objects and Preconditions helpers, under the names the app calls.
package d.f.b.d.e;

import java.util.Objects;

public class a_2 {
    // Objects.equal
    public static boolean I(Object a, Object b) {
        return Objects.equals(a, b);
    }

    // checkNotNull
    public static <T> T n(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    // checkNotEmpty
    public static String j(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    // checkArgument
    public static void c(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    // the ads SDK's warning log
    public static void N3(String message, Throwable error) {
        android.util.Log.w("Ads", message, error);
    }
}
