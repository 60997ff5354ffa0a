package app.call;

import java.util.TimerTask;

/**
 * Calls stop recognition on speech timeout, using last "partial" result as final result.
 */
public class SpeechTimeoutTask extends TimerTask {
    public final SpeechRecognizer speechRecognizer;

    public SpeechTimeoutTask(SpeechRecognizer cloudSpeechRecognizer) {
        this.speechRecognizer = cloudSpeechRecognizer;
    }

    /**
     * Runs on the timer thread. If no partial result exists, the page receives null. The listener
     * ignores the call once listening has ended.
     */
    public void run() {
        speechRecognizer.resultListener.onSpeechRecognized(speechRecognizer.lastPartial, true);
    }
}
