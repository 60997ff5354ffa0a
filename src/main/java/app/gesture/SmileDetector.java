/*
 * Decides from face landmark distances whether a smile has just begun, for an Expression owner.
 * Each isTriggered call takes geometric means of a face width and of six mouth distances and
 * compares them with the baseline kept in SmileState. When the change is large enough, it latches
 * smilingFlag. The smiling field makes the trigger return true only once per latch. hasChanged,
 * measure, distance and the interval limits come from TimedDetector.
 */
package app.gesture;

import java.util.Arrays;
import java.util.List;

import app.gesture.Expression.ExpressionType;

/**
 * Reports a smile once per episode. After that the state stays latched until maxIntervalMs
 * passes, and then a fresh baseline is taken.
 */
public class SmileDetector extends TimedDetector {

    /**
     * How long a baseline may stand without a smile before it is taken again.
     */
    public static int stableMillis = 500;
    /**
     * Both tests are percentages of measure(). smilePercent must exceed this value and smileArea
     * must exceed smileAreaThreshold.
     */
    public static double smileRatioThreshold = 4;
    public static double smileAreaThreshold = 48;

    public long lastCheckTime = System.currentTimeMillis();
    public boolean smiling = false;

    public SmileState state = new SmileState();

    public class SmileState {
        public long startTime = lastCheckTime;
        public double prevRatio = 0;
        public double prevSize = 0;
        public boolean smilingFlag = false;
    }

    /**
     * Only SMILE is kept as the type. Anything else becomes NONE, for which isTriggered always
     * returns false.
     */
    public SmileDetector(ExpressionType triggerType, Expression exp) {
        if (triggerType != ExpressionType.SMILE) {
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

        // geometric means of the landmark distances
        List<Double> faceWidth = Arrays.asList(distance(117, 129));
        double faceWidthAvg = 1;
        for (double x : faceWidth) {
            faceWidthAvg *= x;
        }
        faceWidthAvg = Math.pow(faceWidthAvg, 1.0 / (double) faceWidth.size());

        List<Double> mouthSize = Arrays.asList(distance(6, 117), distance(7, 117), distance(8, 117), distance(24, 129), distance(25, 129), distance(26, 129));
        double mouthSizeAvg = 1;
        for (double x : mouthSize) {
            mouthSizeAvg *= x;
        }
        mouthSizeAvg = Math.pow(mouthSizeAvg, 1.0 / (double) mouthSize.size());

        double size = measure();
        // A zero or negative measure skips all state updates, so there is no division by it. An
        // existing latch can still fire below.
        if (!(size <= 0)) {
            SmileState state = this.state;
            // diff grows when the width widens and the mouth distances shrink against the
            // baseline. For example, width 50→56 and mouth 30→28 with size 100 give diff 8. Then
            // smilePercent is 8 > 4 and smileArea is 56 > 48, so a smile is latched.
            double diff = (faceWidthAvg - state.prevRatio) + (state.prevSize - mouthSizeAvg);
            double smilePercent = (diff / size) * 100;
            double smileArea = (faceWidthAvg / size) * 100;
            if (state.smilingFlag) {
                if (lastCheckTime - state.startTime >= maxIntervalMs) {
                    state.smilingFlag = false;
                    state.startTime = lastCheckTime;
                    state.prevRatio = faceWidthAvg;
                    state.prevSize = mouthSizeAvg;
                    smiling = false;
                }
            } else {
                long d = lastCheckTime - state.startTime;
                if (d >= minIntervalMs) {
                    if (smilePercent > smileRatioThreshold && smileArea > smileAreaThreshold) {
                        state.startTime = lastCheckTime;
                        state.prevRatio = faceWidthAvg;
                        state.prevSize = mouthSizeAvg;
                        state.smilingFlag = true;
                    } else if (d > stableMillis) {
                        state.startTime = lastCheckTime;
                        state.prevRatio = faceWidthAvg;
                        state.prevSize = mouthSizeAvg;
                    } else if (state.prevRatio > faceWidthAvg) {
                        state.startTime = lastCheckTime;
                        state.prevRatio = faceWidthAvg;
                        state.prevSize = mouthSizeAvg;
                    }
                }
            }
        }

        // smiling allows one true per latched episode. It is reset only when the latch expires.
        if (type == ExpressionType.SMILE) {
            if (smiling) {
                return false;
            }
            if (state.smilingFlag) {
                smiling = true;
                return true;
            }
        }

        return false;
    }
}
