/*
 * Audio track error callback for WebRTC's JavaAudioDeviceModule whose three handlers change
 * nothing outside themselves, so audio track errors end here.
 */
package app.call;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * WebRTC 音频轨道错误回调
 * 只拼接错误信息，不做其它处理
 */
public class WebRtcAudioErrorLogger implements JavaAudioDeviceModule.AudioTrackErrorCallback {

	public WebRtcAudioErrorLogger(WebRtcSession session) {
	}

	@Override
	public void onWebRtcAudioTrackInitError(String errorMessage) {
	}

	@Override
	public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
		// For code X and message m the text reads onWebRtcAudioTrackStartError: X. m
		StringBuilder sb = new StringBuilder();
		sb.append("onWebRtcAudioTrackStartError: ");
		sb.append(errorCode);
		sb.append(". ");
		sb.append(errorMessage);
		errorMessage = sb.toString();
	}

	@Override
	public void onWebRtcAudioTrackError(String errorMessage) {
	}
}
