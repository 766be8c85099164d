/*
 * Holds user-level sonar display and install settings that Gson reads from and writes to JSON,
 * adding to the fields inherited from UserAioDTO. The fields are numbers, flags and free-text
 * strings, each tied to a JSON key by @SerializedName. Gson sets them directly, so the one-line
 * accessors serve only Java callers and do no validation. Keys missing from the JSON leave 0,
 * false or null.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

/**
 * Gson merges this class's keys with those of UserAioDTO; a new field here must not reuse one of
 * the superclass's keys, or Gson throws when it builds its adapter.
 */
public class UserDTO extends UserAioDTO {

    @SerializedName("viewPosition")
    private float viewPosition;

    @SerializedName("depth")
    private float depth;

    @SerializedName("range")
    private float range;

    /**
     * Here tvg is a single number, whereas EnginnerDTO maps the same key to an object, so JSON
     * written for one type fails to parse as the other at this key.
     */
    @SerializedName("tvg")
    private float tvg;

    /**
     * The three string settings are null when absent and are not checked against any fixed set of
     * values.
     */
    @SerializedName("fishingMode")
    private String fishingMode;

    @SerializedName("targetEnhanceLevel")
    private String targetEnhanceLevel;

    @SerializedName("interferenceLevel")
    private String interferenceLevel;

    @SerializedName("installDepth")
    private float installDepth;

    @SerializedName("installAngle")
    private float installAngle;

    @SerializedName("imageStabilization")
    private boolean imageStabilization;

    @SerializedName("softGain")
    private float softGain;

    @SerializedName("noiseRejectThreshold")
    private float noiseRejectThreshold;

    @SerializedName("contrastPercent")
    private float contrastPercent;

    @SerializedName("xScaleRatio")
    private float xScaleRatio;

    @SerializedName("yScaleRatio")
    private float yScaleRatio;

    /**
     * The JSON keys keep the is prefix because Gson uses field names; the accessors mix the getIs
     * and is forms, and that choice has no effect on the JSON.
     */
    @SerializedName("isBottomDepthShow")
    private boolean isBottomDepthShow;

    @SerializedName("isSupplyVoltageShow")
    private boolean isSupplyVoltageShow;

    @SerializedName("isWaterTemperatureShow")
    private boolean isWaterTemperatureShow;

    @SerializedName("isRangeLinesShow")
    private boolean isRangeLinesShow;

    /**
     * The file name is stored as given; nothing here opens it or checks that it exists.
     */
    @SerializedName("colorMapSrcFile")
    private String colorMapSrcFile;

    /**
     * The accessors return fields directly, and the String getters may return null when their key
     * was missing.
     */
    public String getColorMapSrcFile(){return colorMapSrcFile;};
    public float getContrastPercent(){return contrastPercent;};
    public float getDepth(){return depth;};
    public String getFishingMode(){return fishingMode;};
    public boolean getImageStabilization(){return imageStabilization;};
    public float getInstallAngle(){return installAngle;};
    public float getInstallDepth(){return installDepth;};
    public String getInterferenceLevel(){return  interferenceLevel;};
    public boolean getIsBottomDepthShow(){return isBottomDepthShow;};
    public boolean isRangeLinesShow(){return  isRangeLinesShow;};
    public boolean getIsSupplyVoltageShow(){return isSupplyVoltageShow;};
    public boolean getIsWaterTemperatureShow(){return isWaterTemperatureShow;};
    public float getNoiseRejectThreshold(){return noiseRejectThreshold;};
    public float getRange(){return range;};
    public float getSoftGain(){return softGain;};
    public String getTargetEnhanceLevel(){return targetEnhanceLevel;};
    public float getTvg(){return tvg;};
    public float getViewPosition(){return viewPosition;};
    /**
     * The lower-case x and y after get follow the field names; renaming these methods leaves the
     * JSON keys unchanged.
     */
    public float getxScaleRatio(){return xScaleRatio;};
    public float getyScaleRatio(){return yScaleRatio;};

    /**
     * The setters store values as given with no range checks, and a null String set here is left
     * out of Gson's output by default.
     */
    public void setColorMapSrcFile(String colorMap){this.colorMapSrcFile = colorMap;};
    public void setContrastPercent(float contrastPercent){this.contrastPercent = contrastPercent;};
    public void setDepth(float depth){this.depth = depth;};
    public void setFishingMode(String fishingMode){this.fishingMode = fishingMode;};
    public void setImageStabilization(boolean imageStabilization){ this.imageStabilization = imageStabilization;};
    public void setInstallAngle(float installAngle){this.installAngle = installAngle;};
    public void setInstallDepth(float installDepth){this.installDepth = installDepth;};
    public void setInterferenceLevel(String interferenceLevel){this.interferenceLevel = interferenceLevel;};
    public void setIsBottomDepthShow(boolean isBottomDepthShow){ this.isBottomDepthShow = isBottomDepthShow;};
    public void setRangeLinesShow(boolean isRangeLinesShow){ this.isRangeLinesShow = isRangeLinesShow;};
    public void setIsSupplyVoltageShow(boolean isSupplyVoltageShow){ this.isSupplyVoltageShow = isSupplyVoltageShow;};
    public void setIsWaterTemperatureShow(boolean isWaterTemperatureShow){ this.isWaterTemperatureShow = isWaterTemperatureShow;};
    public void setNoiseRejectThreshold(float noiseRejectThreshold){this.noiseRejectThreshold = noiseRejectThreshold;};
    public void setRange(float range){this.range = range;};
    public void setSoftGain(float softGain){ this.softGain = softGain;};
    public void setTargetEnhanceLevel(String targetEnhanceLevel){this.targetEnhanceLevel = targetEnhanceLevel;};
    public void setTvg(float tvg){this.tvg = tvg;};
    public void setViewPosition(float viewPosition){ this.viewPosition = viewPosition;};
    public void setxScaleRatio(float xScaleRatio){this.xScaleRatio = xScaleRatio;};
    public void setyScaleRatio(float yScaleRatio){this.yScaleRatio = yScaleRatio;};
}
