package vixr.bermuda;

import android.content.ComponentName;

import com.google.cloud.android.speech.SpeechService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.audio.JavaAudioDeviceModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends AppTestBase {
    SpeechService service;

    // the speech service that the app binds
    @Before
    public void speechServiceRuns() {
        service = Robolectric.buildService(SpeechService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SpeechService.class), service.onBind(null));
    }

    // WebRTC's audio module hands over what the microphone recorded
    void recorded() {
        activity.webRtcManager.factory.audioDeviceModule.samplesReadyCallback.onWebRtcAudioRecordSamplesReady(
                new JavaAudioDeviceModule.AudioSamples(2, 1, 16000, new byte[320]));
    }

    boolean listening() {
        pageStarted();
        recorded();
        return bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 10_000);
    }

    @Test
    public void partialThenFinalTranscriptsReachThePage() throws Exception {
        service.transcripts.add(new String[]{"hel", "partial"});
        service.transcripts.add(new String[]{"hello", "final"});
        assertTrue(listening());
        assertEquals("token", service.accessToken);
        assertEquals(16000, service.sampleRate);
        assertEquals("en-US", service.locale);
        recorded();
        recorded();
        idle();
        assertTrue(scripts.contains("AndroidHandler.OnIntermediateSpeechDetected('hel')"));
        assertTrue(scripts.contains("AndroidHandler.OnSpeechDetected('hello')"));
        assertFalse(activity.speechRecognizer.listening);
        assertEquals(640, service.audioBytes);
    }

    @Test
    public void stoppingClosesTheStream() {
        assertTrue(listening());
        SpeechService.RequestStream stream = service.f;
        bridge.stopSpeech();
        assertTrue(stream.completed);
        assertNull(service.f);
        recorded();
        assertEquals(0, service.audioBytes);
    }

    @Test
    public void theTimeoutEndsWithTheLastPartial() throws Exception {
        service.transcripts.add(new String[]{"hi", "partial"});
        pageStarted();
        recorded();
        assertTrue(bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 100));
        recorded();
        script("AndroidHandler.OnSpeechDetected('hi')");
    }

    @Test
    public void withoutAudioItDoesNotStart() {
        pageStarted();
        assertFalse(bridge.startSpeech("token", System.currentTimeMillis() + 3600_000, "en-US", 10_000));
    }
}
