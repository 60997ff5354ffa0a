package app.util;

import app.call.WebViewHost;
import vixr.bermuda.MainActivity;

/**
 * String helpers shared by the app's classes.
 */
public class TextBuilder {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    // runs a script in the page on the UI thread
    public static void evaluateJs(MainActivity activity, WebViewHost holder, String script) {
        activity.runOnUiThread(new MainActivity.EvaluateJsRunnable(activity, holder, script));
    }

    public static StringBuilder append(String start, String more) {
        return builder(start).append(more);
    }

    public static String concat(String text, int number) {
        return text + number;
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    // a file path: dir, which ends in "/", then name
    public static String joinPath(String dir, String name) {
        return dir + name;
    }

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
