/*
 * Sends microphone samples from WebRTC's audio device module to a bound speech service and
 * forwards its transcripts to the web page. The service connection supplies speechService and adds
 * resultListener to it. The samples callback learns the sample rate, and startRecognition waits
 * for that rate. While listening, each sample buffer updates a sound-level estimate and goes to
 * the service. Partial results are pushed as intermediate speech, and a final result or the
 * timeout task ends the session through stopRecognition. This object's monitor guards the
 * listening state shared by these threads.
 */
package app.call;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.cloud.android.speech.SpeechService;

import app.util.TextBuilder;

import java.util.Date;
import java.util.Timer;

import org.webrtc.audio.JavaAudioDeviceModule;

import vixr.bermuda.MainActivity;

public class SpeechRecognizer implements JavaAudioDeviceModule.SamplesReadyCallback {
    public boolean listening = false;
    public SpeechService speechService;
    public MainActivity activity;
    public float soundLevel = 0f;
    public int sampleRate = -1;
    /**
     * Guards sampleRate, and is the monitor startRecognition waits on until the first samples
     * arrive.
     */
    public Object sampleLock = new Object();
    public Timer timeoutTimer = null;
    public int timeoutMs = 0;
    public String locale = null;
    /**
     * Latest intermediate transcript; the timeout task reports it as the final result, and
     * stopRecognition clears it.
     */
    public String lastPartial = null;


    public final SpeechService.Listener resultListener;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The binder is cast to the service's SpeechBinder; a failure in the cast or in
                // registering the listener is only printed, which leaves speechService unset or
                // without the listener.
                speechService = ((SpeechService.SpeechBinder) iBinder).service;
                speechService.listeners.add(resultListener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            speechService = null;
        }
    };


    public SpeechRecognizer(MainActivity activity) {
        String TAG = "[CloudSpeechRecognizer]";

        Log.i(TAG, "Create CloudSpeechRecognizer");
        this.resultListener = new SpeechService.Listener() {
            public void onSpeechRecognized(String transcribedText, boolean isFinal) {
                // Escape for the single-quoted JavaScript string
                String quotedArgs = transcribedText != null
                        ? TextBuilder.join("'", transcribedText.replace("\\", "\\\\").replace("'", "\\'"), "'")
                        : "null";
                String res;
                synchronized (SpeechRecognizer.this) {
                    // Results that arrive after stopRecognition, including a late timeout, are
                    // dropped here.
                    if (!listening) {
                        return;
                    }
                    if (isFinal) {
                        res = String.format("AndroidHandler.OnSpeechDetected(%s)", quotedArgs);
                        activity.runJavascript(res);
                        // A final result ends the session; Java monitors are reentrant, so calling
                        // the synchronized stopRecognition here does not block.
                        stopRecognition();
                    } else {
                        res = String.format("AndroidHandler.OnIntermediateSpeechDetected(%s)", quotedArgs);
                        activity.runJavascript(res);
                        lastPartial = transcribedText;
                    }
                }
            }
        };
        this.activity = activity;

    }

    /**
     * Returns false if already listening, if interrupted, if no samples arrive within 10 x 300
     * ms = 3 s, or without a connected speech service.
     */
    public final synchronized boolean startRecognition(String tokenValue, Date expirationTime) {
        if (this.listening)
            return false;

        boolean interrupted = false;

        // Wait until the first audio samples report the sample rate
        synchronized (sampleLock) {
            // wait releases sampleLock but not this object's monitor, so the samples callback can
            // record the rate and notify, then blocks at its own synchronized(this) until this
            // method returns.
            for (int i = 0; i < 10 && this.sampleRate == -1; i++) {
                try {
                    sampleLock.wait(300);
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }
            }
        }
        boolean ok = !interrupted && this.sampleRate != -1 && speechService != null;
        if (!ok)
            return false;
        speechService.setCredentials(tokenValue, expirationTime);
        speechService.startRecognizing(this.sampleRate, this.locale);
        this.listening = true;

        this.timeoutTimer = new Timer();
        // The timeout counts from the start of recognition; when it fires, SpeechTimeoutTask
        // delivers lastPartial as a final result, and a timeoutMs of 0 fires at once.
        this.timeoutTimer.schedule(new SpeechTimeoutTask(this), this.timeoutMs);
        return true;
    }

    public final synchronized void stopRecognition() {
        if (this.listening) {
            SpeechService ss = speechService;
            // Completes the service's request observer and drops it, so the next start needs a new
            // one from the service.
            if (ss != null && ss.requestObserver != null) {
                ss.requestObserver.onCompleted();
                ss.requestObserver = null;
            }
            this.listening = false;
            this.lastPartial = null;
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        }
    }

    public synchronized boolean startSession(String tokenValue, Date expirationTime, String localeString, int timeout) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder.append("tokenValue=%s ");
        stringBuilder.append("expirationTime:%s ");
        stringBuilder.append("localeString=%s ");
        stringBuilder.append("timeout:%d");
        String.format(stringBuilder.toString(), new Object[]{tokenValue, expirationTime.toString(), localeString, Integer.valueOf(timeout)});
        // Any active recognition is stopped first, so a new session replaces it instead of being
        // refused by startRecognition.
        if (this.listening) {
            stopRecognition();
        }

        this.locale = localeString;
        this.timeoutMs = timeout;
        return startRecognition(tokenValue, expirationTime);
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        synchronized (this.sampleLock) {
            // Only the first rate wakes a waiting startRecognition; later buffers just keep the
            // rate current.
            if (this.sampleRate == -1) {
                this.sampleRate = audioSamples.getSampleRate();
                this.sampleLock.notifyAll();
            } else {
                this.sampleRate = audioSamples.getSampleRate();
            }
        }

        // Without a bound service, the level is not measured and no audio is sent.
        SpeechService service = speechService;
        if (service == null)
            return;

        synchronized (this) {
            if (this.listening) {
                byte[] buffer = audioSamples.getData();

                // The level is the mean of the scaled sample magnitudes times 75, clamped to 0..1. A
                // mean of 0.01 gives 0.75.
                float sum = 0;
                int bufferSize = buffer.length;
                for (int i = 0; i < bufferSize - 1; i += 2) {
                    // Each byte pair is a little-endian signed 16-bit sample: the sign-extended
                    // high byte keeps the sign, and the masked low byte adds no sign bits. The
                    // bytes 0x00, 0x80 give -32768, whose magnitude scales to 1.0.
                    int sample = Math.abs((buffer[i + 1] << 8) | (buffer[i] & 0xff));
                    sum += 1.0f * sample / 32768.0f;
                }
                sum /= bufferSize / 2; // average

                soundLevel = sum < 0 ? 0 : Math.min(1.0f, sum * 75f);
                // The whole byte buffer is passed on unchanged, after the level has been updated.
                service.recognize(buffer, buffer.length);
            }
        }
    }
}
