/*
 * Robolectric tests for speech recognition fed by WebRTC's recorded audio: the bridge starts and
 * stops recognition, the base class's fake speech service returns queued transcripts, and the page
 * receives intermediate and final text. recorded() hands one block of samples to the audio
 * module's callback. A start succeeds only after some audio has arrived, which listening()
 * arranges before it starts.
 */
package vixr.bermuda;


import com.google.cloud.android.speech.SpeechService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.audio.JavaAudioDeviceModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends AppTestBase {
    // WebRTC's audio module hands over what the microphone recorded
    void recorded() {
        // One block is 320 zero bytes, one channel at 16000 Hz.
        activity.webRtcManager.factory.audioDeviceModule.samplesReadyCallback.onWebRtcAudioRecordSamplesReady(
                new JavaAudioDeviceModule.AudioSamples(2, 1, 16000, new byte[320]));
    }

    boolean listening() {
        pageStarted();
        recorded();
        // The access token gets an hour of life, and 10_000 sits in the timeout place that the
        // timeout test sets to 100.
        return bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 10_000);
    }

    @Test
    public void partialThenFinalTranscriptsReachThePage() throws Exception {
        speechService.transcripts.add(new String[]{"hel", "partial"});
        speechService.transcripts.add(new String[]{"hello", "final"});
        assertTrue(listening());
        assertEquals("token", speechService.accessToken);
        assertEquals(16000, speechService.sampleRate);
        assertEquals("en-US", speechService.locale);
        recorded();
        recorded();
        idle();
        assertTrue(scripts.contains("AndroidHandler.OnIntermediateSpeechDetected('hel')"));
        assertTrue(scripts.contains("AndroidHandler.OnSpeechDetected('hello')"));
        assertFalse(activity.speechRecognizer.listening);
        // Only the two blocks recorded after the start reach the service: 2 × 320 = 640 bytes.
        assertEquals(640, speechService.audioBytes);
    }

    @Test
    public void stoppingClosesTheStream() {
        assertTrue(listening());
        SpeechService.RequestStream stream = speechService.requestObserver;
        bridge.stopSpeech();
        assertTrue(stream.completed);
        // After stopping, the request stream is completed and dropped, so later audio adds no
        // bytes.
        assertNull(speechService.requestObserver);
        recorded();
        assertEquals(0, speechService.audioBytes);
    }

    @Test
    public void theTimeoutEndsWithTheLastPartial() throws Exception {
        speechService.transcripts.add(new String[]{"hi", "partial"});
        pageStarted();
        recorded();
        // With a timeout of 100 and only a partial transcript, the last partial is sent as the
        // final result.
        assertTrue(bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 100));
        recorded();
        script("AndroidHandler.OnSpeechDetected('hi')");
    }

    @Test
    public void withoutAudioItDoesNotStart() {
        pageStarted();
        assertFalse(bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 10_000));
    }

    @Test
    public void aDisconnectedServiceStopsListeningAndStartsNothing() {
        assertTrue(listening());
        // After the service disconnects, stopping clears listening and a new start returns false.
        activity.speechRecognizer.serviceConnection.onServiceDisconnected(null);
        bridge.stopSpeech();
        assertFalse(activity.speechRecognizer.listening);
        assertFalse(bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 10_000));
    }
}
