/*
 * Works across two threads that share the instance lock: WebRTC calls onFrame, which swaps in the
 * newest retained frame and requests a redraw, while the GL thread calls draw. draw uploads a new
 * frame's planes once, recompiles programs when a shader setter flagged a change, fits the picture
 * into the tile and draws it, then adds stickers, a pending capture and a detector run on the same
 * pixels. setFilter swaps the pipeline at any time and queues the old one's cleanup onto the GL
 * thread. release deletes GL objects, so it belongs on the thread holding the GL context.
 */
package app.filter.gl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.billing.GlHelper;
import app.detector.NudityDetector;
import app.detector.PixelUploadTask;
import app.frame.FrameData;
import app.gesture.FaceSession;
import app.sticker.core.ShaderProgram;
import app.sticker.core.StickerSession;
import vixr.bermuda.MainActivity;

/**
 * One video tile of the GL view: it keeps the newest frame that WebRTC gives it and draws it in
 * its part of the view with its filter's shaders, first the pass over the Y, U and V planes, then
 * the filter's RGB pass when it has one. Position and size are percentages of the view.
 */
public class FilterHost implements VideoSink, ShaderSink {

    /**
     * Gets a single picture: capture clears frameListener before calling it, so one set listener
     * fires once.
     */
    public interface FrameListener {
        void onFrameCaptured(Bitmap bitmap);
    }

    /**
     * Called on every draw once a frame has been uploaded, not just the first time.
     */
    public interface VideoListener {
        void onVideoReady();
    }

    /**
     * Positions pass through unchanged; texture coordinates go through tex_matrix, which draw
     * builds for rotation and mirroring.
     */
    static final String VERTEX_SHADER = "attribute vec4 in_pos;\n" +
            "attribute vec2 in_tc;\n" +
            "uniform mat4 tex_matrix;\n" +
            "varying vec2 interp_tc;\n" +
            "void main() {\n" +
            "  gl_Position = in_pos;\n" +
            "  interp_tc = (tex_matrix * vec4(in_tc, 0.0, 1.0)).xy;\n" +
            "}\n";

    // the whole viewport, the picture's first row at the top
    static final FloatBuffer POSITIONS = GlHelper.toFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * Pairs the bottom vertices with t = 1, flipping the picture vertically against POSITIONS.
     */
    static final FloatBuffer TEXTURE_COORDS = GlHelper.toFloatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    /**
     * Unflipped, so the second pass keeps the orientation the first pass drew into the
     * framebuffer.
     */
    static final FloatBuffer PASS_COORDS = GlHelper.toFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    public final MainActivity activity;
    public final GLSurfaceView glView;
    public final GlRenderer renderer;
    public final int id;
    public final FloatRect bounds;
    public final GlHelper.ScaleMode scaleMode;
    public final boolean scaleContent;

    /**
     * Zero until setViewSize, which leaves filterRect empty.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    // the tile in view pixels, top-left origin
    public Rect filterRect = new Rect();

    public FilterPipeline pipeline = null;
    public String yuvShader = FilterPipeline.YUV_FRAGMENT_SHADER_STRING;
    public String rgbShader = null;
    /**
     * Starts true so the first draw compiles the programs.
     */
    public boolean shadersChanged = true;
    /**
     * 0 means no program yet; glDeleteProgram ignores 0, so deleting before the first compile is
     * harmless.
     */
    public int yuvProgram = 0;
    /**
     * 0 means single-pass drawing with the YUV program alone.
     */
    public int rgbProgram = 0;
    /**
     * The Y, U and V texture names, generated on the first upload and deleted in release.
     */
    public int[] planeTextures = null;
    /**
     * Offscreen target for the first pass, made when an RGB program first exists and resized to
     * the picture on every draw.
     */
    public FramebufferTarget rgbTarget = null;

    // the newest frame, uploaded at the next draw while frameReady
    public YuvFrame frame = null;
    /**
     * Set by onFrame and cleared after the upload, so one frame is uploaded only once.
     */
    public boolean frameReady = false;
    public Object source = null;
    /**
     * Stays true after the first upload, so draw keeps redrawing the last textures between frames;
     * release resets it.
     */
    public boolean ready = false;
    /**
     * The upright size: width and height are swapped for 90 and 270 degree frames.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int rotation = 0;
    /**
     * Mirrors the picture horizontally through the texture matrix.
     */
    public boolean frontCamera = false;

    public FrameListener frameListener = null;
    /**
     * Size of a captured picture; 0 derives it from the video size.
     */
    public int frameWidth = 0;
    public int frameHeight = 0;
    public boolean withSound = false;
    public VideoListener videoListener = null;
    // looks at the drawn tile whenever it is ready for a frame
    public NudityDetector detector = null;
    // the face in the video and the stickers put on it
    public final FaceSession faceSession = new FaceSession();
    public StickerSession stickers = null;

    /**
     * Only stores its arguments; the tile has no pixel area until setViewSize gives it the surface
     * size.
     */
    public FilterHost(MainActivity activity, GLSurfaceView glView, GlRenderer renderer, int id, int x, int y, int width, int height, GlHelper.ScaleMode scaleMode, boolean scaleContent) {
        this.activity = activity;
        this.glView = glView;
        this.renderer = renderer;
        this.id = id;
        this.bounds = new FloatRect(x, y, width, height);
        this.scaleMode = scaleMode;
        this.scaleContent = scaleContent;
    }

    public synchronized void setViewSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        updateFilterRect();
    }

    public synchronized void updateFilterRect() {
        // Percentages become pixels, e.g. x 50, width 50 on a 1080 wide view gives left 540 and
        // right 1080; y 0, height 50 on a 1920 high view gives top 0 and bottom 960.
        filterRect = new Rect(Math.round(bounds.x * surfaceWidth / 100), Math.round(bounds.y * surfaceHeight / 100),
                Math.round((bounds.x + bounds.width) * surfaceWidth / 100), Math.round((bounds.y + bounds.height) * surfaceHeight / 100));
    }

    // a FilterPipeline name, with its args JSON for a custom filter
    public void setFilter(String name, String args) {
        FilterPipeline old = pipeline;
        pipeline = new FilterPipeline(this, glView, this, name, args);
        // The old pipeline's textures are freed on the view's GL thread through queueEvent, where
        // its GL context is current.
        if (old != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    old.releaseTextures();
                }
            });
        }
        // Redraws so the new filter shows without waiting for the next frame.
        renderer.requestRedraw();
    }

    @Override
    public synchronized void setYuvShader(String glsl) {
        // Only the text is kept; compiling needs the GL context, so it waits for the next draw.
        yuvShader = glsl;
        shadersChanged = true;
    }

    @Override
    public synchronized void setRgbShader(String glsl) {
        rgbShader = glsl;
        shadersChanged = true;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // Retaining keeps the frame's buffer alive past this callback; the held frame is released
        // when a newer one replaces it or in release().
        videoFrame.retain();
        // The wrapper is built outside the lock, so the GL thread is not held up by it.
        YuvFrame next = new YuvFrame(videoFrame);
        synchronized (this) {
            if (frame != null) {
                // A frame not yet drawn is dropped, as only the newest one is kept.
                frame.release();
            }
            frame = next;
            source = next;
            frameReady = true;
            rotation = next.rotation;
            // E.g. a 640x480 frame at rotation 90 gives videoWidth 480 and videoHeight 640.
            videoWidth = rotation % 180 == 0 ? next.width : next.height;
            videoHeight = rotation % 180 == 0 ? next.height : next.width;
        }
        renderer.requestRedraw();
    }

    // on the GL thread
    public synchronized void draw() {
        // A frame without planes is not uploaded; an earlier upload still lets the old textures be
        // drawn.
        if (frameReady && frame != null && frame.planes != null) {
            uploadPlanes(frame);
            frameReady = false;
            ready = true;
        }
        if (!ready) {
            return;
        }
        if (videoListener != null) {
            videoListener.onVideoReady();
        }
        if (shadersChanged) {
            // The old programs are deleted before compiling, so shader changes never leak
            // programs.
            GLES20.glDeleteProgram(yuvProgram);
            GLES20.glDeleteProgram(rgbProgram);
            yuvProgram = createProgram(yuvShader);
            // A null RGB shader leaves rgbProgram at 0 and draw takes the single-pass branch.
            rgbProgram = rgbShader == null ? 0 : createProgram(rgbShader);
            shadersChanged = false;
        }

        // the picture keeps its aspect inside the tile as the scale mode says
        Point size = GlHelper.computeScaledSize(scaleMode, videoWidth * 1.0f / videoHeight, filterRect.width(), filterRect.height());
        // Centers the picture across the tile, e.g. a tile 540 wide with a picture 400 wide starts
        // 70 pixels in.
        int left = filterRect.left + (filterRect.width() - size.x) / 2;
        // GL viewports count from the bottom, so the tile's bottom edge is flipped: surface 1920
        // high, tile bottom 960 and height 960, picture 720 high gives 960 + 120 = 1080.
        int bottom = surfaceHeight - filterRect.bottom + (filterRect.height() - size.y) / 2;

        float[] texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
        // Around the texture center (0.5, 0.5), coordinates are mirrored for a front camera and
        // then rotated by the frame's rotation; the translations move that center to the origin
        // and back.
        Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(texMatrix, 0, rotation, 0, 0, 1);
        Matrix.scaleM(texMatrix, 0, frontCamera ? -1 : 1, 1, 1);
        Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);

        // Two passes: the YUV program draws into the offscreen target at picture size, then the
        // RGB program reads that texture and draws into the tile.
        if (rgbProgram != 0) {
            if (rgbTarget == null) {
                rgbTarget = new FramebufferTarget(false);
            }
            rgbTarget.setSize(size.x, size.y);
            rgbTarget.bind();
            GLES20.glViewport(0, 0, size.x, size.y);
            drawPass(yuvProgram, texMatrix, TEXTURE_COORDS);
            rgbTarget.unbind();
            GLES20.glViewport(left, bottom, size.x, size.y);
            // Unit 3 is where drawPass points rgb_tex.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rgbTarget.textureId);
            // Rotation and mirroring were already applied in the first pass, so the second pass
            // uses an identity matrix.
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            drawPass(rgbProgram, identity, PASS_COORDS);
        } else {
            GLES20.glViewport(left, bottom, size.x, size.y);
            drawPass(yuvProgram, texMatrix, TEXTURE_COORDS);
        }

        // Read once, so the check and the drawing see the same session.
        StickerSession session = stickers;
        if (session != null) {
            faceSession.computeState(this, frame);
            // frame pixels, top-left origin, to the tile's clip space
            float[] projection = new float[16];
            // Uses the frame's unrotated width and height, the size the face state is computed on.
            Matrix.orthoM(projection, 0, 0, frame.width, frame.height, 0, -1, 1);
            FrameData vpMatrix = new FrameData();
            vpMatrix.set(projection, 0);
            session.drawFrame(vpMatrix, left, bottom, size.x, size.y, frontCamera);
        }
        // Captured after the stickers, so the picture includes them.
        if (frameListener != null) {
            capture(left, bottom, size.x, size.y);
        }
        NudityDetector nudity = detector;
        if (nudity != null && nudity.isReady()) {
            detect(nudity, left, bottom, size.x, size.y);
        }
    }

    // the drawn tile's RGBA pixels, bottom row first
    public static ByteBuffer readPixels(int left, int bottom, int width, int height) {
        // Four bytes per RGBA pixel, e.g. a 400x720 tile needs 1,152,000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(left, bottom, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    // the drawn tile's pixels, top row first, as glReadPixels gives them
    public void detect(NudityDetector nudity, int left, int bottom, int width, int height) {
        int[] rows = new int[width * height];
        // In native order each RGBA pixel packs into one int.
        readPixels(left, bottom, width, height).asIntBuffer().get(rows);
        int[] pixels = new int[width * height];
        // Output row r takes read row height - 1 - r; with height 720, row 0 comes from row 719.
        for (int row = 0; row < height; row++) {
            System.arraycopy(rows, (height - 1 - row) * width, pixels, row * width, width);
        }
        // The same timestamp is recorded on the detector and given to the task.
        nudity.lastRunTime = SystemClock.elapsedRealtime();
        nudity.pendingTask = new PixelUploadTask(nudity, width, height, pixels, nudity.lastRunTime, nudity.listener);
        // The pixel work runs on the detector's worker handler, off the GL thread.
        nudity.workerHandler.post(nudity.pendingTask);
    }

    public void uploadPlanes(YuvFrame yuv) {
        if (planeTextures == null) {
            planeTextures = new int[3];
            GLES20.glGenTextures(3, planeTextures, 0);
        }
        for (int i = 0; i < 3; i++) {
            // Chroma planes are half size, rounded up: a 641 pixel wide frame has 321 wide U and V
            // planes.
            int width = i == 0 ? yuv.width : (yuv.width + 1) / 2;
            int height = i == 0 ? yuv.height : (yuv.height + 1) / 2;
            ByteBuffer plane = yuv.planes[i];
            // rows are packed when the stride is wider than the plane
            if (yuv.strides[i] != width) {
                ByteBuffer packed = ByteBuffer.allocateDirect(width * height);
                for (int row = 0; row < height; row++) {
                    // A duplicate moves its own position and limit, leaving the frame's buffer
                    // untouched.
                    ByteBuffer line = plane.duplicate();
                    line.position(row * yuv.strides[i]);
                    line.limit(row * yuv.strides[i] + width);
                    packed.put(line);
                }
                // glTexImage2D reads from the buffer's position, so it is rewound after filling.
                packed.position(0);
                plane = packed;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping and non-mipmap filtering are what GLES 2 allows for textures whose sizes
            // are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Each plane is a one-channel luminance texture.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        }
        GlHelper.checkGlError("uploadPlanes", "glTexImage2D");
    }

    // planes on units 0 to 2, the RGB input on 3, the filter's textures as tex1, tex2, ... from 4
    public void drawPass(int program, float[] texMatrix, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        // Bindings are shared GL state, so the planes are bound again for each pass.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
        }
        // A shader that lacks one of these uniforms gets location -1, and GL ignores the call.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "y_tex"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_tex"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "v_tex"), 2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "rgb_tex"), 3);
        // Filter textures take unit 4 onward: tex1 on 4, tex2 on 5, and so on.
        int[] filterTextures = pipeline == null ? new int[0] : pipeline.textureIds;
        for (int i = 0; i < filterTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex" + (i + 1)), 4 + i);
        }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "tex_matrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "in_pos");
        int texCoord = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        // Four vertices as a strip cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.checkGlError("drawPass", "glDrawArrays");
    }

    /**
     * Every program pairs the shared vertex shader with the given fragment shader.
     */
    public static int createProgram(String fragmentShader) {
        return new ShaderProgram(VERTEX_SHADER, fragmentShader).programId;
    }

    // the drawn tile for frameListener, at frameWidth x frameHeight (0 keeps the video's size)
    public void capture(int left, int bottom, int width, int height) {
        Bitmap read = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        read.copyPixelsFromBuffer(readPixels(left, bottom, width, height));
        int targetWidth = frameWidth > 0 ? frameWidth : videoWidth;
        // Integer math, e.g. a 480x640 video: frameWidth 0 gives 480x640, and frameWidth 240 with
        // frameHeight 0 gives 240x320.
        int targetHeight = frameHeight > 0 ? frameHeight : targetWidth * videoHeight / videoWidth;
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // The negative y scale flips the bottom-first rows upright while resizing, e.g. a 400x720
        // tile to 240x320 scales by 0.6 and -0.444.
        flip.postScale(targetWidth * 1.0f / width, -targetHeight * 1.0f / height);
        Bitmap picture = Bitmap.createBitmap(read, 0, 0, width, height, flip, true);
        read.recycle();
        FrameListener listener = frameListener;
        // Cleared before the call, so the listener may set a new one for a later frame.
        frameListener = null;
        listener.onFrameCaptured(picture);
    }

    public synchronized void release() {
        if (frame != null) {
            frame.release();
            frame = null;
        }
        // With ready false, draw does nothing until a new frame is uploaded.
        frameReady = false;
        ready = false;
        source = null;
        if (pipeline != null) {
            pipeline.releaseTextures();
        }
        if (planeTextures != null) {
            GLES20.glDeleteTextures(3, planeTextures, 0);
            planeTextures = null;
        }
        if (rgbTarget != null) {
            rgbTarget.delete();
            rgbTarget = null;
        }
        // Programs set to 0 are ignored by glDeleteProgram, so releasing twice is harmless.
        GLES20.glDeleteProgram(yuvProgram);
        GLES20.glDeleteProgram(rgbProgram);
        yuvProgram = 0;
        rgbProgram = 0;
    }
}
