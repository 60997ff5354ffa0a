// Stand-in for WebRTC's JavaAudioDeviceModule: no microphone or speaker here; it keeps its
// callbacks, and whoever records (in a test, the test) hands samples to samplesReadyCallback.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        public final int audioFormat;
        public final int channelCount;
        public final int sampleRate;
        public final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    /**
     * Nothing in this stub calls these; the library calls them from its own recording and playback
     * threads.
     */
    public SamplesReadyCallback samplesReadyCallback;
    public AudioTrackErrorCallback audioTrackErrorCallback;
    public AudioRecordErrorCallback audioRecordErrorCallback;

    /**
     * The context is ignored here; the library's builder uses it to reach the audio system.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        final JavaAudioDeviceModule module = new JavaAudioDeviceModule();

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            module.samplesReadyCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            module.audioTrackErrorCallback = callback;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            module.audioRecordErrorCallback = callback;
            return this;
        }

        /**
         * Every call returns the same module, so a reused builder shares it; the library makes a
         * new one each call.
         */
        public JavaAudioDeviceModule createAudioDeviceModule() {
            return module;
        }
    }
}
