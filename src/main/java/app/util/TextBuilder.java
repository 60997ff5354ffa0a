package app.util;

/**
 * String helpers shared by the app's classes.
 */
public class TextBuilder {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
