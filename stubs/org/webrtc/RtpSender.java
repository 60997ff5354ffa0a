// Stand-in for WebRTC's RtpSender: one a sent track, with its encoding.
package org.webrtc;

public class RtpSender {
    public final MediaStreamTrack track;
    public RtpParameters parameters = new RtpParameters();

    public RtpSender(MediaStreamTrack track) {
        this.track = track;
        parameters.encodings.add(new RtpParameters.Encoding());
    }

    public MediaStreamTrack track() {
        return track;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    /**
     * Always accepts; the library returns false for invalid parameters.
     */
    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
