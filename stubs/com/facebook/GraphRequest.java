// Stand-in for the Facebook SDK's GraphRequest, under the names the app calls. The Graph API is not
// reached: the "me" request is answered from the access token the login gave, and an expired or
// empty token gets the Graph API's OAuth error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public enum HttpMethod {
        GET, POST, DELETE
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public final AccessToken accessToken;
    public final String graphPath;
    public final HttpMethod httpMethod;
    public final Callback callback;
    public Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null || accessToken.isExpired() || accessToken.token == null || accessToken.token.isEmpty()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token: the session is invalid or has expired."));
        }
        if (!"me".equals(graphPath) || httpMethod != HttpMethod.GET) {
            return new GraphResponse(null, new FacebookRequestError(100, "Unsupported " + httpMethod + " request: " + graphPath));
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.userId);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    // the answer reaches the callback on the main thread
    public void executeAsync() {
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
