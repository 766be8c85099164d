/*
 * Static helpers for the display: checking and formatting depth, expanding sparse per-beam gains
 * into a full column table, picking a depth step size, finding a brightness level, and choosing
 * target-enhance thresholds. formatDepth depends on isWithinDepth. findLevelIndex scans keys built
 * by EventPoster.concat for indexes 0 to 18, matching the 19 thresholds that buildTargetEnhance
 * puts in a ParamMap for each named level.
 */
package app.sonar3;

import app.sonar.binding.EventPoster;
import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;

import android.text.TextUtils;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.caltelio.live.model.TargetEnhanceParam;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SonarUtils {


    public static boolean isWithinDepth(ConfigBean config, float depth) {
        // Install depth is divided by 100 before it is compared with depth.
        float installDepth = config.getInstallDepth() / 100.0f;
        float maxRange;

        String type = config.getType();
        type.getClass();
        switch (type) {
            case "KEY_LIVE_DOWN":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVEMINI_LIVEFLASHER":
                maxRange = config.getRange();
                break;
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVELITE_FORWARD":
                maxRange = config.getDepth();
                break;
            // Unlisted types, including KEY_LIVEMINI_FORWARD, get a max range of 0. The check then
            // fails for every non-negative depth.
            default:
                maxRange = 0.0f;
                break;
        }

        // Both bounds are strict. Example: install depth 50 becomes 0.5; with range 20, depth 10
        // passes while depths 0.5 and 20 both fail.
        return depth - installDepth > 0.0f && depth < maxRange;
    }

    public static String formatDepth(ConfigBean config, float depth) {
        if (!isWithinDepth(config, depth)) {
            // Out-of-range depths show two dashes instead of a number.
            return "\u2014 \u2014";
        }

        if (UnitUtils.isMetricUnits()) {
            return String.format("%.1f m", depth);
        }
        // Multiplies by 3.28084 to express the value in feet. String.format uses the default
        // locale, so the decimal separator can vary.
        return String.format("%.1f ft", depth * 3.28084f);
    }

    /**
     * beamGains must be non-empty, or get(0) throws. The caller's list is sorted in place, so its
     * order changes.
     */
    public static float[] buildBeamGainTable(ConfigBean config, List beamGains) {
        String key = config.getType();

        // Sorts ascending by beam index. Collections.sort is stable, so duplicate indexes keep
        // their original relative order.
        Collections.sort(beamGains, Comparator.comparingInt(new BeamIndexFunction()));

        HashMap gainMap = new HashMap();
        Iterator iterator = beamGains.iterator();
        while (iterator.hasNext()) {
            EnginnerDTO.BwGainDTO entry = (EnginnerDTO.BwGainDTO) iterator.next();
            // For duplicate beam indexes, the later entry's gain overwrites the earlier one in the
            // map.
            gainMap.put(entry.getBeamIndex(), entry.getBeamGain());
        }

        // After the ascending sort, maxUnionBeam holds the lowest known index and minUnionBeam the
        // highest.
        int maxUnionBeam = ((EnginnerDTO.BwGainDTO) beamGains.get(0)).getBeamIndex();
        int minUnionBeam = ((EnginnerDTO.BwGainDTO) beamGains.get(beamGains.size() - 1)).getBeamIndex();
        // A highest index of 89 selects 90 beams; anything else selects 40. numRows is the column
        // count divided by that, using integer division.
        int modeBeamCount = minUnionBeam == 89 ? 90 : 40;
        int numRows = ModeConfigs.getCol(key) / modeBeamCount;

        // Fill missing beams by linear interpolation between the nearest known neighbours
        float[] interpolated = new float[modeBeamCount];
        for (int i = 0; i < modeBeamCount; i++) {
            if (gainMap.containsKey(i)) {
                interpolated[i] = ((Float) gainMap.get(i)).floatValue();
            } else {
                int lower;
                // Below the lowest known beam, lower and upper both become that beam, and above
                // the highest they both become the highest, so the end gains are copied outward
                // flat. Between them, lower is the largest known index not above i.
                if (i <= maxUnionBeam) {
                    lower = maxUnionBeam;
                } else if (i > minUnionBeam) {
                    lower = minUnionBeam;
                } else {
                    lower = maxUnionBeam;
                    Iterator iter2 = beamGains.iterator();
                    while (iter2.hasNext()) {
                        int bi = ((EnginnerDTO.BwGainDTO) iter2.next()).getBeamIndex();
                        if (bi <= i && bi > lower) {
                            lower = bi;
                        }
                    }
                }

                int upper;
                // Upper is the smallest known index not below i, chosen by the same clamping rules
                // used for lower.
                if (i < maxUnionBeam) {
                    upper = maxUnionBeam;
                } else if (i >= minUnionBeam) {
                    upper = minUnionBeam;
                } else {
                    upper = minUnionBeam;
                    Iterator iter2 = beamGains.iterator();
                    while (iter2.hasNext()) {
                        int bi = ((EnginnerDTO.BwGainDTO) iter2.next()).getBeamIndex();
                        if (bi >= i && bi < upper) {
                            upper = bi;
                        }
                    }
                }

                float lowerGain = ((Float) gainMap.get(lower)).floatValue();
                float upperGain = ((Float) gainMap.get(upper)).floatValue();
                if (lower == upper) {
                    interpolated[i] = lowerGain;
                } else {
                    // Example: gain 2.0 at beam 10 and 4.0 at beam 14 give beam 11 t = 0.25 and a
                    // gain of 2.5.
                    float t = (float)(i - lower) / (float)(upper - lower);
                    interpolated[i] = lowerGain + (upperGain - lowerGain) * t;
                }
            }
        }

        // When getCol is not a multiple of modeBeamCount, the trailing getCol % modeBeamCount
        // entries stay 0.
        float[] beamGainTableReversed = new float[ModeConfigs.getCol(key)];

        // Rows below half get the beam order reversed, and later rows copy it unchanged. With 4
        // rows, rows 0 and 1 are reversed and rows 2 and 3 are not; with 1 row, half is 0, so that
        // single row is copied unchanged.
        int half = numRows / 2;
        for (int row = 0; row < numRows; row++) {
            boolean forward = row >= half;
            int offset;
            // For KEY_LIVEMINI_FORWARD, every row takes the reversed branch.
            if (forward && !"KEY_LIVEMINI_FORWARD".equals(key)) {
                offset = row * modeBeamCount;
                System.arraycopy(interpolated, 0, beamGainTableReversed, offset, modeBeamCount);
            } else {
                for (int i = 0; i < modeBeamCount; i++) {
                    beamGainTableReversed[i + row * modeBeamCount] = interpolated[modeBeamCount - 1 - i];
                }
            }
        }
        Arrays.toString(beamGainTableReversed);
        return beamGainTableReversed;
    }

    /**
     * The result is in metres. In imperial mode, value becomes whole feet, the feet table is
     * applied, and the step is scaled back by 0.3048.
     */
    public static float roundDepthStep(float value, boolean enhanced) {
        boolean metric = UnitUtils.isMetricUnits();
        float conv = 1.0f;
        // Example: 10 m in imperial rounds to 33 ft, which falls in (20, 43] and gives a 5 ft
        // step, returned as 1.524.
        if (!metric) {
            conv = 0.3048f;
            value = Math.round(value * 3.28084f);
        }

        // The enhanced table applies only with metric units; imperial mode always uses the table
        // below.
        if (enhanced && UnitUtils.isMetricUnits()) {
            if (value <= 30.0f) return 1.0f * conv;
            if (value > 30.0f && value <= 60.0f) return 2.0f * conv;
            if (value > 60.0f && value <= 80.0f) return 5.0f * conv;
            if (value > 80.0f && value <= 180.0f) return 20.0f * conv;
            if (value > 180.0f && value <= 360.0f) return 40.0f * conv;
            return 100.0f * conv;
        }

        // Example: a metric, non-enhanced value of 15 falls in (10, 20] and gives a step of 2.
        if (value <= 10.0f) return 1.0f * conv;
        if (value > 10.0f && value <= 20.0f) return 2.0f * conv;
        if (value > 20.0f && value <= 43.0f) return 5.0f * conv;
        if (value > 43.0f && value <= 87.0f) return 10.0f * conv;
        if (value > 87.0f && value <= 180.0f) return 20.0f * conv;
        if (value > 180.0f && value <= 360.0f) return 40.0f * conv;
        return 100.0f * conv;
    }

    /**
     * Returns the first index whose threshold is at least brightness. Example: limits 3, 5 and 7
     * at indexes 0, 1 and 2 give 2 for brightness 6. Missing keys are skipped, and a brightness
     * above every limit, or NaN, returns 19.
     */
    public static int findLevelIndex(float brightness, Map limits) {
        for (int i = 0; i <= 18; i++) {
            String key = EventPoster.concat(i, "b");
            // Values must be Float, or the cast throws ClassCastException.
            if (limits.containsKey(key) && brightness <= ((Float) limits.get(key)).floatValue()) {
                return i;
            }
        }
        return 19;
    }

    /**
     * Builds the default from the engineer parameters for the config's type before looking at the
     * level, so it is always computed.
     */
    public static TargetEnhanceParam buildTargetEnhance(ConfigBean config) {
        EnginnerDTO enginnerParam = DefaultParameters.getEnginnerParam(config.getType());
        TargetEnhanceParam defaultTargetEnhanceParam = new TargetEnhanceParam(enginnerParam.getPulseLengthUpperBound());

        // TextUtils.isEmpty is true for null, so the switch below is only reached with a non-empty
        // level.
        if (TextUtils.isEmpty(config.getTargetEnhanceLevel())) {
            return defaultTargetEnhanceParam;
        }

        String level = config.getTargetEnhanceLevel();
        level.getClass();
        // Matching is case-sensitive, so a spelling such as "high" falls through to the default.
        switch (level) {
            case "High": {
                // All three levels produce 19 ascending thresholds; their spacing differs.
                ParamMap params = new ParamMap();
                params.put("b0", Float.valueOf(2.0f));
                params.put("b1", Float.valueOf(4.0f));
                params.put("b2", Float.valueOf(6.0f));
                params.put("b3", Float.valueOf(8.0f));
                params.put("b4", Float.valueOf(10.0f));
                params.put("b5", Float.valueOf(11.0f));
                params.put("b6", Float.valueOf(12.0f));
                params.put("b7", Float.valueOf(13.0f));
                // Evaluates to 14. High steps by 2 up to b4 = 10, then by 1 up to b18 = 24.
                params.put("b8", Float.valueOf(18.0f - 4.0f));
                params.put("b9", Float.valueOf(15.0f));
                params.put("b10", Float.valueOf(16.0f));
                params.put("b11", Float.valueOf(17.0f));
                params.put("b12", Float.valueOf(18.0f));
                params.put("b13", Float.valueOf(19.0f));
                params.put("b14", Float.valueOf(20.0f));
                params.put("b15", Float.valueOf(21.0f));
                params.put("b16", Float.valueOf(22.0f));
                params.put("b17", Float.valueOf(23.0f));
                params.put("b18", Float.valueOf(24.0f));
                return new TargetEnhanceParam(params);
            }
            // Medium runs 3, 5, 7, 9, then 10, then rises by 2 up to 38.
            case "Medium": {
                ParamMap params = new ParamMap();
                params.put("b0", Float.valueOf(3.0f));
                params.put("b1", Float.valueOf(5.0f));
                params.put("b2", Float.valueOf(7.0f));
                params.put("b3", Float.valueOf(9.0f));
                params.put("b4", Float.valueOf(10.0f));
                params.put("b5", Float.valueOf(12.0f));
                params.put("b6", Float.valueOf(14.0f));
                params.put("b7", Float.valueOf(16.0f));
                params.put("b8", Float.valueOf(18.0f));
                params.put("b9", Float.valueOf(20.0f));
                params.put("b10", Float.valueOf(22.0f));
                params.put("b11", Float.valueOf(24.0f));
                params.put("b12", Float.valueOf(26.0f));
                params.put("b13", Float.valueOf(28.0f));
                params.put("b14", Float.valueOf(30.0f));
                params.put("b15", Float.valueOf(32.0f));
                params.put("b16", Float.valueOf(34.0f));
                params.put("b17", Float.valueOf(36.0f));
                params.put("b18", Float.valueOf(38.0f));
                return new TargetEnhanceParam(params);
            }
            // Low rises by 3, from 3 up to 57.
            case "Low": {
                ParamMap params = new ParamMap();
                params.put("b0", Float.valueOf(3.0f));
                params.put("b1", Float.valueOf(6.0f));
                params.put("b2", Float.valueOf(9.0f));
                params.put("b3", Float.valueOf(12.0f));
                params.put("b4", Float.valueOf(15.0f));
                params.put("b5", Float.valueOf(18.0f));
                params.put("b6", Float.valueOf(21.0f));
                params.put("b7", Float.valueOf(24.0f));
                params.put("b8", Float.valueOf(27.0f));
                params.put("b9", Float.valueOf(30.0f));
                params.put("b10", Float.valueOf(33.0f));
                params.put("b11", Float.valueOf(36.0f));
                params.put("b12", Float.valueOf(39.0f));
                params.put("b13", Float.valueOf(42.0f));
                params.put("b14", Float.valueOf(45.0f));
                params.put("b15", Float.valueOf(48.0f));
                params.put("b16", Float.valueOf(51.0f));
                params.put("b17", Float.valueOf(54.0f));
                params.put("b18", Float.valueOf(57.0f));
                return new TargetEnhanceParam(params);
            }
            // Builds a fresh parameter object from the same pulse-length bound as the default.
            case "Off": {
                return new TargetEnhanceParam(enginnerParam.getPulseLengthUpperBound());
            }
            default: {
                return defaultTargetEnhanceParam;
            }
        }
    }

}
