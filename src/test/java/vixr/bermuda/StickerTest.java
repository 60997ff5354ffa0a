/*
 * Robolectric tests of the sticker pipeline, run from pack to drawn frame. Each test first places
 * a pack on disk, or serves one as a zip from the test server. It then loads the pack through the
 * bridge and sets synthetic landmarks in the static FaceTracker.landmarks. Blank camera frames are
 * pushed into tile 1 and the GL renderer draws them, so installed, then loaded, then landmarks,
 * then drawn is the order the helpers expect. The checks look at the session state, the renderer
 * built for each item, their computed geometry and the times kept per expression.
 */
package vixr.bermuda;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.face.effect.FaceAnchorLayout;
import app.face.effect.FaceMaskDrawer;
import app.face.effect.FaceOverlay;
import app.filter.gl.FilterHost;
import app.gesture.Expression.ExpressionType;
import app.sticker.core.StickerSession;
import facetracker.FaceTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode makes Robolectric decode and draw bitmaps for real, which the sticker
 * pictures written by installed need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest extends AppTestBase {
    /**
     * A single face-triggered item whose picture is the file named hat that installed writes into
     * every pack.
     */
    static final String HAT = "{\"id\":\"hat\",\"faceLocationType\":\"FACE\",\"triggerType\":\"FACE_DETECT\",\"scale\":1,\"fps\":10,\"resourceName\":\"hat\"}";
    /**
     * Set by installed and read by the tests afterwards, so installed must run first.
     */
    FilterHost tile;

    @After
    public void noFace() {
        // The landmarks are static, so a face left here would leak into the next test;
        // withoutAFaceNothingIsPlaced relies on this being null.
        FaceTracker.landmarks = null;
    }

    // a frontal face in a 640x480 frame: the mouth's half width, the left eye's opening
    static float[] face(float mouth, float leftEye) {
        // The right eye gets opening 8, the same as the open left eye the callers pass.
        return face(mouth, leftEye, 8);
    }

    static float[] face(float mouth, float leftEye, float rightEye) {
        float[] points = new float[310];
        for (int k = 0; k <= 32; k++) {
            // A half ellipse: k 0 gives (220, 200), k 16 the chin at (320, 400), k 32 gives (420,
            // 200), so the face is symmetric about x 320.
            put(points, k, 320 + 100 * (float) Math.cos(Math.PI * (1 - k / 32.0)), 200 + 200 * (float) Math.sin(Math.PI * k / 32.0));
        }
        for (int k = 33; k <= 52; k++) {
            // Brows run flat at y 170 from x 250 to x 383.
            put(points, k, 250 + (k - 33) * 7, 170);
        }
        for (int k = 53; k <= 92; k++) {
            // All nose points sit on x 320 with y from 200 to 278, except point 67, which drops to
            // y 290.
            put(points, k, 320, k == 67 ? 290 : 200 + (k - 53) * 2);
        }
        // The right eye is centred at x 280 and the left eye at x 360; only the openings change
        // between tests.
        eye(points, 93, 280, rightEye);
        eye(points, 105, 360, leftEye);
        // The corners are 2 * mouth apart: 30 gives 290 to 350, 50 gives 270 to 370, the wider
        // mouth the smile test uses.
        put(points, 117, 320 - mouth, 330);
        put(points, 129, 320 + mouth, 330);
        for (int k = 118; k <= 140; k++) {
            if (k != 129) {
                // x stays between 320 - mouth and 320 + 5 * mouth / 6, so these points fall inside
                // the corners, 8 px above (upper lip) or below (lower lip) them.
                put(points, k, 320 - mouth + (k % 12) * mouth / 6, k < 129 ? 322 : 338);
            }
        }
        for (int k = 141; k <= 154; k++) {
            // the inner lips: corners at 141 and 148, the upper lip between, the lower lip after
            put(points, k, k < 148 ? 300 + (k - 141) * 5 : 340 - (k - 148) * 5, k < 148 ? 328 : 332);
        }
        return points;
    }

    // corners at first and first + 6, the upper lid after the first, the lower lid after the second
    static void eye(float[] points, int first, float x, float opening) {
        // The lids are 2 * opening apart: 8 gives an open eye 16 px high, and 1 gives a nearly
        // shut one 2 px high.
        put(points, first, x - 20, 220);
        put(points, first + 6, x + 20, 220);
        for (int k = 1; k <= 5; k++) {
            put(points, first + k, x - 20 + k * 6, 220 - opening);
            put(points, first + 6 + k, x + 20 - k * 6, 220 + opening);
        }
    }

    static void put(float[] points, int point, float x, float y) {
        // Point n is stored at indices 2n and 2n + 1.
        points[point * 2] = x;
        points[point * 2 + 1] = y;
    }

    // the page has a local tile and the sticker is installed with its pictures
    void installed(String name, String... items) throws Exception {
        // The page must be up before the renderer and the tile exist.
        pageStarted();
        activity.glRenderer.onSurfaceCreated(null, null);
        // Surface calls are made by hand because no real GL thread runs here; the renderer gets a
        // 320x480 surface.
        activity.glRenderer.onSurfaceChanged(null, 320, 480);
        bridge.createTile(1, 0, 0, 100, 100, "SCALE_ASPECT_FILL", false);
        tile = bridge.tile(1);
        // The pack lives at sticker/<name>/<name>.json under the external files folder, where
        // loadSticker looks for it.
        File folder = new File(activity.getExternalFilesDir(null), "sticker/" + name);
        folder.mkdirs();
        Files.write(new File(folder, name + ".json").toPath(), json(items).getBytes());
        // Every pack gets the same six amber pictures whatever its items name, including two
        // numbered frames under smile/ for the two-frame smile item.
        for (String picture : new String[]{"hat", "frame", "skin", "smile/smile_0000.png", "smile/smile_0001.png", "wink"}) {
            new File(folder, picture).getParentFile().mkdirs();
            Files.write(new File(folder, picture).toPath(), AppServer.image(0xFFFFC107));
        }
    }

    static String json(String... items) {
        return "{\"result\":{\"name\":\"test\",\"items\":[" + String.join(",", items) + "]}}";
    }

    StickerSession loaded(String name) throws Exception {
        // tile.stickers is read right after this call, so loadSticker must have set the session by
        // then; the wait only covers decoding the pictures.
        bridge.loadSticker(1, name);
        StickerSession session = tile.stickers;
        waitFor(() -> session.state == StickerSession.SessionState.LOADED_BITMAP);
        return session;
    }

    // the camera gives a frame and the GL thread draws it
    void drawn() {
        // A blank 640x480 frame, the size the landmark coordinates assume.
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(640, 480), 0, 0);
        tile.onFrame(frame);
        // The test's own reference is released once the tile has been handed the frame.
        frame.release();
        activity.glRenderer.onDrawFrame(null);
    }

    @Test
    public void aStickerSetIsPlacedOnTheFace() throws Exception {
        // Renderers come out in item order, so index 0 is the hat, 1 the top background, 2 the
        // skin mask, 3 the mouth item and 4 the left background.
        installed("party", HAT, "{\"faceLocationType\":\"FACE\",\"drawType\":\"BACKGROUND\",\"anchorType\":\"TOP\",\"scale\":0.5,\"resourceName\":\"frame\"}",
                "{\"faceLocationType\":\"FACE\",\"drawType\":\"FACE_SKIN_EX\",\"resourceName\":\"skin\"}",
                "{\"faceLocationType\":\"MOUTH\",\"resourceName\":\"hat\"}",
                "{\"faceLocationType\":\"FACE\",\"drawType\":\"BACKGROUND\",\"anchorType\":\"LEFT\",\"scale\":0.5,\"resourceName\":\"frame\"}");
        StickerSession session = loaded("party");
        FaceTracker.landmarks = face(30, 8);
        drawn();
        assertEquals(StickerSession.SessionState.COMPLETED, session.state);
        assertTrue(session.renderers.get(0) instanceof FaceOverlay);
        assertTrue(session.renderers.get(1) instanceof FaceAnchorLayout);
        assertTrue(session.renderers.get(2) instanceof FaceMaskDrawer);
        FaceOverlay hat = (FaceOverlay) session.renderers.get(0);
        // minValue comes out at 320, the face's axis of symmetry.
        assertEquals(320, hat.faceTarget.minValue, 1);
        assertTrue(hat.faceTarget.currentValue > 0);
        // a half-size background at the top stays centred across
        FaceAnchorLayout background = (FaceAnchorLayout) session.renderers.get(1);
        // Corners 0 and 1 mirror each other about x 0.
        assertEquals(-background.corners[1].x, background.corners[0].x, 0.01);
        // one on the mouth sits at its centre, and a half-size background at the left stays centred
        // vertically
        FaceOverlay mouth = (FaceOverlay) session.renderers.get(3);
        // The mouth corners at 320 ± 30 centre it on x 320 as well.
        assertEquals(320, mouth.faceTarget.minValue, 1);
        FaceAnchorLayout left = (FaceAnchorLayout) session.renderers.get(4);
        // Corners 0 and 3 mirror each other about y 0.
        assertEquals(-left.corners[3].y, left.corners[0].y, 0.01);
    }

    @Test
    public void withoutAFaceNothingIsPlaced() throws Exception {
        installed("hat", HAT);
        StickerSession session = loaded("hat");
        // Two frames with no landmarks still complete the session, but the overlay gets no value.
        drawn();
        drawn();
        assertEquals(StickerSession.SessionState.COMPLETED, session.state);
        assertEquals(0, ((FaceOverlay) session.renderers.get(0)).faceTarget.currentValue, 0);
    }

    @Test
    public void aSmileStartsItsAnimationWhichThenReArms() throws Exception {
        // Two frames at 10 fps make the animation last 200 ms, and its pictures are smile_0000.png
        // and smile_0001.png.
        installed("smile", "{\"faceLocationType\":\"FACE\",\"triggerType\":\"SMILE\",\"frameCount\":2,\"fps\":10,\"resourceName\":\"smile\"}");
        StickerSession session = loaded("smile");
        FaceOverlay smile = (FaceOverlay) session.renderers.get(0);
        FaceTracker.landmarks = face(30, 8);
        drawn();
        drawn();
        Thread.sleep(60);
        drawn();
        // A mouth half width of 30 must not count as a smile.
        assertFalse(smile.triggerActive);
        Thread.sleep(60);
        // Widening the half width to 50 is the only change between the neutral and the smiling
        // face.
        FaceTracker.landmarks = face(50, 8);
        drawn();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        drawn();
        assertTrue(smile.triggerActive);
        // 250 ms is past the 200 ms the animation lasts, so it has ended by the next draw.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        drawn();
        assertFalse(smile.triggerActive);
        // MAX_VALUE as the SMILE time is what the test takes as re-armed, ready for the next
        // smile.
        assertEquals(Long.MAX_VALUE, (long) tile.faceSession.expressionTimes.get(ExpressionType.SMILE));
    }

    @Test
    public void aLeftWinkIsOnlyALeftWink() throws Exception {
        installed("wink", "{\"faceLocationType\":\"FACE\",\"triggerType\":\"LEFT_EYE_BLINK\",\"resourceName\":\"wink\"}",
                "{\"faceLocationType\":\"FACE\",\"triggerType\":\"RIGHT_EYE_BLINK\",\"resourceName\":\"wink\"}");
        loaded("wink");
        FaceTracker.landmarks = face(30, 8);
        for (int i = 0; i < 3; i++) {
            drawn();
            Thread.sleep(60);
        }
        // Only the left eye closes, to an opening of 1, while the right eye stays at 8.
        FaceTracker.landmarks = face(30, 1);
        for (int i = 0; i < 3; i++) {
            drawn();
            Thread.sleep(60);
        }
        assertTrue(tile.faceSession.expressionTimes.get(ExpressionType.WINK_LEFT) < Long.MAX_VALUE);
        // The right eye never closed, so no right wink time may be recorded.
        assertEquals(Long.MAX_VALUE, (long) tile.faceSession.expressionTimes.get(ExpressionType.WINK_RIGHT));
    }

    @Test
    public void aLeftWinkAfterTheRightEyeBlinkedIsStillALeftWink() throws Exception {
        installed("wink", "{\"faceLocationType\":\"FACE\",\"triggerType\":\"LEFT_EYE_BLINK\",\"resourceName\":\"wink\"}");
        loaded("wink");
        // Both eyes open for 3 frames, a one-frame right blink, both open for 4, then the left eye
        // shut for 3; the earlier right blink must not hide the later left wink.
        float[][] faces = {face(30, 8, 8), face(30, 8, 1), face(30, 8, 8), face(30, 1, 8)};
        int[] frames = {3, 1, 4, 3};
        for (int f = 0; f < faces.length; f++) {
            for (int i = 0; i < frames[f]; i++) {
                FaceTracker.landmarks = faces[f];
                drawn();
                Thread.sleep(60);
            }
        }
        assertTrue(tile.faceSession.expressionTimes.get(ExpressionType.WINK_LEFT) < Long.MAX_VALUE);
    }

    static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in name, content pairs; with none, the archive has no entries.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // The content "picture" is swapped for a green image, and any other content is
                // written as its text.
                zip.write(entries[i + 1].equals("picture") ? AppServer.image(0xFF4CAF50) : entries[i + 1].getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aMissingStickerIsDownloadedUnzippedAndLoaded() throws Exception {
        // The archive is served under the pack's name, cap.zip.
        server.files.put("/imgweb/sticker_native/cap.zip", zip("cap.json", json(HAT), "hat", "picture"));
        // Installing "other" leaves no local cap pack, so loading cap must download it.
        installed("other", HAT);
        loaded("cap");
        assertTrue(new File(activity.getExternalFilesDir(null), "sticker/cap/hat").exists());
    }

    @Test
    public void aMissingPackAndAnEmptyArchiveInstallNothing() throws Exception {
        server.files.put("/imgweb/sticker_native/empty.zip", zip());
        installed("other", HAT);
        for (String name : new String[]{"nothing", "empty"}) {
            bridge.loadSticker(1, name);
            // A fixed wait, because a pack that fails never reaches a state to wait for.
            Thread.sleep(500);
            assertEquals(StickerSession.SessionState.NO, tile.stickers.state);
            assertFalse(new File(activity.getExternalFilesDir(null), "sticker/" + name).exists());
        }
    }

    @Test
    public void removingReleasesTheSession() throws Exception {
        installed("hat", HAT);
        StickerSession session = loaded("hat");
        bridge.removeSticker(1);
        // Removal finishes asynchronously; once the session reports released, the tile has dropped
        // it.
        waitFor(() -> session.released);
        assertNull(tile.stickers);
    }
}
