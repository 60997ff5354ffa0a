/*
 * Click handler for an incoming call: it passes the call's session id and peer name to the web
 * page's AndroidHandler.OnCallReceive, then resets the fragment's call state.
 */
package app.call;

import java.util.Locale;

import vixr.bermuda.CallFragment;

public class CallReceiveClickListener implements android.view.View.OnClickListener {
    public final CallFragment fragment;
    public final String peerName;
    public final String sessionId;

    public CallReceiveClickListener(CallFragment fragment, String sessionId, String peerName) {
        this.fragment = fragment;
        this.sessionId = sessionId;
        this.peerName = peerName;
    }

    public void onClick(android.view.View view) {

        // Locking the fragment keeps sending the script and resetting the state together, apart
        // from other code synchronized on the same fragment.
        synchronized (fragment) {
            String format = String.format(Locale.US, "AndroidHandler.OnCallReceive('%s', '%s')", escapeJs(sessionId), escapeJs(peerName));
            fragment.mainActivity.runOrQueueJavascript(format);
            fragment.resetCallState();
        }
    }

    // Escapes a value for a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value reaches String.format, which prints it as the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes and newlines are
        // not doubled again; a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
