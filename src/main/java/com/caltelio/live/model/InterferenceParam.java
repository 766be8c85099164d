/*
 * A value holder for anti-interference settings: an enabled flag plus a float threshold and a
 * float ratio.
 */
package com.caltelio.live.model;

public class InterferenceParam {
    private float interferenceThreshold;
    private float interferenceRatio;
    private boolean isAntiInterferenceEnabled;

    /**
     * Threshold and ratio are left at their 0f default, so a caller that reads them after this
     * constructor gets zero, not a configured value.
     */
    public InterferenceParam(boolean isAntiInterferenceEnabled) {
        this.isAntiInterferenceEnabled = isAntiInterferenceEnabled;
    }

    public InterferenceParam(boolean isAntiInterferenceEnabled, float interferenceThreshold, float interferenceRatio) {
        this.isAntiInterferenceEnabled = isAntiInterferenceEnabled;
        this.interferenceThreshold = interferenceThreshold;
        this.interferenceRatio = interferenceRatio;
    }

    public float getInterferenceRatio() {
        return interferenceRatio;
    }

    public float getInterferenceThreshold() {
        return interferenceThreshold;
    }

    public boolean isAntiInterferenceEnabled() {
        return isAntiInterferenceEnabled;
    }

    /**
     * The boolean field is named isAntiInterferenceEnabled, while the setter drops the "is",
     * following the usual JavaBean pattern for boolean properties.
     */
    public void setAntiInterferenceEnabled(boolean antiInterferenceEnabled) {
        isAntiInterferenceEnabled = antiInterferenceEnabled;
    }

    public void setInterferenceRatio(float interferenceRatio) {
        this.interferenceRatio = interferenceRatio;
    }

    public void setInterferenceThreshold(float interferenceThreshold) {
        this.interferenceThreshold = interferenceThreshold;
    }
}
