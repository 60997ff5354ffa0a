/*
 * Compiles a vertex and a fragment shader, links them into one GL program and keeps its id; every
 * call needs the current GL context on the GL thread, and release deletes the program.
 */
package app.sticker.core;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import app.billing.GlHelper;

/**
 * A linked GL program with the locations of its uniforms and attributes; made on the GL thread.
 */
public class ShaderProgram {
    public final int programId;
    public final Map<String, Integer> uniforms = new HashMap<>();
    public final Map<String, Integer> attributes = new HashMap<>();

    public ShaderProgram(String vertexSource, String fragmentSource) {
        programId = GLES20.glCreateProgram();
        String[] sources = {vertexSource, fragmentSource};
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        // Each shader is attached and then flagged for deletion; GL frees it only once no program
        // holds it, so the linked program keeps working.
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(programId, shader);
            GLES20.glDeleteShader(shader);
        }
        GLES20.glLinkProgram(programId);
        GlHelper.checkGlError("ShaderProgram", "glLinkProgram");
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void release() {
        GLES20.glDeleteProgram(programId);
    }
}
