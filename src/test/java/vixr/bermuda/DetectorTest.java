package vixr.bermuda;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.tensorflow.lite.NativeInterpreterWrapper;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.billing.IabResult;
import app.billing.PurchaseInfo;
import app.billing.SkuDetails;
import app.detector.ModelManager;
import app.detector.NudityDetector;
import app.filter.gl.FilterHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorTest extends AppTestBase {

    @Before
    public void noModelYet() {
        ModelManager.instance = null;
        NativeInterpreterWrapper.results.clear();
    }

    static byte[] model(String version) {
        return ("\u001c\u0000\u0000\u0000TFL3" + version).getBytes(StandardCharsets.ISO_8859_1);
    }

    static String text(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    // the page starts detector 5, for the tile when there is one, and its model loads
    NudityDetector detecting(int tileId, String thresholds) throws Exception {
        bridge.startDetection(tileId, 5, 0, 0.5f, thresholds, false);
        NudityDetector detector = bridge.detectors.get(5);
        waitFor(() -> detector.pendingTask == null);
        return detector;
    }

    @Test
    public void theBundledModelIsUsedWhenTheServerHasNoNewer() throws Exception {
        pageStarted();
        NudityDetector detector = detecting(-1, null);
        assertTrue(detector.isReady());
        assertFalse(ModelManager.getInstance().model.remote);
        assertTrue(text(ModelManager.getInstance().model.readBuffer(true)).endsWith("placeholder-model-v1"));
    }

    @Test
    public void aNewerModelIsDownloadedAndKeptWhenTheNextDownloadFails() throws Exception {
        server.files.put("/model/info.json", "[2]".getBytes());
        server.files.put("/model/nudity.tflite", model("model-v2"));
        pageStarted();
        assertTrue(detecting(-1, null).isReady());
        assertTrue(text(ModelManager.getInstance().model.readBuffer(true)).endsWith("model-v2"));

        // started while the server has no model: the downloaded copy is read
        again(null);
        assertTrue(detecting(-1, null).isReady());
        assertEquals(2, ModelManager.getInstance().model.localVersion);
        assertTrue(text(ModelManager.getInstance().model.readBuffer(true)).endsWith("model-v2"));

        // a download of another size than announced keeps the good copy
        again("[4]");
        int[] requests = {0};
        server.server.createContext("/model/nudity.tflite", exchange -> {
            byte[] body = model(requests[0]++ == 0 ? "model-v4-longer" : "model-v4");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        assertTrue(detecting(-1, null).isReady());
        assertTrue(text(ModelManager.getInstance().model.readBuffer(true)).endsWith("model-v2"));

        again("[3]");
        server.server.removeContext("/model/nudity.tflite");
        server.files.put("/model/nudity.tflite", model("model-v3-longer"));
        server.failAfter.put("/model/nudity.tflite", 1);
        assertTrue(detecting(-1, null).isReady());
        assertEquals(2, ModelManager.getInstance().model.localVersion);
        assertTrue(text(ModelManager.getInstance().model.readBuffer(true)).endsWith("model-v2"));
    }

    // the app starts again, the server announcing this version, or without a model
    void again(String version) {
        ModelManager.instance = null;
        bridge.stopDetection(5);
        server.files.remove("/model/nudity.tflite");
        server.files.remove("/model/info.json");
        if (version != null) {
            server.files.put("/model/info.json", version.getBytes());
        }
    }

    // the model finds class 1 at 0.8 and class 2 at 0.7
    static void twoDetections() {
        NativeInterpreterWrapper.results.put(0, new float[]{0.1f, 0.2f, 0.5f, 0.6f, 0, 0, 1, 1});
        NativeInterpreterWrapper.results.put(1, new float[]{0, 1});
        NativeInterpreterWrapper.results.put(2, new float[]{0.8f, 0.7f});
        NativeInterpreterWrapper.results.put(3, new float[]{2});
    }

    @Test
    public void aTilesFrameIsCheckedAndAClassUnderItsThresholdLeftOut() throws Exception {
        pageStarted();
        activity.glRenderer.onSurfaceCreated(null, null);
        activity.glRenderer.onSurfaceChanged(null, 320, 480);
        bridge.createTile(1, 0, 0, 100, 50, "SCALE_ASPECT_FILL", false);
        FilterHost tile = bridge.tile(1);
        NudityDetector detector = detecting(1, "[{\"id\":2,\"score\":0.9}]");
        twoDetections();
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(64, 48), 0, 0);
        tile.onFrame(frame);
        activity.glRenderer.onDrawFrame(null);
        String script = script("AndroidHandler.OnObjectDetected(5, [");
        JSONArray found = new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1));
        assertEquals(1, found.length());
        assertEquals(1, found.getJSONObject(0).getInt("class"));
        assertEquals("[60,30,180,150]", found.getJSONObject(0).getJSONArray("box").toString());

        // a stopped detector looks at no more frames
        scripts.clear();
        detector.active = false;
        tile.onFrame(frame);
        activity.glRenderer.onDrawFrame(null);
        Thread.sleep(200);
        idle();
        assertTrue(scripts.stream().noneMatch(s -> s.startsWith("AndroidHandler.OnObjectDetected")));
    }

    @Test
    public void aPictureIsCheckedOrReportedUnreadable() throws Exception {
        pageStarted();
        detecting(-1, null);
        twoDetections();
        bridge.checkPicture(5, 9, "data:image/png;base64," + Base64.encodeToString(AppServer.image(0xFF808080), Base64.NO_WRAP));
        script("AndroidHandler.OnObjectDetected(9, [{\"id\":0,\"class\":1,");
        bridge.checkPicture(5, 10, "data:image/png;base64,AAAA");
        script("AndroidHandler.OnObjectDetected(10, null, null)");
    }

    @Test
    public void aDetectorStoppedWhileItsModelLoadsKeepsNoInterpreter() throws Exception {
        pageStarted();
        NudityDetector detector;
        // the model is held back until the detector is stopped
        synchronized (ModelManager.getInstance()) {
            bridge.startDetection(-1, 5, 0, 0.5f, null, false);
            detector = bridge.detectors.get(5);
            Thread worker = detector.workerThread;
            // its worker waits for the model
            waitFor(() -> worker.getState() == Thread.State.BLOCKED && java.util.Arrays.stream(worker.getStackTrace())
                    .anyMatch(frame -> frame.getMethodName().equals("loadModel")));
            bridge.stopDetection(5);
        }
        waitFor(() -> detector.pendingTask == null);
        assertNull(detector.interpreter);
    }

    @Test
    public void aModelThatIsNoModelLeavesTheDetectorNotReady() throws Exception {
        server.files.put("/model/info.json", "[2]".getBytes());
        server.files.put("/model/nudity.tflite", "not a model".getBytes());
        pageStarted();
        NudityDetector detector = detecting(-1, null);
        assertNull(detector.interpreter);
        assertFalse(detector.isReady());
    }

    @Test
    public void billingDataIsRead() throws Exception {
        PurchaseInfo purchase = new PurchaseInfo("inapp", "{\"orderId\":\"o1\",\"productId\":\"gems\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig");
        assertEquals("t1", purchase.purchaseToken);
        assertEquals(1, purchase.purchaseState);
        assertEquals("gems", new SkuDetails("inapp", "{\"productId\":\"gems\",\"price\":\"$1\"}").productId);
        assertEquals("Paid (response: 7:Item Already Owned)", new IabResult(7, "Paid").message);
        assertEquals("42:Unknown", new IabResult(42, null).message);
    }
}
