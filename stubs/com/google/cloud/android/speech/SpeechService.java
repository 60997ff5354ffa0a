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
    // Listener
    public interface c_2 {
        // onSpeechRecognized
        void a(String text, boolean isFinal);
    }

    // SpeechBinder
    public static class d_2 extends Binder {
        public final SpeechService service;

        public d_2(SpeechService service) {
            this.service = service;
        }
    }

    // the open recognition stream
    public static class RequestStream {
        public boolean completed = false;

        // onCompleted
        public void a() {
            completed = true;
        }
    }

    // the transcripts to answer with, in order: text, then "final" or "partial"
    public final ConcurrentLinkedQueue<String[]> transcripts = new ConcurrentLinkedQueue<>();
    // mListeners
    public final List<c_2> c = new CopyOnWriteArrayList<>();
    // mRequestObserver
    public RequestStream f;
    public String accessToken;
    public Date expiration;
    public int sampleRate;
    public String locale;
    public long audioBytes = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return new d_2(this);
    }

    // the credentials
    public void c(String accessToken, Date expiration) {
        this.accessToken = accessToken;
        this.expiration = expiration;
    }

    // startRecognizing
    public void b(int sampleRate, String locale) {
        this.sampleRate = sampleRate;
        this.locale = locale;
        f = new RequestStream();
    }

    // recognize
    public void a(byte[] data, int size) {
        if (f == null) {
            return;
        }
        audioBytes += size;
        String[] transcript = transcripts.poll();
        if (transcript != null) {
            for (c_2 listener : new ArrayList<>(c)) {
                listener.a(transcript[0], "final".equals(transcript[1]));
            }
        }
    }
}
