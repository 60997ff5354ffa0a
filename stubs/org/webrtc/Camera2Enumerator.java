// Stand-in for WebRTC's Camera2Enumerator: a front and a back camera.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }
}
