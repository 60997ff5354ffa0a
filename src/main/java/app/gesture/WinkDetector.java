/*
 * Detects left, right or both-eye winks from eyelid landmark distances, for an Expression owner.
 * Each isTriggered call clears the result flags and updates both EyeStates: a geometric-mean
 * opening compared with a baseline, with closed acting as a cooldown. checkWink then picks between
 * a one-eye wink and a wink of both and sets the matching flag, and the trigger type chooses which
 * flag to return. hasChanged, distance and the interval limits come from TimedDetector.
 */
package app.gesture;

import java.util.Arrays;
import java.util.List;

import app.gesture.Expression.ExpressionType;

public class WinkDetector extends TimedDetector {

    /**
     * Age after which an open eye's baseline is taken again.
     */
    public static int holdMillis = 200;
    /**
     * Used twice, in ms: as the largest gap between two closing times that still counts as a wink
     * of both, and as how long one eye must stay winking to count alone.
     */
    public static int closeThreshold = 100;
    /**
     * closePercent must exceed this, meaning the opening has dropped below 40% of its baseline.
     */
    public static double closeRatioThreshold = 60;

    public enum Side {
        LEFT, RIGHT
    }

    public class EyeState {
        public Side side;
        public long startTime;
        public double baseline;
        public boolean closed;
        public boolean winking;
        public long winkStartTime;

        public EyeState(Side s) {
            side = s;
            startTime = lastCheckTime;
            baseline = 0;
            closed = false;
            winking = false;
            winkStartTime = startTime;
        }
    }

    public long lastCheckTime = System.currentTimeMillis();

    /**
     * lastCheckTime is initialized above these fields, so each EyeState starts timing from
     * construction.
     */
    public EyeState leftEye = new EyeState(Side.LEFT);
    public EyeState rightEye = new EyeState(Side.RIGHT);

    public boolean leftWinked = false;
    public boolean rightWinked = false;
    public boolean bothWinked = false;

    public WinkDetector(ExpressionType triggerType, Expression exp) {
        // only the types with ordinals 4, 5 and 6 (left, right and both-eye winks) are kept
        int ordinal = triggerType.ordinal();
        if (ordinal != 4 && ordinal != 5 && ordinal != 6) {
            triggerType = ExpressionType.NONE;
        }
        type = triggerType;
        owner = exp;
    }

    @Override
    public boolean isTriggered() {
        lastCheckTime = System.currentTimeMillis();
        if (hasChanged(lastCheckTime)) {
            return false;
        }

        leftWinked = false;
        rightWinked = false;
        bothWinked = false;

        updateEye(leftEye);
        updateEye(rightEye);

        // Only the leading eye can set a one-eye flag. For any type other than WINK_LEFT the right
        // eye leads, so leftWinked stays false.
        if (type == ExpressionType.WINK_LEFT) {
            checkWink(leftEye, rightEye);
        } else {
            checkWink(rightEye, leftEye);
        }

        switch (type.ordinal()) {
            case 4:
                return leftWinked;
            case 5:
                return rightWinked;
            case 6:
                return bothWinked;
        }

        return false;
    }

    /**
     * While an eye is closed, it is ignored until maxIntervalMs has passed, and then a fresh
     * baseline is taken. While it is open and past minIntervalMs, a drop below 40% of the baseline
     * starts a wink. Otherwise the baseline is taken again after holdMillis, or whenever the eye
     * opens wider, so it follows the widest recent opening.
     */
    public final void updateEye(EyeState es) {
        double distance = 0;

        // geometric mean of the eyelid landmark distances
        if (es.side == Side.LEFT) {
            List<Double> leftValues = Arrays.asList(distance(106, 116), distance(107, 115), distance(108, 114), distance(109, 113), distance(110, 112));
            double leftAvg = 1;
            for (Double val : leftValues) {
                leftAvg *= val;
            }
            distance = leftAvg;
            distance = Math.pow(distance, 1.0 / (double) leftValues.size());
        } else if (es.side == Side.RIGHT) {
            List<Double> rightValues = Arrays.asList(distance(94, 104), distance(95, 103), distance(96, 102), distance(97, 101), distance(98, 100));
            double rightAvg = 1;
            for (Double val : rightValues) {
                rightAvg *= val;
            }
            distance = rightAvg;
            distance = Math.pow(distance, 1.0 / (double) rightValues.size());
        }

        if (es.closed) {
            if (lastCheckTime - es.startTime >= maxIntervalMs) {
                es.closed = false;
                es.startTime = lastCheckTime;
                es.baseline = distance;
            }
        } else {
            long d = lastCheckTime - es.startTime;
            if (d >= minIntervalMs) {
                // For example, baseline 10 and distance 3 give closePercent 70 > 60, which is a
                // wink, while distance 5 gives 50 and no wink. With the initial baseline of 0 the
                // result is negative infinity or NaN, which fails the test, so a wink cannot start
                // before a nonzero baseline is set.
                double closePercent = 100 - (distance / es.baseline) * 100;
                if (closePercent > closeRatioThreshold) {
                    es.startTime = lastCheckTime;
                    es.baseline = distance;
                    es.winkStartTime = lastCheckTime;
                    es.winking = true;
                } else if (d > holdMillis) {
                    es.startTime = lastCheckTime;
                    es.baseline = distance;
                } else if (es.baseline < distance) {
                    es.startTime = lastCheckTime;
                    es.baseline = distance;
                }
            }
        }
    }

    /**
     * es is the leading eye and oes the other. Only es can produce a one-eye wink here.
     */
    public final void checkWink(EyeState es, EyeState oes) {
        if (es.winking) {
            // the other eye makes a wink of both only when it closed at about the same time
            if (oes.winking && Math.abs(es.winkStartTime - oes.winkStartTime) > closeThreshold) {
                oes.winking = false;
            }
            // A wink of both clears both winking flags without setting closed, so neither eye gets
            // the maxIntervalMs cooldown.
            if (oes.winking) {
                es.winking = false;
                oes.winking = false;
                bothWinked = true;
            } else {
                // For example, with closeThreshold 100, a wink that started at t=1000 is reported
                // at the first check later than t=1100.
                long elapsed = lastCheckTime - es.winkStartTime;
                // A one-eye wink counts only after the eye has stayed winking for more than
                // closeThreshold ms. closed then holds that eye for maxIntervalMs before it is
                // watched again.
                if (elapsed > closeThreshold) {
                    es.winking = false;
                    es.closed = true;
                    if (es.side == Side.LEFT) {
                        leftWinked = true;
                    } else if (es.side == Side.RIGHT) {
                        rightWinked = true;
                    }
                }
            }
        }
    }
}
