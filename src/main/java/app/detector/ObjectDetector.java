/*
 * Base for detectors. It holds the settings and state that subclasses read (active flag, run
 * interval, minimum score, listener, bitmap request, last run time) and the run statistics, along
 * with the Detection value type and the Listener callback. Subclasses decide readiness and free
 * their resources in release, and finalize calls release.
 */
package app.detector;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

import app.util.TextBuilder;

public abstract class ObjectDetector {

    /**
     * An inner, non-static class, so each Detection is created from a detector instance.
     */
    public class Detection {
        public int id;
        public int classNumber;
        public float score;
        public RectF location;

        public Detection(int id, int classNumber, float score, RectF location) {
            this.id = id;
            this.classNumber = classNumber;
            this.score = score;
            this.location = location;
        }

        /**
         * Truncates each edge toward zero to whole pixels. For example, 12.7 becomes 12.
         */
        public int[] getBoundingBox() {
            if (location == null) {
                return null;
            }
            return new int[] { (int)location.left, (int)location.top, (int)location.right, (int)location.bottom };
        }

        @Override
        public String toString() {
            // The score is printed as a percentage. For example, 0.5 prints as 50.0.
            String text = TextBuilder.builder("id: ").append(id).append(", classNumber: ").append(classNumber).append(", score: ").append(score * 100.0f).toString();
            if (location != null) {
                text = TextBuilder.append(text, ", location: ").append(location).toString();
            }
            return text;
        }
    }

    public interface Listener {
        void onDetection(int detectorId, ArrayList<Detection> results, int processingTimeMs, Bitmap bitmap);
    }

    public abstract boolean isReady();
    public abstract void release();

    public boolean active = false;

    /**
     * 0 lets a subclass run on every check, as NudityDetector.isReady does.
     */
    public int intervalMs = 0;
    public float minScore = 0.0f;

    public Listener listener = null;
    public boolean needBitmap = false;

    public long lastRunTime = 0;

    public int runCount = 0;
    public int avgTimeMs = 0;

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
