/*
 * Places a screen-sized quad for a face effect and turns it into positions for the current frame.
 * computeVertices builds four corners from the pool's half width and height times sizeScale,
 * swapping the two for rotations 90 and 270, and optionally mirrors them. When the quad is scaled,
 * it calls applyAnchorOffset to push it against an edge or corner. It then shifts the quad
 * vertically by the config's offsetY fraction and rotates it about (0.5, 0.5). The corners, mirror
 * matrix, transform matrices and anchor vertex are inherited fields reused on every call, so a
 * result is valid only until the next call.
 */
package app.face.effect;

import android.opengl.Matrix;

import app.frame.FrameData;
import app.frame.Vertex;

import app.billing.GlHelper;
import app.sticker.core.StickerConfig;
import app.sticker.core.StickerSession;

public class FaceAnchorLayout extends FaceOverlay {

    public FaceAnchorLayout(StickerSession session, StickerConfig config) {
        super(session, config);
    }

    /**
     * Reports the middle of the pool area, for example (540, 960) for a 1080 by 1920 pool, with w
     * set to 1. The same anchorVertex object is overwritten and returned on each call.
     */
    @Override
    public Vertex getAnchorVertex() {
        float anchorX;
        float anchorY;
        anchorX = session.pool.width / 2;
        anchorY = session.pool.height / 2;

        anchorVertex.set(anchorX, anchorY, 0, 1);
        return anchorVertex;
    }

    /**
     * Moves a scaled quad so it touches the chosen edge or corner of the unscaled area instead of
     * sitting in the middle. Only vertices[0] is measured, and its absolute x and y serve as the
     * quad's half extents, so a mirrored first corner gives the same result. With flip set, every
     * x offset changes sign, so the left and right choices swap. Ordinal 4, and any ordinal not
     * listed, returns without moving anything.
     */
    @Override
    public void applyAnchorOffset(Vertex[] vertices, boolean flip) {
        float offsetX = 0, offsetY;
        float absoluteX, absoluteY;
        float halfWidth, halfHeight;

        // For rotations 90 and 270 the pool's width and height trade places, matching the same
        // swap in computeVertices.
        if(session.pool.rotation == 0 || session.pool.rotation == 180){
            halfWidth = session.pool.width/2;
            halfHeight = session.pool.height/2;
        }else{
            halfWidth = session.pool.height/2;
            halfHeight = session.pool.width/2;
        }

        // by default shape located in center of screen
        if(vertices[0].x > 0){
            absoluteX = vertices[0].x;
        } else {
            absoluteX = -vertices[0].x;
        }
        if(vertices[0].y > 0){
            absoluteY = vertices[0].y;
        } else {
            absoluteY = -vertices[0].y;
        }

        // the vertical offset starts from the absolute y of the first vertex; the side anchors
        // (LEFT, RIGHT) keep the shape vertically centred
        offsetY = absoluteY;

        // left or right plane flipped; the top anchors (TOP, LEFT_TOP, RIGHT_TOP) share one vertical
        // and the bottom ones another
        if (flip) {
            switch (anchor.ordinal()) {
                case 0:
                    offsetY += -halfHeight;
                    break;
                case 1:
                    offsetX = halfWidth - absoluteX;
                    offsetY = 0;
                    break;
                case 2:
                    offsetX = -halfWidth + absoluteX;
                    offsetY = 0;
                    break;
                case 3:
                    offsetY = halfHeight - offsetY;
                    break;
                case 5:
                    offsetX = halfWidth - absoluteX;
                    offsetY += -halfHeight;
                    break;
                case 6:
                    offsetX = halfWidth - absoluteX;
                    offsetY = halfHeight - offsetY;
                    break;
                case 7:
                    offsetX = -halfWidth + absoluteX;
                    offsetY += -halfHeight;
                    break;
                case 8:
                    offsetX = -halfWidth + absoluteX;
                    offsetY = halfHeight - offsetY;
                    break;

                default: return;
            }
        } else {
            // Example with half extents 540 by 960 and vertices[0] at (-270, -480): ordinal 1
            // gives offsetX -540 + 270 = -270 and offsetY 0, so the left edge moves from -270 to
            // -540. Ordinal 0 gives offsetY 480 - 960 = -480, which puts the bottom at -960.
            // Ordinal 3 gives 960 - 480 = 480, which puts the top at 960.
            switch (anchor.ordinal()) {
                case 0:
                    offsetY += -halfHeight;
                    break;
                case 1:
                    offsetX = -halfWidth + absoluteX;
                    offsetY = 0;
                    break;
                case 2:
                    offsetX = halfWidth - absoluteX;
                    offsetY = 0;
                    break;
                case 3:
                    offsetY = halfHeight - offsetY;
                    break;
                case 5:
                    offsetX = -halfWidth + absoluteX;
                    offsetY += -halfHeight;
                    break;
                case 6:
                    offsetX = -halfWidth + absoluteX;
                    offsetY = halfHeight - offsetY;
                    break;
                case 7:
                    offsetX = halfWidth - absoluteX;
                    offsetY += -halfHeight;
                    break;
                case 8:
                    offsetX = halfWidth - absoluteX;
                    offsetY = halfHeight - offsetY;
                    break;
                default: return;
            }
        }

        // The same offset is added to every vertex, so the quad keeps its size and only moves.
        for(int i = 0; i < vertices.length; i++){
            vertices[i].x = vertices[i].x + offsetX;
            vertices[i].y = vertices[i].y + offsetY;
        }
    }

    @Override
    public Vertex[] computeVertices(boolean flip) {
        int rotation = session.pool.rotation;
        float halfWidth, halfHeight;

        // Example: a 1080 by 1920 pool at rotation 0 with sizeScale 0.5 gives half extents of 270
        // by 480; at rotation 90 they become 480 by 270.
        if(rotation == 0 || rotation == 180) {
            halfWidth  = session.pool.width/2 * sizeScale;
            halfHeight = session.pool.height/2  * sizeScale;
        } else {
            halfWidth = session.pool.height/2  * sizeScale;
            halfHeight = session.pool.width/2 * sizeScale;
        }

        // base vertices
        corners[0].set(-halfWidth, -halfHeight, 0f, 0f);
        corners[1].set(halfWidth, -halfHeight, 0f, 0f);
        corners[2].set(halfWidth, halfHeight, 0f, 0f);
        corners[3].set(-halfWidth, halfHeight, 0f, 0f);

        // flip/mirror
        if (flip && mirrorMatrix == null) {
            float[] mMatrix = GlHelper.createAspectMatrix(true, 1, 1);
            mirrorMatrix = new FrameData();
            mirrorMatrix.set(mMatrix, 0);
        }
        for (int i = 0; i < corners.length; i++) {
            if (flip) {
                mirrorMatrix.transform(corners[i]);
            }
        }

        // re-anchor a scaled shape
        if (sizeScale != 1) {
            applyAnchorOffset(corners, flip);
        }

        // translate
        float translateY;
        // config must be a FaceEffectConfig, otherwise this cast throws ClassCastException.
        FaceEffectConfig effectConfig = (FaceEffectConfig) config;
        // offsetY is a fraction of the vertical extent. With height 1920 at rotation 0 and offsetY
        // 0.1, every corner's y grows by 192; at 90 or 270 the width is used instead.
        switch (rotation) {
            case 0:
            case 180:
                translateY = session.pool.height * effectConfig.offsetY;
                break;
            default:
                translateY = session.pool.width * effectConfig.offsetY;
                break;
        }
        for (int i = 0; i < corners.length; i++) {
            corners[i].x += 0;
            corners[i].y += translateY;
        }

        // rotate
        if (rotation != 0) {
            // setRotateM turns about the origin. The two adjustments below rewrite the translation
            // column so that the point (0.5, 0.5) maps to itself and becomes the pivot. The angle
            // is negated, so the corners turn opposite to the pool's rotation. At rotation 0 this
            // whole block is skipped and both matrices are left untouched.
            Matrix.setRotateM(transformMatrix, 0, -rotation, 0, 0, 1);

            // move the rotation pivot to the center
            transformMatrix[12] -= (transformMatrix[0] + transformMatrix[4]) * 0.5f;
            transformMatrix[13] -= (transformMatrix[1] + transformMatrix[5]) * 0.5f;

            // back from center
            transformMatrix[12] += 0.5f;
            transformMatrix[13] += 0.5f;

            rotationMatrix.set(transformMatrix, 0);

            for (int i = 0; i < corners.length; i++) {
                rotationMatrix.transform(corners[i]);
            }
        }

        // Returns the shared corners array, overwritten on every call.
        return corners;
    }
}
