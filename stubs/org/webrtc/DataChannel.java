// Stand-in for WebRTC's DataChannel.
package org.webrtc;

public class DataChannel {
}
