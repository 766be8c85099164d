/*
 * Holds a string-keyed map of float upper bounds for pulse length. The constructor and setter keep
 * the given map itself and the getter returns it, so every holder shares its changes.
 */
package com.caltelio.live.model;

import java.util.Map;

public class TargetEnhanceParam {

    private Map<String, Float> pulseLengthUpperBound;

    public TargetEnhanceParam(Map<String, Float> pulseLengthUpperBound) {
        this.pulseLengthUpperBound = pulseLengthUpperBound;
    }

    public Map<String, Float> getPulseLengthUpperBound() {
        return pulseLengthUpperBound;
    }

    public void setPulseLengthUpperBound(Map<String, Float> pulseLengthUpperBound) {
        this.pulseLengthUpperBound = pulseLengthUpperBound;
    }
}
