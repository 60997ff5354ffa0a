/*
 * Receives error callbacks from the WebRTC Java audio device module for microphone recording; the
 * constructor takes a session but stores nothing, and none of the handlers passes anything on.
 */
package app.call;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioRecordErrorLogger implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    public AudioRecordErrorLogger(WebRtcSession session) {

    }

    @Override
    public void onWebRtcAudioRecordInitError(String s) {

    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode
            audioRecordStartErrorCode, String s) {
        // Joins the start error code and its detail text into one readable line.
        String msg = "onWebRtcAudioRecordStartError: " + audioRecordStartErrorCode + ". " + s;
    }

    @Override
    public void onWebRtcAudioRecordError(String s) {

    }
}
