/*
 * Draws a textured mesh that follows tracked face points. The constructor picks the uv
 * coordinates: the built-in uvCoords for FACE_SKIN_EX, otherwise the config's matrix. It always
 * uses triangleIndices. Each drawFrame takes one tracked point per uv pair from the session pool,
 * maps it through the supplied frame transform into positionBuffer, and draws the indexed
 * triangles with the first texture. It relies on the buffers, program and textures that the parent
 * sets up in isReady.
 */
package app.face.effect;

import android.graphics.Point;
import android.opengl.GLES20;

import app.frame.FrameData;
import app.frame.Vertex;

import app.sticker.core.StickerConfig;
import app.sticker.core.StickerSession;

/**
 * Draws a textured triangle mesh over the tracked face points.
 */
public class FaceMaskDrawer extends TexturedFaceDrawer {

    /**
     * Every three entries form one triangle. The values run from 0 to 65; each names a tracked
     * point, and the same number is the index of that point's uv pair in uvCoords.
     */
    static public final short [] triangleIndices = new short[]{
            38, 39, 40, 37, 38, 40, 37, 40, 41, 36, 37, 41, 42, 43, 47, 43, 44, 47, 44, 46, 47,
            44, 45, 46, 22, 21, 27, 21, 27, 39, 21, 38, 39, 20, 21, 38, 19, 20, 38, 19, 37, 38, 18, 19, 37, 18, 36, 37,
            17, 18, 36, 0, 17, 36, 22, 27, 42, 22, 42, 43, 22, 43, 23, 23, 43, 44, 23, 24, 44, 24, 25, 44,
            25, 44, 45, 25, 26, 45, 16, 26, 45, 27, 28, 39, 28, 29, 31, 29, 30, 31, 30, 31, 32, 30, 32, 33,
            28, 39, 31, 31, 39, 40, 31, 40, 41, 1, 31, 41, 1, 36, 41, 0, 1, 36, 1, 2, 31, 2, 3, 31, 27, 28, 42, 28, 29,
            35, 29, 30, 35, 28, 35, 42, 30, 34, 35, 30, 33, 34, 35, 42, 47, 35, 46, 47, 15, 16, 45, 15, 35, 46, 15, 45,
            46, 14, 15, 35, 13, 14, 35, 3, 4, 31, 4, 31, 48, 31, 48, 49, 31, 32, 49, 32, 49, 50, 32, 33, 50, 33, 50, 51,
            12, 13, 35, 12, 54, 35, 35, 53, 54, 34, 35, 53, 34, 52, 53, 33, 34, 52, 33, 51, 52, 50, 51, 61, 50, 60, 61,
            49, 50, 60, 48, 49, 60, 48, 59, 65, 58, 59, 65, 58, 64, 65, 57, 58, 64, 51, 52, 61, 52, 61, 62, 52, 53, 62,
            53, 54, 62, 54, 55, 63, 55, 56, 63, 56, 63, 64, 56, 57, 64, 4, 5, 48, 5, 48, 59, 5, 6, 59, 6, 58, 59, 6, 7,
            58, 7, 57, 58, 7, 8, 57, 11, 12, 54, 11, 54, 55, 10, 11, 55, 10, 55, 56, 9, 10, 56, 9, 56, 57, 8, 9, 57, 54,
            62, 63, 61, 62, 63, 61, 63, 64, 61, 64, 65, 60, 61, 65, 48, 60, 65
        };

    /**
     * 66 u, v pairs, all between 0 and 1. Pair i is the texture position for tracked point i.
     */
    public static final float [] uvCoords     = new float[]{
            .777081f, .448287f,
            .770503f, .497328f,
            .758565f, .549944f,
            .741059f, .603929f,
            .716066f, .652402f,
            .675450f, .695800f,
            .628222f, .731864f,
            .567817f, .757642f,
            .500068f, .768601f,
            .434709f, .757746f,
            .378234f, .732235f,
            .328728f, .695581f,
            .291487f, .650034f,
            .270483f, .602766f,
            .253359f, .552101f,
            .238800f, .500292f,
            .230518f, .448921f,
            .732594f, .395368f,
            .693102f, .373687f,
            .643714f, .369861f,
            .594113f, .379007f,
            .547749f, .394198f,
            .441357f, .394975f,
            .396994f, .379916f,
            .350578f, .371753f,
            .303790f, .375066f,
            .266478f, .394459f,
            .496406f, .438513f,
            .496094f, .474346f,
            .496056f, .509281f,
            .495391f, .543378f,
            .547616f, .569477f,
            .522129f, .574867f,
            .495437f, .577221f,
            .470134f, .574110f,
            .446047f, .568674f,
            .679175f, .444705f,
            .645228f, .429871f,
            .604254f, .432571f,
            .571215f, .449363f,
            .607337f, .455707f,
            .645507f, .455962f,
            .430960f, .451751f,
            .399179f, .435900f,
            .358764f, .433189f,
            .324038f, .446672f,
            .356493f, .457636f,
            .393954f, .458028f,
            .605363f, .627482f,
            .570426f, .610753f,
            .532439f, .600497f,
            .496806f, .606648f,
            .462576f, .600757f,
            .425982f, .610754f,
            .394711f, .627339f,
            .423259f, .655804f,
            .460736f, .672416f,
            .499678f, .677299f,
            .538384f, .672372f,
            .576334f, .655473f,
            .537972f, .624149f,
            .498249f, .627739f,
            .460952f, .624843f,
            .459943f, .632768f,
            .499940f, .636180f,
            .540315f, .633068f
    };

    public FaceMaskDrawer(StickerSession session, StickerConfig config) {
        super(session, config);

        transform = new Vertex();

        // If neither case applies, vertices stays null and drawFrame returns before drawing
        // anything.
        String id = config.getStickerId();
        if(id != null && id.equalsIgnoreCase("FACE_SKIN_EX")){
            // uses uvCoords
            vertices = uvCoords;
        } else if(config.matrix != null){
            vertices = config.matrix;
        }

        indices = triangleIndices;
    }

    /**
     * A scratch vertex reused for every point, so drawing a frame allocates no new vertices.
     */
    public Vertex transform = null;

    @Override
    public void drawFrame(FrameData frameData, int width, int height, int cropSize, int offset, boolean hasFace, long time) {
        // Each check below returns quietly. A drawer that is cancelled, has no program or textures
        // yet, or has no landmarks simply skips the frame.
        if(cancelled) return;

        if(vertices == null) return;

        // check data
        if(textures == null || textures.length == 0) return;
        if(program == null) return;
        if(session.pool.getLandmarks(0) == null) return;

        // transform every tracked point and store it as [x, y, z, w] in positionBuffer
        this.positionBuffer.position(0);
        Point point;
        // There is one point per uv pair: 132 floats in vertices means points 0 to 65, which fill
        // positionBuffer's 264 floats exactly. A missing point ends the frame before any GL state
        // changes, and the partly written buffer is rewound on the next call.
        for(int i = 0; i < vertices.length /2; i++) {
            point = session.pool.getPoint(i);
            if(point == null) return;

            this.transform.set(point.x, point.y, 0, 1.0f);
            // The transformed x, y, z and w are written as they are, and the pass-through vertex
            // shader uses them directly as gl_Position.
            frameData.transform(transform);
            this.positionBuffer.put(transform.x);
            this.positionBuffer.put(transform.y);
            this.positionBuffer.put(transform.z);
            this.positionBuffer.put(transform.w);
        }

        // -----------------------------------------------
        //       Should draw triangles
        // -----------------------------------------------

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled while the destination is scaled by one minus source
        // alpha, which is the blend for colour already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Only textures[0] is bound, on unit 0, which is the unit linkProgram assigned to
        // u_Texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        // bind shader
        program.use();

        GLES20.glEnableVertexAttribArray(positionLocation);
        // bind position buffer
        positionBuffer.position(0);
        // Four tightly packed floats per point, matching what the loop above wrote.
        GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, positionBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // bind uv buffer
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // bind buffer and draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, triangleIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        //clean
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

}
