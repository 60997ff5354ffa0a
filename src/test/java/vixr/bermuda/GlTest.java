/*
 * Exercises the GL tile path: the page creates tile 1 on a 320 by 480 surface, WebRTC I420 frames
 * are handed to the tile's FilterHost, and the renderer's onDrawFrame consumes them. The tests
 * read the tile's fields directly to check frame size, the shaders chosen for a filter name,
 * captures sent to the page and the release of frame buffers. tileShown must run first, because it
 * calls the renderer's surface callbacks and creates the tile that every other helper uses.
 */
package vixr.bermuda;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import app.filter.gl.FilterHost;
import app.filter.gl.GlRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlTest extends AppTestBase {
    GlRenderer renderer;
    FilterHost tile;

    // the GL thread has its surface and the page lays a tile over the top half
    void tileShown() {
        pageStarted();
        renderer = activity.glRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 480);
        bridge.createTile(1, 0, 0, 100, 50, "SCALE_ASPECT_FILL", false);
        tile = bridge.tile(1);
    }

    // WebRTC hands the tile a frame, then the GL thread draws
    JavaI420Buffer show(int width, int height) {
        // The frame is released right after it is handed over, so any reference still on the
        // buffer belongs to the tile, and the caller gets the buffer back to check its refCount.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        VideoFrame frame = new VideoFrame(buffer, 0, 0);
        tile.onFrame(frame);
        frame.release();
        renderer.onDrawFrame(null);
        return buffer;
    }

    @Test
    public void aTileDrawsTheNewestFrame() {
        tileShown();
        JavaI420Buffer first = show(64, 48);
        assertTrue(tile.ready);
        assertEquals(64, tile.videoWidth);
        assertEquals(48, tile.videoHeight);
        // A tile height of 50 on a 480-pixel surface gives a bottom edge of 240.
        assertEquals(240, tile.filterRect.bottom);
        show(32, 24);
        assertEquals(32, tile.videoWidth);
        // A newer frame makes the tile drop the first buffer, whose count is expected to fall to
        // zero.
        assertEquals(0, first.refCount.get());
    }

    @Test
    public void aFilterNameGivesItsShaders() throws Exception {
        tileShown();
        bridge.setFilter(1, "SEPIA", null);
        // SEPIA does its work in the YUV shader alone, so no RGB shader is set.
        assertTrue(tile.yuvShader.contains("0.393"));
        assertNull(tile.rgbShader);
        bridge.setFilter(1, "BEAUTIFY", null);
        assertTrue(tile.rgbShader.startsWith("// RGB_FRAGMENT_SHADER"));
        assertTrue(tile.yuvShader.contains("YUV_FRAGMENT_SHADER_STRING"));
        // the region's size is written into the shader
        assertTrue(tile.rgbShader.contains("vec2(320.0, 240.0)"));

        // An unknown name is expected to fall back to NONE and clear the RGB shader.
        bridge.setFilter(1, "NO_SUCH_FILTER", null);
        assertEquals("NONE", tile.pipeline.filterName);
        assertNull(tile.rgbShader);

        // a filter with a texture gets its shader once the texture is loaded on the GL thread
        bridge.setFilter(1, "KELVIN", null);
        // Polled, because the texture loads on the GL thread and the shader is only set once it is
        // there.
        waitFor(() -> tile.pipeline.textureIds.length == 1 && tile.yuvShader.contains("1.15, 1.0, 0.8"));
    }

    @Test
    public void aCustomFilterComesFromTheServer() throws Exception {
        // The served source starts with the RGB fragment shader marker and carries the word warm,
        // which the wait below looks for in the tile's rgbShader.
        server.files.put("/filters/warm.glsl", ("// RGB_FRAGMENT_SHADER warm\nprecision mediump float;\nvarying vec2 interp_tc;\n"
                + "uniform sampler2D rgb_tex;\nvoid main() { gl_FragColor = texture2D(rgb_tex, interp_tc) * vec4(1.2, 1.0, 0.8, 1.0); }\n").getBytes());
        tileShown();
        bridge.setFilter(1, "CUSTOM", "{\"glslurl\": \"/filters/warm.glsl\", \"tex1\": \"filter/kelvinmap.png\"}");
        waitFor(() -> tile.rgbShader != null && tile.rgbShader.contains("warm"));
        assertEquals(1, tile.pipeline.textureIds.length);

        // a texture that no one has fails the filter
        bridge.setFilter(1, "CUSTOM", "{\"glslurl\": \"/filters/warm.glsl\", \"tex1\": \"filter/missing.png\"}");
        // A texture path that cannot be loaded marks the pipeline failed and leaves it with no
        // texture ids.
        waitFor(() -> tile.pipeline.failed);
        assertEquals(0, tile.pipeline.textureIds.length);
    }

    @Test
    public void aFrameIsCapturedWithAThumbnailAndVideoReadyIsToldOnce() throws Exception {
        tileShown();
        show(64, 48);
        // Callback 7 asks for a 40 by 30 capture with a 20 by 15 thumbnail of the 64 by 48 frame,
        // and callback 8 asks to hear when video is ready.
        bridge.captureFrame(1, 7, 40, 30, 20, 15, false, 80);
        bridge.requestVideoReady(1, 8);
        renderer.onDrawFrame(null);
        // Two draws follow, so the counts below show that the capture and the ready call are each
        // told once rather than once per frame.
        renderer.onDrawFrame(null);
        String script = script("AndroidHandler.OnScreenCapture2(7, '");
        // The JSON sits between the first and last single quotes of the script.
        JSONObject capture = new JSONObject(script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')));
        assertEquals(40, MediaTest.decode(capture.getString("normal")).getWidth());
        assertEquals(15, MediaTest.decode(capture.getString("small")).getHeight());
        idle();
        assertEquals(1, scripts.stream().filter(s -> s.equals("AndroidHandler.OnVideoReady(8)")).count());
        assertEquals(1, scripts.stream().filter(s -> s.startsWith("AndroidHandler.OnScreenCapture2")).count());
    }

    @Test
    public void theVisibleAreaIsReported() throws Exception {
        tileShown();
        int height = activity.getWindow().getDecorView().getRootView().getHeight();
        // The root view's height is expected as the first argument of the layout call.
        assertTrue(script("AndroidHandler.OnGlobalLayoutChanged(" + height + ", ").endsWith(")"));
    }

    @Test
    public void aRemovedTileIsReleasedOnTheGlThread() throws Exception {
        tileShown();
        JavaI420Buffer buffer = show(64, 48);
        java.util.concurrent.CountDownLatch glBusy = new java.util.concurrent.CountDownLatch(1);
        // Blocks the GL thread for up to five seconds, so the release that removeTile queues
        // cannot run until the latch opens.
        renderer.glView.queueEvent(() -> {
            try {
                glBusy.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        bridge.removeTile(1);
        // The renderer drops the tile at once, but the tile stays ready while the GL thread is
        // held.
        assertTrue(renderer.items.isEmpty());
        assertTrue(tile.ready);
        glBusy.countDown();
        waitFor(() -> !tile.ready);
        assertEquals(0, buffer.refCount.get());
    }
}
