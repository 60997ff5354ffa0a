/*
 * Draws an animated, textured quad pinned to a tracked face. The constructor turns the effect
 * config into these settings: anchor, trigger, texture coordinates, offsets and frame timing.
 * applyBitmap records the image size. Each drawFrame call does the following in order: it advances
 * the frame by elapsed time and gates drawing on the trigger (expression triggers start through
 * triggerExpression and stop after frameLimit frames). It then refreshes the anchor point and size
 * from landmarks using the FaceRegions config, and draws two triangles from the corners returned
 * by computeVertices. computeVertices applies mirroring, anchor offset, face rotation, user
 * offset, roll and a screen rotation, caching matrices on the shared FaceSession under its lock.
 */
package app.face.effect;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.HashMap;

import app.billing.GlHelper;
import app.gesture.BitmapPool;
import app.gesture.Expression.ExpressionType;
import app.gesture.FaceSession;
import app.sticker.core.StickerConfig;
import app.sticker.core.StickerRenderer.TriggerType;
import app.sticker.core.StickerSession;
import app.sticker.core.TriggerBase;

import app.frame.FrameData;
import app.frame.Vertex;

public class FaceOverlay extends TexturedFaceDrawer {

    public FaceOverlay(StickerSession session, StickerConfig config) {
        super(session, config);
        FaceEffectConfig effectConfig = (FaceEffectConfig) config;
        // Strips ".zip" anywhere in the inherited name, so "hat.zip" becomes "hat".
        name = name.replace(".zip", "");
        transformMatrix = new float[16];
        rotationMatrix = new FrameData();
        anchorVertex = new Vertex();
        corners = new Vertex[4];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Vertex();
        }
        tempVertex = new Vertex();

        mirrored = effectConfig.flipHorizontally;
        faceTarget = effectConfig.trigger;
        offsetX = effectConfig.offsetX;
        // offsetY is stored negated; computeVertices negates it again for moveY, so moveY ends up
        // as the config offsetY times the fitted size.
        offsetY = -effectConfig.offsetY;
        sizeScale = effectConfig.scale;
        int frameRate = effectConfig.frameRate;
        // A frame rate of zero or less falls back to 30, which also keeps the 1000 / frameRate
        // division from dividing by zero; 30 gives progress = 33 ms per frame after integer
        // division.
        if (frameRate <= 0) {
            frameRate = 30;
        }
        frameLimit = effectConfig.frameCount;
        progress = 1000 / frameRate;
        // 计算位置锚
        if (effectConfig.anchorType != null) {
            // anchorType is matched case-insensitively; a null or unrecognised value leaves anchor
            // at its CENTER default.
            if (effectConfig.anchorType.equalsIgnoreCase("TOP")) {
                anchor = Anchor.TOP;
            } else if (effectConfig.anchorType.equalsIgnoreCase("LEFT")) {
                anchor = Anchor.LEFT;
            } else if (effectConfig.anchorType.equalsIgnoreCase("RIGHT")) {
                anchor = Anchor.RIGHT;
            } else if (effectConfig.anchorType.equalsIgnoreCase("BOTTOM")) {
                anchor = Anchor.BOTTOM;
            } else if (effectConfig.anchorType.equalsIgnoreCase("CENTER")) {
                anchor = Anchor.CENTER;
            } else if (effectConfig.anchorType.equalsIgnoreCase("LEFT_TOP")) {
                anchor = Anchor.LEFT_TOP;
            } else if (effectConfig.anchorType.equalsIgnoreCase("LEFT_BOTTOM")) {
                anchor = Anchor.LEFT_BOTTOM;
            } else if (effectConfig.anchorType.equalsIgnoreCase("RIGHT_TOP")) {
                anchor = Anchor.RIGHT_TOP;
            } else if (effectConfig.anchorType.equalsIgnoreCase("RIGHT_BOTTOM")) {
                anchor = Anchor.RIGHT_BOTTOM;
            }
        }
        // 四个角的纹理坐标
        vertices = new float[]{
                0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f
        };
        // Mirroring swaps the U coordinates 0 and 1 so the texture is sampled right to left;
        // corner 0 goes from (0,0) to (1,0).
        if (mirrored) {
            vertices[0] = 1.0f;
            vertices[2] = 0.0f;
            vertices[4] = 0.0f;
            vertices[6] = 1.0f;
        }
        // Two triangles, corners 0-1-2 and 0-2-3, cover the quad, matching the corner order of the
        // texture coordinates and of the corners built in computeVertices.
        indices = new short[]{0, 1, 2, 0, 2, 3};
        // triggerType is compared case-sensitively, unlike anchorType, and an unrecognised value
        // leaves trigger unchanged. Only the five expression types set hasExpressionTrigger, which
        // makes drawFrame wait for that expression before drawing.
        String type = effectConfig.triggerType;
        if (type != null) {
            if (type.equals("ALWAYS")) {
                trigger = TriggerType.ALWAYS;
            } else if (type.equals("FACE_DETECT")) {
                trigger = TriggerType.FACE_DETECT;
            } else if (type.equals("LEFT_EYE_BLINK")) {
                trigger = TriggerType.LEFT_EYE_BLINK;
                hasExpressionTrigger = true;
            } else if (type.equals("RIGHT_EYE_BLINK")) {
                trigger = TriggerType.RIGHT_EYE_BLINK;
                hasExpressionTrigger = true;
            } else if (type.equals("SMILE")) {
                trigger = TriggerType.SMILE;
                hasExpressionTrigger = true;
            } else if (type.equals("EYE_BLINK")) {
                trigger = TriggerType.EYE_BLINK;
                hasExpressionTrigger = true;
            } else if (type.equals("KISS")) {
                trigger = TriggerType.KISS;
                hasExpressionTrigger = true;
            }
        }
    }

    /**
     * Ignored once cancelled; otherwise the bitmap goes to the superclass and its size is kept so
     * computeVertices can give the quad the image's height-to-width ratio.
     */
    @Override
    public synchronized void applyBitmap(Bitmap bitmap) {
        if (cancelled) {
            return;
        }
        super.applyBitmap(bitmap);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

    }

    public boolean mirrored = false;
    /**
     * frameIndex picks the texture drawn; elapsedFrames counts whole frame steps since the last
     * expression activation and is compared with frameLimit.
     */
    public int frameIndex = 0;
    public int elapsedFrames = 0;
    // 表情相关逻辑
    public boolean hasExpressionTrigger = false;
    /**
     * Set by triggerExpression or by a KEY_Q trigger, and cleared once elapsedFrames reaches
     * frameLimit.
     */
    public boolean triggerActive = false;
    public int frameLimit = 0;
    /**
     * Returns without drawing when cancelled, when there are no textures or program, or when a
     * non-ALWAYS trigger has no landmarks for face 0. Frame timing, trigger state and the anchor
     * values kept on faceTarget carry over between calls.
     */
    @Override
    public void drawFrame(FrameData vpMatrix, int surfaceX, int surfaceY,
                          int surfaceWidth, int surfaceHeight, boolean leftEye, long curTime) {
        if (cancelled) {
            return;
        }
        if (textures == null || textures.length == 0) {
            return;
        }
        if (program == null) {
            return;
        }
        if (trigger != TriggerType.ALWAYS && session.pool.getLandmarks(0) == null) {
            return;
        }
        // 初始化贴图开始时间，触发前没有开始时间
        if (startTime == 0) {
            startTime = curTime;
        }
        // Frames advance in whole steps of progress ms, and startTime moves by the same whole
        // steps so the remainder carries over. With progress 33 and 100 ms elapsed: 3 steps,
        // frameIndex +3 modulo the texture count, elapsedFrames +3, startTime +99 leaving 1 ms.
        // Exactly 33 ms does not advance because the test is strictly greater.
        if (curTime - startTime > progress) {
            frameIndex = (frameIndex + (int) ((curTime - startTime) / progress)) % textures.length;
            elapsedFrames += (int) ((curTime - startTime) / progress);
            startTime += (curTime - startTime) / progress * progress;
        }

        // 如果触发类型是表情，则单独验证是否正在动画
        if (hasExpressionTrigger) {
            // 如果非动画状态，先验证是否可以开始动画
            if (!triggerActive) {
                // While inactive, each call asks triggerExpression whether the matching expression
                // has fired; KEY_Q activates at once without checking any expression.
                FaceSession ps = (FaceSession) session.pool;
                if (ps != null) {
                    switch (trigger) {
                        case SMILE:
                            triggerExpression(ps, curTime,
                                    ExpressionType.SMILE);
                            break;
                        case LEFT_EYE_BLINK:
                            triggerExpression(ps, curTime,
                                    ExpressionType.WINK_LEFT);
                            break;
                        case RIGHT_EYE_BLINK:
                            triggerExpression(ps, curTime,
                                    ExpressionType.WINK_RIGHT);
                            break;
                        case EYE_BLINK:
                            triggerExpression(ps, curTime,
                                    ExpressionType.WINK_BOTH);
                            break;
                        case KISS:
                            triggerExpression(ps, curTime, ExpressionType.KISS);
                            break;
                        case KEY_Q:
                            triggerActive = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            // 如果非动画，则返回
            if (!triggerActive) {
                return;
            }
            // 已经开始动画，则播放并验证是否停止动画
            if (elapsedFrames >= frameLimit) {
                // After frameLimit steps the animation ends: triggerActive is cleared,
                // resetExpression is called for the same expression type that started it, and this
                // frame is not drawn.
                FaceSession ps = (FaceSession) session.pool;
                if (ps != null) {
                    triggerActive = false;
                    ExpressionType et = null;
                    switch (trigger) {
                        case SMILE:
                            et = ExpressionType.SMILE;
                            break;
                        case LEFT_EYE_BLINK:
                            et = ExpressionType.WINK_LEFT;
                            break;
                        case RIGHT_EYE_BLINK:
                            et = ExpressionType.WINK_RIGHT;
                            break;
                        case EYE_BLINK:
                            et = ExpressionType.WINK_BOTH;
                            break;
                        case KISS:
                            et = ExpressionType.KISS;
                            break;
                        default:
                            break;
                    }
                    if (et != null) {
                        ps.resetExpression(et);
                    }
                }
                return;
            }
        }

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for colours already multiplied by alpha;
        // blending, program and texture binding are undone at the end of the method.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[frameIndex]);

        program.use();
        // For face triggers the anchor position and size are refreshed from landmarks. The
        // labelled block lets a missing second position point skip the refresh with break while
        // the quad is still drawn with the previous values.
        if (trigger != TriggerType.ALWAYS) {
            FaceRegions regions = (FaceRegions) faceTarget;
            BitmapPool pool = session.pool;
            regionUpdate:
            if (pool != null) {
                // faceTarget must be a FaceRegions whose listener is a RegionConfig. Position is
                // the single point when indices[0] equals indices[1], otherwise the integer
                // midpoint, so (100,200) and (111,204) give (105,202).
                FaceRegions.RegionConfig regionConfig = (FaceRegions.RegionConfig) regions.listener;
                Point startPoint = pool.getPoint(regionConfig.indices[0]), endPoint = null;
                if (startPoint != null) {
                    int x = startPoint.x;
                    int y = startPoint.y;
                    if (regionConfig.indices[0] != regionConfig.indices[1]) {
                        endPoint = pool.getPoint(regionConfig.indices[1]);
                        if (endPoint == null) {
                            break regionUpdate;
                        }
                        x = (startPoint.x + endPoint.x) / 2;
                        y = (startPoint.y + endPoint.y) / 2;
                    }
                    startPoint = pool.getPoint(regionConfig.indices[2]);
                    if (startPoint != null) {
                        endPoint = pool.getPoint(regionConfig.indices[3]);
                        if (endPoint != null) {
                            // Size is the distance between the size pair times the region scale,
                            // truncated; a distance of 100 with scale 1.4 gives lx = 140, which
                            // goes into currentValue.
                            double rate = Math.sqrt(Math.pow((endPoint.x - startPoint.x), 2) + Math.pow((endPoint.y - startPoint.y), 2));
                            int lx = (int) (rate * regionConfig.scale);
                            long currentTime = SystemClock.elapsedRealtime();
                            // Moves are damped: a coordinate changes only if it moved more than 1
                            // pixel, or more than 10 once 500 ms have passed since the last
                            // accepted move. minValue holds the anchor x and maxValue the anchor
                            // y; each accepted change also refreshes the size and the timestamp.
                            int maxJitter = 1;
                            if(currentTime - regions.lastUpdateTime >= 500 ){
                                maxJitter = 10;
                            }
                            if (Math.abs(x - faceTarget.minValue) > maxJitter) {
                                faceTarget.minValue = (int) x;
                                faceTarget.currentValue = lx;
                                regions.lastUpdateTime = currentTime;
                            }
                            if (Math.abs(y - faceTarget.maxValue) > maxJitter) {
                                faceTarget.maxValue = (int) y;
                                faceTarget.currentValue = lx;
                                regions.lastUpdateTime = currentTime;
                            }
                        }
                    }
                }
            }
        }
        // Each corner is the anchor point (w 1) plus its corner offset, projected by vpMatrix;
        // positionBuffer receives 4 floats per corner, 16 in all.
        Vertex originV = getAnchorVertex();
        Vertex vs[] = computeVertices(leftEye);

        positionBuffer.position(0);
        for (int j = 0; j < vs.length; j++) {
            tempVertex.x = originV.x;
            tempVertex.y = originV.y;
            tempVertex.z = originV.z;
            tempVertex.w = originV.w;
            tempVertex.x += vs[j].x;
            tempVertex.y += vs[j].y;
            tempVertex.z += vs[j].z;
            tempVertex.w += vs[j].w;
            vpMatrix.transform(tempVertex);
            positionBuffer.put(tempVertex.x);
            positionBuffer.put(tempVertex.y);
            positionBuffer.put(tempVertex.z);
            positionBuffer.put(tempVertex.w);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT,
                false, 0, positionBuffer);

        // Texture coordinates come from vertexBuffer at 2 floats per corner; both buffers and
        // indexBuffer are rewound to 0 because these GL calls read from the buffer's current
        // position.
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);

        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Restores GL state so later draws are not affected by this one.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    }
    /**
     * Which quad edge or corner is shifted onto the anchor point; see applyAnchorOffset.
     */
    public static enum Anchor {
        TOP, LEFT, RIGHT, BOTTOM, CENTER, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM;
    }
    /**
     * offsetX and offsetY are in units of the fitted size, sizeScale multiplies the quad, and
     * imageWidth and imageHeight come from applyBitmap.
     */
    public float offsetX = 0, offsetY = 0, sizeScale = 0f, imageWidth = 0f,
            imageHeight = 0f;
    /**
     * The config's trigger; drawFrame reuses its minValue, maxValue and currentValue as anchor x,
     * anchor y and size.
     */
    public TriggerBase faceTarget = null;
    /**
     * Built on the first left-eye call in computeVertices and reused afterwards.
     */
    public FrameData mirrorMatrix = null;
    public Anchor anchor = Anchor.CENTER;

    // 存放用于锚点计算的基准点
    public Vertex anchorVertex = null;

    // 存放四个角点
    public Vertex corners[] = null;

    /**
     * Scratch vertex that drawFrame reuses for every corner.
     */
    public Vertex tempVertex = null;

    /**
     * Corner layout from computeVertices is 0 (-,-), 1 (+,-), 2 (+,+), 3 (-,+). Every corner is
     * shifted by minus the chosen point's x and plus its y. With corners at x ±70 and y ±35, LEFT
     * gives offX 70 so x spans 0..140, TOP gives offY 35 so y spans 0..70, and CENTER leaves them
     * unchanged.
     */
    public void applyAnchorOffset(Vertex[] vs, boolean leftEye) {
        // 贴图锚点校验
        float offX = 0;
        float offY = 0;
        switch (anchor) {
            case TOP:
                offX = -(vs[2].x + vs[3].x) / 2;
                offY = (vs[2].y + vs[3].y) / 2;
                break;
            case BOTTOM:
                offX = -(vs[0].x + vs[1].x) / 2;
                offY = (vs[0].y + vs[1].y) / 2;
                break;
            case LEFT:
                offX = -(vs[0].x + vs[3].x) / 2;
                offY = (vs[0].y + vs[3].y) / 2;
                break;
            case RIGHT:
                offX = -(vs[1].x + vs[2].x) / 2;
                offY = (vs[1].y + vs[2].y) / 2;
                break;
            case LEFT_BOTTOM:
                offX = -vs[0].x;
                offY = vs[0].y;
                break;
            case RIGHT_BOTTOM:
                offX = -vs[1].x;
                offY = vs[1].y;
                break;
            case LEFT_TOP:
                offX = -vs[3].x;
                offY = vs[3].y;
                break;
            case RIGHT_TOP:
                offX = -vs[2].x;
                offY = vs[2].y;
                break;
            case CENTER:
                break;
            default:
                return;
        }
        for (int i = 0; i < vs.length; i++) {
            vs[i].x += offX;
            vs[i].y += offY;
        }
    }

    /**
     * On first use for a type, its time is set to Long.MAX_VALUE and the type is added to the
     * session's expression listeners, so nothing fires on that call. Later calls read the stored
     * time and activate once it is earlier than curTime, restarting the animation from frame 0 at
     * curTime. Nothing happens while FaceSession.expressionEnabled is false.
     */
    public void triggerExpression(FaceSession ps, long curTime,
                                  ExpressionType type) {
        Long nextTriggerTime = null;
        if (FaceSession.expressionEnabled) {
            synchronized (ps.expressionTimes) {
                if (ps.expressionTimes == null) {
                    ps.expressionTimes = new HashMap<ExpressionType, Long>();
                }
                if (ps.expressionTimes.containsKey(type)) {
                    nextTriggerTime = ps.expressionTimes.get(type);
                } else {
                    ps.expressionTimes.put(type, Long.MAX_VALUE);
                    // 添加触发器监听
                    ps.expressionListener.add(type);
                }
            }
        }
        if (nextTriggerTime != null) {
            if (nextTriggerTime < curTime) {
                triggerActive = true;
                // 重置开始时间为当前时间，另外重置frameIndex和elapsedFrames
                startTime = curTime;
                frameIndex = 0;
                elapsedFrames = 0;
            }
        }
    }

    /**
     * Fills the reused anchorVertex with (minValue, maxValue, 0, 1) from faceTarget, values last
     * set by drawFrame's landmark refresh.
     */
    public Vertex getAnchorVertex() {
        anchorVertex.set(faceTarget.minValue, faceTarget.maxValue, 0,
                        1);
        return anchorVertex;
    }

    /**
     * Returns the shared corners array, which is overwritten on each call.
     */
    public Vertex[] computeVertices(boolean leftEye) {
        // fitScale = currentValue / cos(angle), with angle from pool.getAngle(leftEye) in degrees,
        // and fitScaleY keeps the image aspect. For currentValue 140, angle 0, a 200x100 image and
        // sizeScale 1, this gives fitScale 140, fitScaleY 70 and corners at x ±70, y ±35 with w 0.
        // At 60 degrees fitScale doubles to 280.
        BitmapPool pool = session.pool;
        float angle = (float) Math.toRadians(pool.getAngle(leftEye));
        float fitScale = (float) faceTarget.currentValue / (float) Math.cos(angle);
        float fitScaleY = fitScale * (float) imageHeight / (float) imageWidth;
        // offsetX 0.5 with fitScale 140 gives moveX 70. A negative pitch multiplies moveY by
        // sin(pitch) + 1, so -30 degrees halves it; leftEye negates moveX.
        float moveX = offsetX * fitScale, moveY = -offsetY * fitScale;
        float pitch = pool.pitch;
        if (pitch < 0) {
            moveY *= (float) Math.sin(Math.toRadians(pitch)) + 1.0f;
        }
        if (leftEye) {
            moveX *= -1;
        }
        corners[0].set(-fitScale / 2 * sizeScale, -fitScaleY / 2 * sizeScale,
                0, 0);
        corners[1].set(fitScale / 2 * sizeScale, -fitScaleY / 2 * sizeScale,
                0, 0);
        corners[2].set(fitScale / 2 * sizeScale, fitScaleY / 2 * sizeScale, 0,
                0);
        corners[3].set(-fitScale / 2 * sizeScale, fitScaleY / 2 * sizeScale, 0,
                0);
        if (leftEye) {
            if(mirrorMatrix == null) {
                float[] pmMatrix = GlHelper.createAspectMatrix(true, 1.0f, 1.0f);
                mirrorMatrix = new FrameData();
                mirrorMatrix.set(pmMatrix, 0);
            }
        }

        FrameData rotateMatrix = null;
        FrameData rollMatrix = null;
        FaceSession ps = (FaceSession) session.pool;
        // All three blocks read and write the shared FaceSession matrices under ps.lock. Each
        // cached matrix carries a valid flag and is rebuilt only while not valid and landmarks
        // exist; here the pitch matrix becomes a rotation about the x axis by ps.pitch.
        synchronized (ps.lock) {
            // 处理面朝方向
            if (!((FaceSession.CachedMatrix) ps.pitchMatrix).valid && ps.landmarks != null) {
                Matrix.setRotateM(ps.tempMatrix, 0, ps.pitch, 1f, 0f, 0f);
                ps.pitchMatrix.set(ps.tempMatrix, 0);
                ((FaceSession.CachedMatrix) ps.pitchMatrix).valid = true;
            }
        }

        synchronized (ps.lock) {
            // Uses faceMatrix when valid. Otherwise, without landmarks no face rotation is
            // applied; with landmarks, getAngle is called first and faceMatrix is reread and used.
            rotateMatrix = ps.faceMatrix;
            if (!((FaceSession.CachedMatrix) rotateMatrix).valid) {
                if (ps.landmarks == null) {
                    rotateMatrix = null;
                } else {
                    ps.getAngle(leftEye);
                    rotateMatrix = ps.faceMatrix;
                }
            }
        }

        synchronized (ps.lock) {
            // 处理脸部平面内旋转
            if (((FaceSession.CachedMatrix) ps.rollMatrix).valid) {
                rollMatrix = ps.rollMatrix;
            } else if (ps.landmarks != null) {
                // Roll is the angle of the line between two points read at float offsets 198 and
                // 222 of the landmarks buffer, plus the orientation mapped 0 to 90 and 180 to 270
                // (other values kept), wrapped by (a + 360) % 360. A 10-degree line with
                // orientation 0 gives 100.
                int rotateAngle = 0;
                ps.landmarks.position(198);
                float x = ps.landmarks.get();
                float y = ps.landmarks.get();
                ps.landmarks.position(222);
                float x3 = ps.landmarks.get();
                float y3 = ps.landmarks.get();
                rotateAngle = (int) Math.toDegrees((float) Math.atan2(y3 - y, x3 - x));
                int ornAngle = ps.orientation;
                if (ornAngle == 0) {
                    ornAngle = 90;
                } else if (ornAngle == 180) {
                    ornAngle = 270;
                }
                rotateAngle += ornAngle;
                rotateAngle = (rotateAngle + 360) % 360;
                long currentTime = SystemClock.elapsedRealtime();
                // rollAngle follows only changes larger than 1 degree, or larger than 3 once 500
                // ms have passed since lastRotateTime, which is refreshed only by changes above 2
                // degrees. The matrix is rebuilt from rollAngle and marked valid either way.
                int maxJitter = 1;
                if(currentTime - ps.lastRotateTime >= 500){
                    maxJitter = 3;
                }
                int angleDiff = (int) Math.abs(rotateAngle - ps.rollAngle);
                if (angleDiff > maxJitter) {
                    ps.rollAngle = rotateAngle;
                    if(angleDiff > 2) {
                        ps.lastRotateTime = currentTime;
                    }
                }
                Matrix.setRotateM(ps.tempMatrix, 0, ps.rollAngle, 0f, 0f, 1f);
                ps.rollMatrix.set(ps.tempMatrix, 0);
                rollMatrix = ps.rollMatrix;
                ((FaceSession.CachedMatrix) rollMatrix).valid = true;
            }
        }


        // Per-corner order is mirror (left eye only), anchor offset, face rotation, user offset,
        // then roll; the user offset is therefore turned by the roll but not by the face rotation.
        if (leftEye) {
            for (int i = 0; i < corners.length; i++) {
                mirrorMatrix.transform(corners[i]);
            }
        }

        applyAnchorOffset(corners, leftEye);

        for (int i = 0; i < corners.length; i++) {
            if (rotateMatrix != null) {
                rotateMatrix.transform(corners[i]);
                // Depth left by the face rotation is folded into y and then dropped: y is scaled
                // by 1 + z / 2000, so z = 200 stretches y by 10 percent.
                if (corners[i].z != 0) {
                    corners[i].y = corners[i].y
                            * (1 + corners[i].z / 2000);
                    corners[i].z = 0;
                }

            }
            corners[i].x += moveX;
            corners[i].y += moveY;
            if(rollMatrix!=null) {
                rollMatrix.transform(corners[i]);
            }
        }
        // 将如上参数转换到屏幕位置
        int ornAngle = session.pool.orientation;
        if (ornAngle == 0) {
            ornAngle = 90;
        } else if (ornAngle == 180) {
            ornAngle = 270;
        }
        // setRotateM zeroes the translation, and the additions below set it so the point (0.5,
        // 0.5) stays fixed, making this a rotation by -ornAngle about (0.5, 0.5). With ornAngle 90
        // the translation becomes (0, 1) and (0.5, 0.5) maps to itself.
        Matrix.setRotateM(transformMatrix, 0, -ornAngle, 0f, 0f, 1f);
        transformMatrix[12] += -1 * (transformMatrix[0] + transformMatrix[4])
                / 2f;
        transformMatrix[13] += -1 * (transformMatrix[1] + transformMatrix[5])
                / 2f;
        transformMatrix[12] += 0.5f;
        transformMatrix[13] += 0.5f;
        rotationMatrix.set(transformMatrix, 0);
        for (int i = 0; i < corners.length; i++) {
            rotationMatrix.transform(corners[i]);
        }
        return corners;
    }

    // 临时矩阵，用于计算和存放旋转参数
    public float[] transformMatrix = null;

    // 旋转矩阵
    public FrameData rotationMatrix = null;
}
