/*
 * Mutable record of one sonar file: image size, range, depth, chirp, water type, view type and
 * date, a separate set of size, range and chirp values for each of two channels, and list state
 * such as display name, URI, file size and a selection flag. Fields start at zero, false or null
 * and change only through setters, except resolution, which getResolution fills in on first read.
 * A bean can also hold a list of other beans in syncList.
 */
package com.caltelio.common.model;

import android.net.Uri;

import java.util.List;

public class SonarFileBean {
    private float depth;
    private int cols;
    private int rows;
    private float range;
    private String viewType;
    private int waterType;
    private int resolution;
    private int chirp;
    /**
     * Stored as a raw long; this class fixes no unit or epoch for it.
     */
    private long date;
    private int versioncode;

    private String displayName;
    private long fileSize;
    /**
     * Plain flag with no effect inside this class; toggling it changes nothing else here.
     */
    private boolean selectFlag;
    private Uri fileUri;
    private int totalFrames;
    /**
     * Per-channel values are kept apart from cols, rows, range and chirp above; no setter copies
     * one set into the other, so callers keep them consistent.
     */
    private int channel1cols;
    private int channel1rows;
    private float channel1range;
    private int channel1chirp;
    private int channel2cols;
    private int channel2rows;
    private float channel2range;
    private int channel2chirp;

    /**
     * Held by reference: the getter returns the same list passed to setSyncList, or null if it was
     * never set, and its entries may carry sync lists of their own.
     */
    private List<SonarFileBean> syncList;

    public int getChannel1chirp() {
        return channel1chirp;
    }

    public int getChannel1cols() {
        return channel1cols;
    }

    public float getChannel1range() {
        return channel1range;
    }

    public int getChannel1rows() {
        return channel1rows;
    }

    public int getChannel2chirp() {
        return channel2chirp;
    }

    public int getChannel2cols() {
        return channel2cols;
    }

    public float getChannel2range() {
        return channel2range;
    }

    public int getChannel2rows() {
        return channel2rows;
    }

    public int getChirp() {
        return chirp;
    }

    public int getCols() {
        return cols;
    }

    public long getDate() {
        return date;
    }

    public float getDepth() {
        return depth;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public float getRange() {
        return range;
    }

    /**
     * Treats 0 as unset, stores 720 in the field and returns it, so after setResolution(0) the
     * next read yields 720, while any nonzero value, negative included, comes back unchanged.
     */
    public int getResolution() {
        if (resolution == 0) {
            resolution = 720;
        }
        return resolution;
    }

    public int getRows() {
        return rows;
    }

    public List<SonarFileBean> getSyncList() {
        return syncList;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getViewType() {
        return viewType;
    }

    public int getWaterType() {
        return waterType;
    }

    public boolean isSelectFlag() {
        return selectFlag;
    }

    public void setChannel1chirp(int channel1chirp) {
        this.channel1chirp = channel1chirp;
    }

    public void setChannel1cols(int channel1cols) {
        this.channel1cols = channel1cols;
    }

    public void setChannel1range(float channel1range) {
        this.channel1range = channel1range;
    }

    public void setChannel1rows(int channel1rows) {
        this.channel1rows = channel1rows;
    }

    public void setChannel2chirp(int channel2chirp) {
        this.channel2chirp = channel2chirp;
    }

    public void setChannel2cols(int channel2cols) {
        this.channel2cols = channel2cols;
    }

    public void setChannel2range(float channel2range) {
        this.channel2range = channel2range;
    }

    public void setChannel2rows(int channel2rows) {
        this.channel2rows = channel2rows;
    }

    public void setChirp(int chirp) {
        this.chirp = chirp;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setRange(float range) {
        this.range = range;
    }

    /**
     * A stored 0 does not last, since the next getResolution call replaces it with 720.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSelectFlag(boolean selectFlag) {
        this.selectFlag = selectFlag;
    }

    public void setSyncList(List<SonarFileBean> syncList) {
        this.syncList = syncList;
    }

    public void setTotalFrames(int totalFrames) {
        this.totalFrames = totalFrames;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setWaterType(int waterType) {
        this.waterType = waterType;
    }
}
