/*
 * Gson-mapped container for engineer settings: sixteen EnginnerDTO values, one per view name,
 * grouped by the prefixes aio, cresent, live and pickaxe, plus description and version strings.
 * Gson fills the fields from JSON by the names in @SerializedName, and callers read or replace
 * each value through its getter and setter; the class has no logic that reads, compares or
 * combines the values.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

public class EngineerParameters {
    /**
     * Every key string here equals its field name, so renaming a Java field leaves the JSON format
     * unchanged, while editing a key string stops existing JSON from filling that field.
     */
    @SerializedName("aioDownView")
    private EnginnerDTO aioDownView;

    @SerializedName("aioSideView")
    private EnginnerDTO aioSideView;

    @SerializedName("aioTraditionalView")
    private EnginnerDTO aioTraditionalView;

    /**
     * Three cresent views, down, forward and panoramic; a view missing from the JSON stays null
     * and its getter returns null.
     */
    @SerializedName("cresentDownView")
    private EnginnerDTO cresentDownView;

    @SerializedName("cresentForwardView")
    private EnginnerDTO cresentForwardView;

    @SerializedName("cresentPanoramicView")
    private EnginnerDTO cresentPanoramicView;

    /**
     * Free text carried with the settings; nothing in this class reads it.
     */
    @SerializedName("description")
    private String description;

    /**
     * The live group has the same three views as the cresent group, each in its own field.
     */
    @SerializedName("liveDownView")
    private EnginnerDTO liveDownView;

    @SerializedName("liveForwardView")
    private EnginnerDTO liveForwardView;

    @SerializedName("livePanoramicView")
    private EnginnerDTO livePanoramicView;

    /**
     * Pickaxe has the most views: beam down and beam traditional, then down, flasher, forward,
     * live flasher and panoramic, seven fields in all.
     */
    @SerializedName("pickaxeBeamDownView")
    private EnginnerDTO pickaxeBeamDownView;

    @SerializedName("pickaxeBeamTraditionalView")
    private EnginnerDTO pickaxeBeamTraditionalView;

    @SerializedName("pickaxeDownView")
    private EnginnerDTO pickaxeDownView;

    @SerializedName("pickaxeFlasherView")
    private EnginnerDTO pickaxeFlasherView;

    @SerializedName("pickaxeForwardView")
    private EnginnerDTO pickaxeForwardView;

    @SerializedName("pickaxeLiveFlasherView")
    private EnginnerDTO pickaxeLiveFlasherView;

    @SerializedName("pickaxePanoramicView")
    private EnginnerDTO pickaxePanoramicView;

    /**
     * Stored as given; nothing here chooses or checks a field by its value.
     */
    @SerializedName("version")
    private String version;

    /**
     * Getters hand back the held object itself, so changes made through the result show up in this
     * instance.
     */
    public EnginnerDTO getAioDownView() {
        return aioDownView;
    }

    public EnginnerDTO getAioSideView() {
        return aioSideView;
    }

    public EnginnerDTO getAioTraditionalView() {
        return aioTraditionalView;
    }

    public EnginnerDTO getCresentDownView() {
        return cresentDownView;
    }

    public EnginnerDTO getCresentForwardView() {
        return cresentForwardView;
    }

    public EnginnerDTO getCresentPanoramicView() {
        return cresentPanoramicView;
    }

    public String getDescription() {
        return description;
    }

    public EnginnerDTO getLiveDownView() {
        return liveDownView;
    }

    public EnginnerDTO getLiveForwardView() {
        return liveForwardView;
    }

    public EnginnerDTO getLivePanoramicView() {
        return livePanoramicView;
    }

    public EnginnerDTO getPickaxeBeamDownView() {
        return pickaxeBeamDownView;
    }

    public EnginnerDTO getPickaxeBeamTraditionalView() {
        return pickaxeBeamTraditionalView;
    }

    public EnginnerDTO getPickaxeDownView() {
        return pickaxeDownView;
    }

    public EnginnerDTO getPickaxeFlasherView() {
        return pickaxeFlasherView;
    }

    public EnginnerDTO getPickaxeForwardView() {
        return pickaxeForwardView;
    }

    public EnginnerDTO getPickaxeLiveFlasherView() {
        return pickaxeLiveFlasherView;
    }

    public EnginnerDTO getPickaxePanoramicView() {
        return pickaxePanoramicView;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Setters replace the reference wholesale and accept null, which leaves that view unset as if
     * it were absent from the JSON.
     */
    public void setAioDownView(EnginnerDTO aioDownView) {
        this.aioDownView = aioDownView;
    }

    public void setAioSideView(EnginnerDTO aioSideView) {
        this.aioSideView = aioSideView;
    }

    public void setAioTraditionalView(EnginnerDTO aioTraditionalView) {
        this.aioTraditionalView = aioTraditionalView;
    }

    public void setCresentDownView(EnginnerDTO cresentDownView) {
        this.cresentDownView = cresentDownView;
    }

    public void setCresentForwardView(EnginnerDTO cresentForwardView) {
        this.cresentForwardView = cresentForwardView;
    }

    public void setCresentPanoramicView(EnginnerDTO cresentPanoramicView) {
        this.cresentPanoramicView = cresentPanoramicView;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLiveDownView(EnginnerDTO liveDownView) {
        this.liveDownView = liveDownView;
    }

    public void setLiveForwardView(EnginnerDTO liveForwardView) {
        this.liveForwardView = liveForwardView;
    }

    public void setLivePanoramicView(EnginnerDTO livePanoramicView) {
        this.livePanoramicView = livePanoramicView;
    }

    public void setPickaxeBeamDownView(EnginnerDTO pickaxeBeamDownView) {
        this.pickaxeBeamDownView = pickaxeBeamDownView;
    }

    public void setPickaxeBeamTraditionalView(EnginnerDTO pickaxeBeamTraditionalView) {
        this.pickaxeBeamTraditionalView = pickaxeBeamTraditionalView;
    }

    public void setPickaxeDownView(EnginnerDTO pickaxeDownView) {
        this.pickaxeDownView = pickaxeDownView;
    }

    public void setPickaxeFlasherView(EnginnerDTO pickaxeFlasherView) {
        this.pickaxeFlasherView = pickaxeFlasherView;
    }

    public void setPickaxeForwardView(EnginnerDTO pickaxeForwardView) {
        this.pickaxeForwardView = pickaxeForwardView;
    }

    public void setPickaxeLiveFlasherView(EnginnerDTO pickaxeLiveFlasherView) {
        this.pickaxeLiveFlasherView = pickaxeLiveFlasherView;
    }

    public void setPickaxePanoramicView(EnginnerDTO pickaxePanoramicView) {
        this.pickaxePanoramicView = pickaxePanoramicView;
    }

    /**
     * Like the other setters, it neither checks nor converts the value.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
