/*
 * Loads each listed texture into a GL id. Only when every load succeeds does it store the ids on
 * the pipeline and install the shader through the pipeline's shaderSink. If any load fails, it
 * marks the pipeline failed, frees the textures loaded so far and installs no shader.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.billing.GlHelper;

import vixr.bermuda.MyApplication;

/**
 * Loads the filter textures on the GL thread, then hands the shader to the pipeline's shader sink.
 */
public class FilterLoadTask implements Runnable {
    public final FilterPipeline pipeline;
    public final String[] textureUrls;
    public final String shaderSource;

    public FilterLoadTask(final FilterPipeline pipeline, String[] textureUrls, String shaderSource) {
        this.pipeline = pipeline;
        this.textureUrls = textureUrls;
        this.shaderSource = shaderSource;
    }

    @Override
    public void run() {
        int[] texIds = new int[textureUrls.length];
        int k = 0;
        for (; k < textureUrls.length; ++k) {
            String url = textureUrls[k];
            try {
                int id = GlHelper.loadTexture(MyApplication.getAppContext(), url);
                // -1: no picture was found for the texture
                if (id == -1)
                    throw new IllegalStateException("no texture " + url);
                texIds[k] = id;
            } catch (Exception e) {
                e.printStackTrace();
                pipeline.failed = true;
                if (k != 0) {
                    // Indices 0 to k-1 hold loaded ids, so deleting k entries frees exactly those
                    // textures.
                    GLES20.glDeleteTextures(k, texIds, 0);
                }
                return;
            }
        }
        pipeline.textureIds = texIds; // set it

        if (shaderSource != null) {
            // A source tagged RGB_FRAGMENT_SHADER runs on top of the default YUV-to-RGB shader.
            // Any other source replaces the YUV shader, and the RGB stage is cleared.
            if (shaderSource.contains("RGB_FRAGMENT_SHADER")) {
                pipeline.shaderSink.setYuvShader(FilterPipeline.YUV_FRAGMENT_SHADER_STRING);
                pipeline.shaderSink.setRgbShader(shaderSource);
            }
            else {
                pipeline.shaderSink.setRgbShader(null);
                pipeline.shaderSink.setYuvShader(shaderSource);
            }
        }
    }
}
