/*
 * Holds the user-profile viewing parameters: two plain strings and seventeen UserDTO entries, one
 * per view name. Fields are set through the setters and read back through the matching getters.
 * ParamVault.buildUserParameters fills an instance by reading each key from the USER vault
 * profile. The two strings are taken as plain text, and each UserDTO entry is parsed from JSON
 * with Gson. Any key that the vault lacks, or any read made while the profile is not open, leaves
 * that field null, so callers must expect nulls.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so a new instance has every field null until a setter or Gson
 * fills it.
 */
public class UserParameters {
    /**
     * Each SerializedName value equals its field name and the literal key passed to getObject in
     * ParamVault. Renaming a field is safe for Gson because of the annotation, but the vault key
     * strings are separate literals that must stay in step.
     */
    @SerializedName("aioDownView")
    private UserDTO aioDownView;

    @SerializedName("aioSideView")
    private UserDTO aioSideView;

    @SerializedName("aioTraditionalView")
    private UserDTO aioTraditionalView;

    /**
     * The spelling "cresent" must match the key string used by ParamVault and the vault data.
     * Changing it in only one place makes the lookup miss and leaves the field null.
     */
    @SerializedName("cresentDownView")
    private UserDTO cresentDownView;

    @SerializedName("cresentForwardView")
    private UserDTO cresentForwardView;

    @SerializedName("cresentPanoramicView")
    private UserDTO cresentPanoramicView;

    /**
     * Unlike the view entries, description is filled through ParamVault.getValue as a raw string,
     * with no JSON parsing.
     */
    @SerializedName("description")
    private String description;

    @SerializedName("liveDownView")
    private UserDTO liveDownView;

    @SerializedName("liveForwardView")
    private UserDTO liveForwardView;

    @SerializedName("livePanoramicView")
    private UserDTO livePanoramicView;

    @SerializedName("pickaxeBeamDownView")
    private UserDTO pickaxeBeamDownView;

    @SerializedName("pickaxeBeamTraditionalView")
    private UserDTO pickaxeBeamTraditionalView;

    @SerializedName("pickaxeDownView")
    private UserDTO pickaxeDownView;

    @SerializedName("pickaxeFlasherView")
    private UserDTO pickaxeFlasherView;

    @SerializedName("pickaxeForwardView")
    private UserDTO pickaxeForwardView;

    @SerializedName("pickaxeLiveFlasherView")
    private UserDTO pickaxeLiveFlasherView;

    @SerializedName("pickaxePanoramicView")
    private UserDTO pickaxePanoramicView;

    /**
     * version is also read as a raw string from the vault, not parsed into an object.
     */
    @SerializedName("version")
    private String version;

    /**
     * Getters return the stored reference directly, so changes a caller makes to the returned
     * UserDTO are seen by every other holder of this instance.
     */
    public UserDTO getAioDownView() {
        return aioDownView;
    }

    public UserDTO getAioSideView() {
        return aioSideView;
    }

    public UserDTO getAioTraditionalView() {
        return aioTraditionalView;
    }

    public UserDTO getCresentDownView() {
        return cresentDownView;
    }

    public UserDTO getCresentForwardView() {
        return cresentForwardView;
    }

    public UserDTO getCresentPanoramicView() {
        return cresentPanoramicView;
    }

    /**
     * This returns null when the vault profile was not open or had no "description" key at build
     * time.
     */
    public String getDescription() {
        return description;
    }

    public UserDTO getLiveDownView() {
        return liveDownView;
    }

    public UserDTO getLiveForwardView() {
        return liveForwardView;
    }

    public UserDTO getLivePanoramicView() {
        return livePanoramicView;
    }

    public UserDTO getPickaxeBeamDownView() {
        return pickaxeBeamDownView;
    }

    public UserDTO getPickaxeBeamTraditionalView() {
        return pickaxeBeamTraditionalView;
    }

    public UserDTO getPickaxeDownView() {
        return pickaxeDownView;
    }

    public UserDTO getPickaxeFlasherView() {
        return pickaxeFlasherView;
    }

    public UserDTO getPickaxeForwardView() {
        return pickaxeForwardView;
    }

    public UserDTO getPickaxeLiveFlasherView() {
        return pickaxeLiveFlasherView;
    }

    public UserDTO getPickaxePanoramicView() {
        return pickaxePanoramicView;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Setters accept null. buildUserParameters calls each one once, and passes null when the key
     * is absent, which overwrites any earlier value.
     */
    public void setAioDownView(UserDTO aioDownView) {
        this.aioDownView = aioDownView;
    }

    public void setAioSideView(UserDTO aioSideView) {
        this.aioSideView = aioSideView;
    }

    public void setAioTraditionalView(UserDTO aioTraditionalView) {
        this.aioTraditionalView = aioTraditionalView;
    }

    public void setCresentDownView(UserDTO cresentDownView) {
        this.cresentDownView = cresentDownView;
    }

    public void setCresentForwardView(UserDTO cresentForwardView) {
        this.cresentForwardView = cresentForwardView;
    }

    public void setCresentPanoramicView(UserDTO cresentPanoramicView) {
        this.cresentPanoramicView = cresentPanoramicView;
    }

    /**
     * This stores the raw vault string as given, with no trimming or validation.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setLiveDownView(UserDTO liveDownView) {
        this.liveDownView = liveDownView;
    }

    public void setLiveForwardView(UserDTO liveForwardView) {
        this.liveForwardView = liveForwardView;
    }

    public void setLivePanoramicView(UserDTO livePanoramicView) {
        this.livePanoramicView = livePanoramicView;
    }

    public void setPickaxeBeamDownView(UserDTO pickaxeBeamDownView) {
        this.pickaxeBeamDownView = pickaxeBeamDownView;
    }

    public void setPickaxeBeamTraditionalView(UserDTO pickaxeBeamTraditionalView) {
        this.pickaxeBeamTraditionalView = pickaxeBeamTraditionalView;
    }

    public void setPickaxeDownView(UserDTO pickaxeDownView) {
        this.pickaxeDownView = pickaxeDownView;
    }

    public void setPickaxeFlasherView(UserDTO pickaxeFlasherView) {
        this.pickaxeFlasherView = pickaxeFlasherView;
    }

    public void setPickaxeForwardView(UserDTO pickaxeForwardView) {
        this.pickaxeForwardView = pickaxeForwardView;
    }

    public void setPickaxeLiveFlasherView(UserDTO pickaxeLiveFlasherView) {
        this.pickaxeLiveFlasherView = pickaxeLiveFlasherView;
    }

    public void setPickaxePanoramicView(UserDTO pickaxePanoramicView) {
        this.pickaxePanoramicView = pickaxePanoramicView;
    }

    /**
     * The version string is stored as read, and nothing in this class compares or parses it.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
