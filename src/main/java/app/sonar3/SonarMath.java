/*
 * Derives acquisition sizes for a channel: maximum depth, samples per pixel, sample count, rows
 * per beam, and a time-varying gain table. When EventPoster.useChannelParams() is true,
 * per-channel values from ViewBinder replace the ConfigBean or global values. getTvgCurve calls
 * getSampleCount, which in turn calls getMaxDepth and getPixelResolution, so all of them share one
 * depth and one sound speed.
 */
package app.sonar3;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import config.ConfigCache;
import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SoundSpeedCache;
import app.sonar.ui.ViewBinder;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.ModelConfigBean;
import com.caltelio.common.model.sonar.EnginnerDTO;

public abstract class SonarMath {

    public static final int ZERO = 0;

    public static int getPixelResolution(String channelKey, ConfigBean configBean) {
        float depth = getMaxDepth(channelKey, configBean);
        String profileKey = configBean.getType();
        float soundSpeed = SoundSpeedCache.getSpeed(channelKey, profileKey);
        int resolution = MultiTypeHolder.getInstance().getGlobalConfig().getSonarResolution();
        // Example: depth 10 and speed 1500 give 20/1500 = 0.01333. Times 2,560,000 that is 34133,
        // and over 500 pixels it is 68.3, which rounds up to 69 samples per pixel.
        float timeMs = depth * 2.0f / soundSpeed;
        int fs = 2_560_000;
        int uiPixels;
        if (EventPoster.useChannelParams()) {
            uiPixels = ViewBinder.getInstance().getBean(channelKey).getResolution();
        } else {
            uiPixels = resolution;
        }
        // Samples over the round trip, spread across the display resolution (at least 1)
        return (int) Math.max(1.0, Math.ceil(timeMs * fs / uiPixels));
    }

    public static int getSampleCount(String channelKey,String profileKey){
        ConfigBean configBean = ConfigCache.getInstance().getConfig(profileKey);
        float depth = getMaxDepth(channelKey,configBean);
        int pixel = getPixelResolution(channelKey,configBean);
        float soundSpeed = SoundSpeedCache.getSpeed(channelKey, profileKey);

        int fs = 2_560_000;
        // The same sample total is divided by the rounded-up per-pixel figure, so the result lands
        // near the pixel count. With the example above, 34133 / 69 rounds to 495. The pixel value
        // is never below 1, so the division cannot be by zero.
        int samples = Math.round((depth * 2.0f / soundSpeed) * fs / pixel);
        return samples;
    }

    public static int getRows2(String channelKey, String profileKey) {
        int rowsPerBeam;
        if (EventPoster.useChannelParams()) {
            rowsPerBeam = ViewBinder.getInstance().getBean(channelKey).getRows();
        } else {
            String modeKey = ModeConfigs.getModeKey(profileKey);
            float segmentRow = ((ModelConfigBean) ModeConfigs.modeConfigs.get(modeKey)).getSegmentRow();
            int resolution = MultiTypeHolder.getInstance().getGlobalConfig().getSonarResolution();
            float diagonal = resolution * 1.414f;
            // Diagonal of the display rounded up to a whole number of segments
            rowsPerBeam = (int) (Math.ceil(diagonal / segmentRow) * segmentRow);

        }
        return rowsPerBeam;
    }

    public static float getMaxDepth(String channelKey, ConfigBean configBean) {
        float origin = configBean.getRange();
        float depth = configBean.getDepth();
        // With channel params on, both config values are replaced by ViewBinder's per-channel
        // range and depth. In either case the larger of the two is returned.
        if (EventPoster.useChannelParams()){
            origin = ViewBinder.getInstance().getRange(channelKey);
            depth = ViewBinder.getInstance().getDepth(channelKey);
        }

        float max = Math.max(origin, depth);

        return max;
    }

    public static float[] getTvgCurve(String channelKey,ConfigBean configBean){

        EnginnerDTO enginnerParam = DefaultParameters.getEnginnerParam(configBean.getType());
        EnginnerDTO.TvgSettings tvg = enginnerParam.getTvg();
        float gain = configBean.getTvg();

        float maxDepth = getMaxDepth(channelKey,configBean);

        int sampleCount = getSampleCount(channelKey, configBean.getType());

        float maxDepthSetting = tvg.getMaxRange();
        float tvgAt25m = tvg.getMaxTvg();
        float tvgMin = tvg.getMinTvg();
        float tvgKnee = tvg.getKneeTvg();
        float kneeRatio = tvg.getKneeRatio();
        // The table covers 1.414 times the sample count and holds at least 2 entries. For example,
        // 495 samples become round(699.9) = 700.
        int actualSamples = Math.max(2, (int) Math.round(Math.max(1.0, sampleCount * 1.414f)));

        // The knee is clamped to the range 1..actualSamples-1, which keeps the step divisor
        // positive. Example: kneeRatio 0.1 with 700 samples puts the knee at 70.
        int kneeSampleIndex = Math.min(actualSamples - 1, Math.round(actualSamples * kneeRatio));
        kneeSampleIndex = Math.max(1, kneeSampleIndex);

        float[] tvgTable = new float[actualSamples + 1];
        float dbSpan = tvgKnee - tvgMin;
        // Gain moves the flat level from tvgKnee (gain 0) down to tvgMin (gain 1). At gain 0, tx0
        // and tx0Max both equal tvgKnee and step is 0, so the whole table after index 0 is flat.
        double tx0 = tvgKnee - dbSpan * (double) gain;

        // The ramp's target scales with the ratio of the current max depth to the configured max
        // range. At gain 1 the target is maxTvg times that ratio.
        double tx0Max = tvgKnee + (tvgAt25m * maxDepth / maxDepthSetting - (double) tvgKnee) * gain;

        // Flat up to the knee, then a linear ramp up to the end of the table
        double step = (tx0Max - tx0) / (actualSamples - kneeSampleIndex);

        tvgTable[0] = tvgMin;
        int i = 1;
        while (i < kneeSampleIndex) {
            tvgTable[i] = (float) tx0;
            i++;
        }
        // The ramp builds on the previous entry. When the knee is 1 it therefore starts from
        // tvgMin rather than tx0.
        for (int j = kneeSampleIndex; j < actualSamples + 1; j++) {
            tvgTable[j] = tvgTable[j - 1] + (float) step;
        }

        return tvgTable;
    }
}
