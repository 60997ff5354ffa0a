package app.filter.gl;

/**
 * Takes a filter's shaders: the pass that reads the Y, U and V planes, and an optional second pass
 * over the RGB result (null clears it).
 */
public interface ShaderSink {
    void setYuvShader(String glsl);

    void setRgbShader(String glsl);
}
