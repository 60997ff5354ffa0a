// Stand-in for a face-landmark tracker: face tracking is not rebuilt. It finds no face in a
// picture unless it was handed landmarks (in a test, by the test): (x, y) pairs in picture pixels,
// in the tracker's raw layout (155 points: jaw 0-32 with the chin at 16, brows 33-52, nose 53-92
// with its tip at 67, eyes 93-104 and 105-116, outer lips 117-140, inner lips 141-154).
package facetracker;

public class FaceTracker {
    public static volatile float[] landmarks = null;

    // the landmarks of the face in the picture, or null when there is none
    public static float[] track(int width, int height) {
        float[] found = landmarks;
        return found == null ? null : found.clone();
    }
}
