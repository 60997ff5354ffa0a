// Stand-in for WebRTC's RtpParameters.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        /**
         * WebRTC's Encoding has more settings, such as active and minBitrateBps; this stub keeps
         * only the maximum bitrate.
         */
        public Integer maxBitrateBps;
    }

    public final List<Encoding> encodings = new ArrayList<>();
}
