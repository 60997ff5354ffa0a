/*
 * Runs on the UI thread to apply a surface size chosen by GlRenderer.onDrawFrame, then clears
 * resizePending so the renderer may compute the next size.
 */
package app.filter.gl;

import android.view.SurfaceHolder;

public class ResizeTask implements Runnable {

    public final GlRenderer renderer;
    public final int width, height;

    public ResizeTask(GlRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (renderer.glView == null) //previously released
            return;

        SurfaceHolder holder = renderer.glView.getHolder();
        if (holder == null)
            return;

        holder.setFixedSize(width, height);

        renderer.resizePending = false;
    }
};
