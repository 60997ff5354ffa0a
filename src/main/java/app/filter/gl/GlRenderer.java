/*
 * Drives a GLSurfaceView in on-demand render mode, drawing a list of FilterHost items that each
 * occupy a percentage rectangle of the view. A global layout listener records the visible window
 * frame and flags changes to it. onDrawFrame picks a focus video size from the ready items; when
 * that size or the layout changed, it computes a surface size and posts a ResizeTask to the UI
 * thread. Redraws come either straight from requestRedraw or through an optional RenderThread that
 * spaces requestRender calls to a chosen frame rate. release frees items, stops the thread and
 * nulls glView, which the listener, requestRedraw and ResizeTask check before acting.
 */
package app.filter.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.billing.GlHelper;

import vixr.bermuda.MainActivity;

public class GlRenderer implements GLSurfaceView.Renderer {

    public MainActivity activity;
    public GLSurfaceView glView;
    public ArrayList<FilterHost> items;

    public boolean keepAspect = true;
    /**
     * Set when a ResizeTask is posted and cleared by that task on the UI thread; while set,
     * onDrawFrame computes no new size.
     */
    public boolean resizePending = false;
    /**
     * Set in onSurfaceCreated; createItem sizes a new item from viewWidth/viewHeight only once
     * this is true.
     */
    public boolean surfaceReady = false;

    /**
     * Current GL surface size in pixels, taken from onSurfaceChanged and used as the viewport.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Size of the video chosen as the layout focus in onDrawFrame; zero until an item reports a
     * ready, nonzero size.
     */
    public int contentWidth = 0;
    public int contentHeight = 0;
    /**
     * Largest visible frame seen so far: the layout listener only ever grows it, and
     * onSurfaceChanged seeds it from the surface size while it is still zero.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Minimum surface size used when the fitted content is smaller; onDrawFrame swaps it to match
     * the screen's orientation.
     */
    public int targetWidth = 640;
    public int targetHeight = 480;

    /**
     * Visible frame size from the latest layout pass; a change sets layoutChanged for the next
     * frame.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public boolean layoutChanged = false;

    public GlRenderer(MainActivity activity, GLSurfaceView glView) {
        super();

        this.activity = activity;
        this.glView = glView;

        View rootView = glView.getRootView();
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Runs on the UI thread for each global layout pass; the fields it writes are read later
        // by onDrawFrame on the GL thread.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // release nulls glView, so a layout pass after release does nothing.
                if (GlRenderer.this.glView == null)
                    return;

                Rect visibleFrame = new Rect();
                GlRenderer.this.glView.getRootView().getWindowVisibleDisplayFrame(visibleFrame);

                int rootWidth = GlRenderer.this.glView.getRootView().getWidth();
                int rootHeight = GlRenderer.this.glView.getRootView().getHeight();

                // Passes the root height and the visible frame's top and bottom to page script;
                // Locale.US keeps the digits ASCII.
                String script = String.format(Locale.US, "AndroidHandler.OnGlobalLayoutChanged(%d, %d, %d)", rootHeight, visibleFrame.top, visibleFrame.bottom);
                GlRenderer.this.activity.runJavascript(script);

                // Only grows the recorded size, so a frame that shrinks leaves
                // screenWidth/screenHeight unchanged.
                if (visibleFrame.width() > GlRenderer.this.screenWidth || visibleFrame.height() > GlRenderer.this.screenHeight) {
                    GlRenderer.this.screenWidth = visibleFrame.width();
                    GlRenderer.this.screenHeight = visibleFrame.height();
                }

                if (GlRenderer.this.lastWidth != visibleFrame.width() || GlRenderer.this.lastHeight != visibleFrame.height()) {
                    GlRenderer.this.lastWidth = visibleFrame.width();
                    GlRenderer.this.lastHeight = visibleFrame.height();

                    GlRenderer.this.layoutChanged = true;
                }
            }
        });

        glView.setPreserveEGLContextOnPause(true); //save and restore context if Activity.onPause()
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Frames are drawn only on requestRender, issued by requestRedraw or the RenderThread.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        items = new ArrayList<>();
    }

    /**
     * Bounds are percentages of the view: x, y, width and height must each lie in 0..100 and the
     * rectangle must not pass 100 on either axis, e.g. x=60 with width=50 returns null.
     */
    public FilterHost createItem(int id, int x, int y, int width, int height, GlHelper.ScaleMode scaleMode, boolean scaleContent) {
        if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100 || height < 0 || height > 100 || x + width > 100 || y + height > 100)
            return null;

        synchronized (items) {
            FilterHost item = new FilterHost(activity, glView, this, id, x, y, width, height, scaleMode, scaleContent);

            // onSurfaceChanged sizes only the items present when it runs, so an item added after
            // the surface exists takes the current size here.
            if (surfaceReady)
                item.setViewSize(viewWidth, viewHeight);

            items.add(item);
            return item;
        }
    }

    /**
     * Releases items under the items lock, then stops the render thread and nulls glView under
     * this object's lock, the lock requestRedraw and setFrameRate also hold.
     */
    public void release() {
        synchronized (items) {
            for (FilterHost item : items)
                item.release();

            items.clear();
        }

        synchronized (this) {
            if (renderThread != null) {
                renderThread.shutdown();
                renderThread = null;
            }

            glView = null;
        }
    }

    public RenderThread renderThread = null;

    /**
     * Without a render thread, asks the view to render directly; otherwise marks a frame pending
     * and notifies the thread unless it is in continuous mode.
     */
    public synchronized void requestRedraw() {
        if (glView == null)
            return;

        if (renderThread == null)
            glView.requestRender();
        else {
            synchronized (renderThread) {
                renderThread.renderPending = true;

                if (!renderThread.continuous)
                    renderThread.notify();
            }
        }
    }

    /**
     * An fps of 0 stops and discards the thread; any other value starts one if needed and updates
     * its rate and mode, notifying so a waiting loop rechecks them.
     */
    public synchronized void setFrameRate(int fps, boolean continuous) {
        if (fps == 0) {
            if (renderThread != null) {
                renderThread.shutdown();
                renderThread = null;
            }
            return;
        }

        if (renderThread == null) {
            renderThread = new RenderThread();
            renderThread.start();
        }

        synchronized (renderThread) {
            renderThread.fps = fps;
            renderThread.continuous = continuous;
            renderThread.notify();
        }
    }

    /**
     * Each loop pass either waits for work, waits out the rest of the frame interval, or calls
     * requestRender and stamps the time.
     */
    public class RenderThread extends Thread {
        public long lastRenderTime;
        public boolean stopRequested = false;
        public int fps = 30;
        public boolean continuous = false;

        public boolean renderPending = false;

        /**
         * Sets the stop flag and wakes the loop, then waits up to 3 seconds for the thread to end.
         */
        public void shutdown() {
            synchronized (this) {
                stopRequested = true;
                this.notify();
            }

            try {
                join(3000);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    synchronized (this) {
                        // With nothing pending and not continuous, blocks until requestRedraw or
                        // setFrameRate notifies.
                        if (!renderPending && !continuous) {
                            this.wait();
                            continue;
                        }

                        long currentTime = SystemClock.elapsedRealtime();
                        long elapsedTime = currentTime - lastRenderTime;
                        // Minimum spacing in whole milliseconds; e.g. fps=30 gives 33 ms, so 20 ms
                        // after the last render the loop waits 13 ms and checks again.
                        long minFrameTime = 1000 / fps;
                        if (elapsedTime < minFrameTime) {
                            int intervalTime = (int)(minFrameTime - elapsedTime);
                            // A notify during this timed wait also ends it early; the loop then
                            // re-evaluates.
                            this.wait(intervalTime);
                        }
                        else {
                            glView.requestRender();
                            lastRenderTime = currentTime;
                            renderPending = false;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /** Calculates FPS */
    public long fpsStartTime = 0;
    public int frameCount = 0;
    public float fps = 0.0f;

    /**
     * Read under this object's lock each frame, so these values replace the opaque black set in
     * onSurfaceCreated.
     */
    public float clearRed = 0.0f;
    public float clearGreen = 0.0f;
    public float clearBlue = 0.0f;
    public float clearAlpha = 0.0f;

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        synchronized (this) {
            GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        boolean contentChanged = false;

        synchronized (items) {
            // The focus becomes the largest-area full-screen item (bounds 0,0,100,100) if one
            // exists, else the largest-area item overall; ties go to the earlier item, and items
            // not yet ready count as 0x0.
            boolean hasSizeBasedFocus = false;
            int sizeBasedFocus = 0;
            int sizeBasedWidth = 0;
            int sizeBasedHeight = 0;

            for (FilterHost item : items) {
                int videoWidth = 0;

                // Reads dimensions under the item's own lock, giving zero until the item reports
                // ready.
                synchronized (item) {
                    if (item.ready)
                        videoWidth = item.videoWidth;
                }

                int videoHeight = 0;

                synchronized (item) {
                    if (item.ready)
                        videoHeight = item.videoHeight;
                }

                FloatRect bounds = item.bounds;

                boolean isFullScreen = bounds.x == 0 && bounds.y == 0 && bounds.width == 100 && bounds.height == 100;

                if (isFullScreen && !hasSizeBasedFocus) {
                    hasSizeBasedFocus = true;

                    sizeBasedFocus = videoWidth * videoHeight;

                    sizeBasedWidth = videoWidth;
                    sizeBasedHeight = videoHeight;

                    continue;
                }

                if (!isFullScreen && hasSizeBasedFocus)
                    continue;

                int area = videoWidth * videoHeight;
                if (area > sizeBasedFocus) {
                    sizeBasedFocus = area;

                    sizeBasedWidth = videoWidth;
                    sizeBasedHeight = videoHeight;
                }
            }

            // A zero size, meaning no ready focus item, keeps the previous content size.
            if (sizeBasedWidth != 0 && sizeBasedHeight != 0 && (sizeBasedWidth != contentWidth || sizeBasedHeight != contentHeight)) {
                contentChanged = true;

                contentWidth = sizeBasedWidth;
                contentHeight = sizeBasedHeight;
            }
        }

        if (contentChanged || layoutChanged) {
            // Waits for any outstanding resize and for all sizes to be known; layoutChanged is
            // cleared below even when this check fails.
            if (!resizePending && contentWidth != 0 && contentHeight != 0 && screenWidth != 0 && screenHeight != 0 && lastWidth != 0 && lastHeight != 0) {
                int width = contentWidth;
                int height = contentHeight;

                // Turns content to the screen's orientation, e.g. 1920x1080 video on a 1080x1920
                // portrait screen becomes 1080x1920.
                if ((screenWidth < screenHeight && width > height) || (screenWidth > screenHeight && width < height)) {
                    width = contentHeight;
                    height = contentWidth;
                }

                int targetWidth = this.targetWidth;
                int targetHeight = this.targetHeight;

                if ((screenWidth < screenHeight && targetWidth > targetHeight) || (screenWidth > screenHeight && targetWidth < targetHeight)) {
                    targetWidth = this.targetHeight;
                    targetHeight = this.targetWidth;
                }

                // Content larger than the screen on either axis gets no resize.
                if (width <= screenWidth && height <= screenHeight) {
                    float widthRatio = screenWidth * 1.0f / width;
                    float heightRatio = screenHeight * 1.0f / height;
                    float widthDivisor = 1.0f;
                    float heightDivisor = 1.0f;

                    // Stretches one axis to the screen's aspect ratio; e.g. 320x180 on 1080x1920
                    // gives widthRatio 3.375 and heightRatio 10.67, so height is multiplied by
                    // 3.16, giving 320x568.
                    if (widthRatio < heightRatio)
                        heightDivisor = heightRatio / widthRatio;
                    else
                        widthDivisor = widthRatio / heightRatio;

                    width = (int) (width * widthDivisor);
                    height = (int) (height * heightDivisor);

                    // If that falls short of the target, the target is stretched on one axis to
                    // the same aspect ratio; continuing, target 480x640 gives widthRatio 1.5 and
                    // heightRatio 1.127, so height becomes 640x1.331, about 480x852.
                    if (targetWidth > width || targetHeight > height) {
                        widthRatio = targetWidth * 1.0f / width;
                        heightRatio = targetHeight * 1.0f / height;
                        widthDivisor = 1.0f;
                        heightDivisor = 1.0f;

                        if (widthRatio < heightRatio)
                            widthDivisor = heightRatio / widthRatio;
                        else
                            heightDivisor = widthRatio / heightRatio;

                        height = (int) (targetHeight * heightDivisor);
                        width = (int) (targetWidth * widthDivisor);
                    }

                    // On API 24 and later with keepAspect, the surface is set to the screen size
                    // and the computed values are dropped.
                    if (keepAspect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        width = screenWidth;
                        height = screenHeight;
                    }

                    // Only a real change posts a resize; resizePending blocks recomputation until
                    // ResizeTask runs.
                    if (viewWidth != width || viewHeight != height) {
                        resizePending = true;

                        activity.runOnUiThread(new ResizeTask(this, width, height));
                    }
                }
            }

            layoutChanged = false;
        }


        // An item with a non-null source starts the FPS measurement.
        boolean hasSustainedItem = false;
        synchronized (items) {
            for (FilterHost item : items) {
                if (item.source != null)
                    hasSustainedItem = true;

                item.draw();
            }
        }

        // fps is measured over windows of at least one second: e.g. 45 frames in 1500 ms gives
        // 30.0; counting starts once some item has a source.
        if (fpsStartTime == 0) {
            if (hasSustainedItem) {
                fpsStartTime = SystemClock.elapsedRealtime();
                frameCount = 0;
            }
        }
        else {
            frameCount++;

            long currentTime = SystemClock.elapsedRealtime();
            int elapsedTime = (int) (currentTime - fpsStartTime);
            if (elapsedTime >= 1000) {
                fps = (1000.0f * frameCount) / elapsedTime;

                fpsStartTime = currentTime;
                frameCount = 0;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = viewWidth;
            screenHeight = viewHeight;
        }

        synchronized (items) {
            for (FilterHost item : items)
                item.setViewSize(viewWidth, viewHeight);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        surfaceReady = true;

        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }
}
