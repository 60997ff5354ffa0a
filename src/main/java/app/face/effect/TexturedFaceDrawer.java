/*
 * Base for face drawers that render one shader program over textured triangles. Bitmaps arrive
 * through applyBitmap and wait in a list. isReady then links the shader, builds direct buffers
 * from the subclass's vertices and indices, and moves every waiting bitmap into a GL texture, so a
 * subclass must set vertices and indices before that call. cancel frees all of this once.
 * applyBitmap, cancel, isReady and getBitmapCount are synchronized on the instance, so bitmaps
 * cannot be added while an upload or cancel runs. The GL calls in isReady and cancel need the GL
 * context current on the calling thread.
 */
package app.face.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import app.sticker.core.ShaderProgram;
import app.sticker.core.StickerConfig;
import app.sticker.core.StickerRenderer;
import app.sticker.core.StickerSession;

/**
 * Textured face renderer using OpenGL ES 2.0.
 */
public abstract class TexturedFaceDrawer extends StickerRenderer {

    /**
     * Bitmaps waiting for upload. uploadTextures recycles and removes them; cancel recycles any
     * leftovers and sets the list to null.
     */
    public ArrayList<Bitmap> bitmaps = null;
    public int[] textures = null;

    /**
     * The vertex shader passes a_Position straight to gl_Position, so subclasses must write
     * positions that are already in clip space.
     */
    public String vertexShader = "attribute mediump vec4 a_Position;attribute mediump vec2 a_TexCoordinate;varying mediump vec2 v_TexCoordinate;void main() {    gl_Position = a_Position;    v_TexCoordinate = a_TexCoordinate;}";// default vertexShader
    /**
     * Samples u_Texture at the interpolated uv and outputs that colour unchanged.
     */
    public String fragmentShader = "uniform sampler2D u_Texture;varying mediump vec2 v_TexCoordinate;void main() {    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);}";// default fragmentShader
    public ShaderProgram program = null;

    // -----------------------------------------------
    //                  Shader data
    // -----------------------------------------------

    public int textureLocation = -1;
    /**
     * The locations stay -1 until linkProgram fills them.
     */
    public int positionLocation = -1;
    public int texCoordLocation = -1;

    public float [] vertices = null; // uv coords; their count also sizes positionBuffer
    public short [] indices = null;

    /**
     * allocateBuffers leaves positionBuffer empty for the subclass to fill each frame, while
     * vertexBuffer and indexBuffer are filled once from vertices and indices.
     */
    public FloatBuffer positionBuffer = null;
    public FloatBuffer vertexBuffer = null;
    public ShortBuffer indexBuffer = null;

    public TexturedFaceDrawer(StickerSession session, StickerConfig config) {
        super(session, config);

        bitmaps = new ArrayList<>();
    }

    @Override
    public synchronized void applyBitmap(Bitmap bitmap) {
        // Bitmaps offered after cancel are ignored and are not recycled here.
        if(cancelled) return;

        bitmaps.add(bitmap);
    }

    @Override
    public synchronized void cancel() {
        // The flag makes cleanup run only once. Pending bitmaps are recycled because they will
        // never reach uploadTextures.
        if(cancelled) return;
        cancelled = true;

        if(bitmaps != null) {
            // clean non loaded bitmaps
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
            bitmaps.clear();
            bitmaps = null;
        }

        // delete textures
        if(textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }

        if (program != null) {
            program.release();
            program = null;
        }

        if(positionBuffer != null) {
            positionBuffer.clear();
            positionBuffer = null;
        }

        if(vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        if(indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }
    }

    @Override
    public synchronized boolean isReady() {
        if(cancelled) return false;

        try {
            // start initialization
            linkProgram();
            if(!allocateBuffers()) return false;
            uploadTextures();
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public synchronized int getBitmapCount(){
        // After cancel the list is null, so the cancelled check must come first.
        if(cancelled) return 0;

        return bitmaps.size();
    }

    /**
     * Example with 132 uv floats: positionBuffer gets 66 points times 4 floats times 4 bytes =
     * 1056 bytes, and vertexBuffer gets 132 times 4 = 528 bytes. The index buffer takes 2 bytes
     * per short. The buffers are direct and in native order because GL reads their memory as it
     * is.
     */
    public boolean allocateBuffers() {
        if(vertices == null) return false;
        if(indices == null) return false;

        // -----------------------------------------------
        //       Calculate position buffer
        // -----------------------------------------------

        // 4 floats (x, y, z, w) of 4 bytes for every uv pair
        ByteBuffer positionByteBuffer = ByteBuffer.allocateDirect(vertices.length/2*4*4);
        positionByteBuffer.order(ByteOrder.nativeOrder());
        positionBuffer = positionByteBuffer.asFloatBuffer();

        // -----------------------------------------------
        //       Calculate uv buffer (vertices)
        // -----------------------------------------------
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinding after put lets GL read from the first element.
        vertexBuffer.position(0);

        // -----------------------------------------------
        //       Calculate index buffer
        // -----------------------------------------------
        ByteBuffer indiciesBuffer = ByteBuffer.allocateDirect(indices.length*2);
        indiciesBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = indiciesBuffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        return true;
    }

    /**
     * Looks up one uniform and two attribute locations by name and stores them both in the
     * program's maps and in the fields used for drawing. The sampler is set to unit 0 here, which
     * requires the program to be in use, so drawing only has to bind textures to GL_TEXTURE0.
     */
    public boolean linkProgram() {
        String[] uniformNames = new String[]{"u_Texture"};
        String[] attributeNames = new String[]{"a_Position", "a_TexCoordinate"};
        // compile and link program
        ShaderProgram shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        for (String name : uniformNames) {
            shaderProgram.uniforms.put(name, GLES20.glGetUniformLocation(shaderProgram.programId, name));
        }
        for (String name : attributeNames) {
            shaderProgram.attributes.put(name, GLES20.glGetAttribLocation(shaderProgram.programId, name));
        }
        program = shaderProgram;
        textureLocation = shaderProgram.uniforms.get("u_Texture").intValue();
        positionLocation = program.attributes.get("a_Position").intValue();
        texCoordLocation = program.attributes.get("a_TexCoordinate").intValue();

        program.use();
        GLES20.glUniform1i(textureLocation, 0);

        // unbind program
        GLES20.glUseProgram(0);

        return true;
    }

    /**
     * Creates one texture name per queued bitmap. Linear filtering without mipmaps, plus edge
     * clamping, lets textures of any size sample in OpenGL ES 2.0. Each bitmap is recycled once
     * its pixels are in GL, and the list is then emptied. A later call with nothing queued returns
     * false and leaves textures as it was.
     */
    public boolean uploadTextures() { // upload textures to OpenGL
        int count = bitmaps.size();
        if(count == 0) return false;

        // create container for textures
        textures = new int[count];
        // gen textures
        GLES20.glGenTextures(count, textures, 0);

        Bitmap bitmap;
        for(int i = 0; i < count; i++){
            bitmap = bitmaps.get(i);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);// select texture as current (activate)
            // bind texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);

            // set filters
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // clamping behaviour
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // upload to OpenGL
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // unbind texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            bitmap.recycle();
        }

        bitmaps.clear();
        return true;
    }
}
