// Stand-in for the Facebook SDK's GraphRequest, under the names the app calls. The Graph API is not
// reached: the "me" request is answered from the access token the login gave, and an expired or
// empty token gets the Graph API's OAuth error.
package d.c;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import social.facebook.a_2;

public class s {

    public enum HttpMethod {
        GET, POST, DELETE
    }

    // Callback
    public interface d_2 {
        void a(w response);
    }

    // GraphJSONObjectCallback
    public interface e_2 {
        void a(JSONObject object, w response);
    }

    public final a_2 accessToken;
    public final String graphPath;
    public final HttpMethod httpMethod;
    public final d_2 callback;
    // parameters
    public Bundle f;

    public s(a_2 accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, d_2 callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.f = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public w execute() {
        if (accessToken == null || accessToken.d() || accessToken.token == null || accessToken.token.isEmpty()) {
            return new w(null, new m_2(190, "Error validating access token: the session is invalid or has expired."));
        }
        if (!"me".equals(graphPath) || httpMethod != HttpMethod.GET) {
            return new w(null, new m_2(100, "Unsupported " + httpMethod + " request: " + graphPath));
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.userId);
        } catch (JSONException e) {
            return new w(null, new m_2(1, e.getMessage()));
        }
        return new w(me, null);
    }

    // executeAsync: the answer reaches the callback on the main thread
    public void e() {
        final w response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(response);
                }
            }
        });
    }
}
