/*
 * Gson-mapped holder of four tables, each mapping string keys to float values, read from
 * snake_case JSON keys into camelCase fields and exposed through plain getters and setters.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EnginnerAioDTO {
    /**
     * Which keys a table holds depends on the JSON; get on an absent key returns null, and
     * unboxing that null to float throws NullPointerException.
     */
    @SerializedName("lpf_shift")
    private Map<String, Float> lpfShift;

    @SerializedName("mf_shift")
    private Map<String, Float> mfShift;

    @SerializedName("raw_data_scale")
    private Map<String, Float> rawDataScale;

    @SerializedName("tgc_att_coeff")
    private Map<String, Float> tgcAttCoeff;

    public Map<String, Float> getLpfShift() {
        return lpfShift;
    }

    public Map<String, Float> getMfShift() {
        return mfShift;
    }

    public Map<String, Float> getRawDataScale() {
        return rawDataScale;
    }

    public Map<String, Float> getTgcAttCoeff() {
        return tgcAttCoeff;
    }

    public void setLpfShift(Map<String, Float> lpfShift) {
        this.lpfShift = lpfShift;
    }

    public void setMfShift(Map<String, Float> mfShift) {
        this.mfShift = mfShift;
    }

    public void setRawDataScale(Map<String, Float> rawDataScale) {
        this.rawDataScale = rawDataScale;
    }

    public void setTgcAttCoeff(Map<String, Float> tgcAttCoeff) {
        this.tgcAttCoeff = tgcAttCoeff;
    }
}
