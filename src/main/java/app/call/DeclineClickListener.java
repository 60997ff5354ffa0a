/*
 * Click handler that ends the call through its fragment, whichever view was clicked.
 */
package app.call;

import vixr.bermuda.CallFragment;

public class DeclineClickListener implements android.view.View.OnClickListener {
    public final CallFragment fragment;

    public DeclineClickListener(CallFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(android.view.View view) {
        this.fragment.endCall();
    }
}
