// Stand-in for the Facebook SDK's adapter from a GraphJSONObjectCallback to a request Callback.
package com.facebook;

public class GraphJSONObjectCallbackAdapter implements GraphRequest.Callback {
    public final GraphRequest.GraphJSONObjectCallback callback;

    public GraphJSONObjectCallbackAdapter(GraphRequest.GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        callback.onCompleted(response.getJSONObject(), response);
    }
}
