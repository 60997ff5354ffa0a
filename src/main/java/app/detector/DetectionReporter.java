package app.detector;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.billing.ImageUtils;
import vixr.bermuda.MainActivity;

/**
 * Tells the page what a detector found: AndroidHandler.OnObjectDetected(id, detections, picture),
 * each detection with its id, class, score and box (left, top, right, bottom in the 300x300
 * picture); null detections when the picture could not be read.
 */
public class DetectionReporter implements ObjectDetector.Listener {
    public final MainActivity activity;

    public DetectionReporter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetection(int detectorId, ArrayList<ObjectDetector.Detection> results, int processingTimeMs, Bitmap bitmap) {
        try {
            JSONArray detections = new JSONArray();
            for (ObjectDetector.Detection detection : results == null ? new ArrayList<ObjectDetector.Detection>() : results) {
                detections.put(new JSONObject().put("id", detection.id).put("class", detection.classNumber)
                        .put("score", detection.score).put("box", new JSONArray(detection.getBoundingBox())));
            }
            String picture = bitmap == null ? null : ImageUtils.encodeBitmapToDataUri(bitmap, bitmap.getWidth(), bitmap.getHeight(), 80, null);
            activity.runJavascript("AndroidHandler.OnObjectDetected(" + detectorId + ", " + (results == null ? "null" : detections)
                    + ", " + (picture == null ? "null" : JSONObject.quote(picture)) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
