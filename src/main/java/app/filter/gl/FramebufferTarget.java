/*
 * Wraps a GL framebuffer whose colour attachment 0 is one RGBA texture, so drawing while it is
 * bound lands in that texture. The constructor creates both objects with no storage. setSize
 * allocates the storage, bind and unbind switch rendering between this target and the default
 * framebuffer, and delete frees both. Zero ids mark a deleted target, and all four synchronized
 * methods then return at once.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.billing.GlHelper;

public class FramebufferTarget {
    public int framebufferId = 0;
    public int textureId = 0;
    public int texWidth = 0;
    public int texHeight = 0;
    public boolean bound = false;
    /**
     * True selects mipmapped minification with repeat wrapping; false selects linear filtering
     * clamped to the edge.
     */
    public boolean repeat;

    /**
     * Needs a current GL context on the calling thread. It leaves the new texture bound to
     * GL_TEXTURE_2D and the default framebuffer bound.
     */
    public FramebufferTarget(boolean repeat) {
        // create texture
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId = textures[0]);
        GlHelper.checkGlError("GlFrameBuffer", "glBindTexture");
        // Set parameters for rendering
        if (repeat) {
            // mipmap
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Set the texture to repeat
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }
        else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // could be some multipass filter needing clamp instead of repeat
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // create framebuffer
        this.repeat = repeat;
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId = frameBuffers[0]);
        GlHelper.checkGlError("GlFrameBuffer", "glBindFramebuffer");
        // The texture has no storage yet, so the framebuffer stays incomplete until setSize runs.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GlHelper.checkGlError("GlFrameBuffer", "glFramebufferTexture2D");
        // unbind
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The bound flag stops a second call from binding again.
     */
    public synchronized void bind() {
        if (framebufferId == 0 || textureId == 0)
            return;
        if (bound) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GlHelper.checkGlError("bind", "glBindFramebuffer");
        bound = true;
    }

    public synchronized void delete() {
        if (framebufferId == 0 || textureId == 0)
            return;
        // Unbinds first so the default framebuffer is current before deletion. Zeroing the ids
        // afterwards makes later calls, including the one from finalize, return early.
        if (bound)
            unbind();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        framebufferId = 0;
        textureId = 0;
        texWidth = 0;
        texHeight = 0;
    }

    public synchronized void setSize(int w, int h) {
        if (framebufferId == 0 || textureId == 0)
            return;
        // Zero sizes and an unchanged size return early, so calling setSize(1280, 720) twice
        // allocates once.
        if (w == 0 || h == 0 || (w == texWidth && h == texHeight))
            return;

        // backup current bound state
        boolean bound = this.bound;
        if (bound)
            unbind();

        // allocate texture storage
        texWidth = w;
        texHeight = h;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GlHelper.checkGlError("setSize", "glBindFramebuffer");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlHelper.checkGlError("setSize", "glBindTexture");
        // Null data allocates uninitialised w by h storage and discards any earlier contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlHelper.checkGlError("setSize", "glTexImage2D");
        GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GlHelper.checkGlError("setSize", "glCheckFramebufferStatus");
        // restore binded state
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (bound)
            bind();
    }

    public synchronized void unbind() {
        if (framebufferId == 0 || textureId == 0)
            return;
        if (!bound) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // glFinish blocks until all queued GL commands complete, so the texture holds the finished
        // render once unbind returns.
        GLES20.glFinish();
        bound = false;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            delete();
        } finally {
            super.finalize();
        }
    }
}
