// Stand-in for the Cloud Speech streaming service, under the names the app calls: the cloud is not
// reached. It keeps the token, locale and sample rate it is given and counts the audio it
// receives; each piece of audio is answered with the next transcript it was handed (in a test, by
// the test), nothing otherwise.
package com.google.cloud.android.speech;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechService extends Service {
    public interface Listener {
        void onSpeechRecognized(String text, boolean isFinal);
    }

    public static class SpeechBinder extends Binder {
        public final SpeechService service;

        public SpeechBinder(SpeechService service) {
            this.service = service;
        }
    }

    // the open recognition stream
    public static class RequestStream {
        public boolean completed = false;

        public void onCompleted() {
            completed = true;
        }
    }

    // the transcripts to answer with, in order: text, then "final" or "partial"
    public final ConcurrentLinkedQueue<String[]> transcripts = new ConcurrentLinkedQueue<>();
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public RequestStream requestObserver;
    public String accessToken;
    public Date expiration;
    public int sampleRate;
    public String locale;
    public long audioBytes = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return new SpeechBinder(this);
    }

    public void setCredentials(String accessToken, Date expiration) {
        this.accessToken = accessToken;
        this.expiration = expiration;
    }

    public void startRecognizing(int sampleRate, String locale) {
        this.sampleRate = sampleRate;
        this.locale = locale;
        requestObserver = new RequestStream();
    }

    public void recognize(byte[] data, int size) {
        if (requestObserver == null) {
            return;
        }
        audioBytes += size;
        String[] transcript = transcripts.poll();
        if (transcript != null) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onSpeechRecognized(transcript[0], "final".equals(transcript[1]));
            }
        }
    }
}
