/*
 * Mutable, serializable settings profile for the sonar display and hardware: transducer
 * installation and orientation, image values such as noise threshold, contrast, gain and TVG, view
 * geometry, on-screen overlay toggles, interference and target levels and the transmit frequency
 * choice. It also carries metadata: name, note, version, creation time, type, icon, location
 * angles and screenshot file name. A profile is either built empty and filled through setters, or
 * filled in one shot by the 41-argument constructor, and clone produces a copy for independent
 * editing.
 */
package com.caltelio.common.model;

import java.io.Serializable;

/**
 * Cloneable is needed for super.clone in clone to succeed instead of throwing
 * CloneNotSupportedException.
 */
public class ConfigBean implements Cloneable, Serializable {
    /**
     * Fixed version id, so saved profiles can be deserialized again while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    //版本号
    private String version;

    //针对BE数据执行镜像翻转，换句话说，是为换能器方向
    private boolean flipped;

    //这个只针对lite版本
    private int iconResId;
    /**
     * Int stored as given next to iconResId; nothing in this class reads or splits its bits.
     */
    private int iconArgb;

    //截图文件的名字
    private String screenFileName;

    /**
     * Free-form text; it stays null when the no-argument constructor is used and setNote is never
     * called.
     */
    private String note;

    /**
     * Name of this configuration; like the other String fields it starts null and is not checked
     * for empty or duplicate values.
     */
    private String name;

    //是否是系统级别的默认配置文件，true:是, false:不是
    private boolean isDefault;

    /**
     * 用户上次操作的记录，每次关闭或杀死进程时，自动保存的，包含配置
     * 数据（包含经纬度信息），截屏数据文件名，仪器名称（型号）；
     * 软件启动的时候，该数据会还给用户
     */
    private boolean isUserSave;

    //选中标
    private boolean selectFlag;


    //方位角 0.360
    private float latitude;
    //水平角 0.360
    private float longitude;

    //配置文件创建日期
    private long date;

    /**
     * date is also filled by the full constructor from its fileCreatingDate argument; setDate
     * overwrites it without any check.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Any float is accepted here, including negative values and values outside the 0 to 360 range
     * given at the field.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Boolean getters in this class keep the get prefix (getSelectFlag, getIsDefault,
     * getIsUserSave), so a new boolean field should follow the same naming.
     */
    public boolean getSelectFlag() {
        return this.selectFlag;
    }

    public void setSelectFlag(boolean selectFlag) {
        this.selectFlag = selectFlag;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Plain flag; changing it triggers nothing inside this class.
     */
    public boolean getIsUserSave() {
        return this.isUserSave;
    }

    public void setIsUserSave(boolean isUserSave) {
        this.isUserSave = isUserSave;
    }

    public boolean getIsDefault() {
        return this.isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the boxed Long, which stays null until setID or the full constructor assigns it, so
     * unboxing it without a null check throws NullPointerException.
     */
    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    //配置的ID号
    private Long ID;

    //换能器的安装深度
    private float installDepth;

    //换能器的安装角度
    private float installAngle;

    //色图文件名
    private String colorMapSrcFile;

    //噪声抑制阈值
    private float noiseRejectThreshold;

    //对比度
    private float contrastPercent;

    //软件增益
    private float softGain;

    //时间增益补偿
    private float tvg;

    //显示深度
    private float depth;

    //扇扫和广角才有，annotation
    //探测距离
    private float range;

    //扇扫和广角才有，annotation
    //水平缩放
    private float hscale;

    //扇扫和广角才有，annoation
    //垂直缩放
    private float vscale;
    //视角
    private float viewPosition;

    //扇扫和广角才有
    private boolean isRangeLinesShow;
    /**
     * These overlay toggles are false after the no-argument constructor and change only through
     * the full constructor or their setters.
     */
    private boolean isSupplyVoltageShow;
    private boolean isWaterTemperatureShow;
    private boolean isBottomDepthShow;
    private boolean isRecordShow;

    //扇扫和旁扫才有，纵向共有
    private boolean isStabilization;
    //干扰抑制
    private String interferenceLevel;
    //目标增强
    private String targetEnhanceLevel;

    //广角才有，Lite版本
    private String fishingMode;

    //扇扫才有，Live版本，从machineConfig文件中读取，然后再初始化地图模块【网格的显示和隐藏，网格的亮度】
    private boolean fineGrid;
    /**
     * Float with no range enforced here; it is paired with fineGrid and stored exactly as passed.
     */
    private float gridBrightness;

    //发射频率，这个才是硬件
    private int frequencyIndex;

    //下中心频率，换能器的选择，下视才有
    //true:200kHz
    //false:420kHz
    private boolean isVddEn;

    //A扫描投影图是否显示，只有Lite版才有
    private boolean aScanEnable;

    /**
     * Object.clone makes a field-by-field copy. Because every field is a primitive or an immutable
     * String or Long, the copy shares no mutable state, so setters on the copy never change the
     * source.
     */
    @Override
    public ConfigBean clone(){
        ConfigBean config = null;
        try {
            // The cast holds because Object.clone returns an instance of the runtime class, so
            // cloning a subclass also yields that subclass.
            config = (ConfigBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable, so it becomes an error
            // instead of a checked exception declared on clone.
            throw new AssertionError();
        }
        return config;
    }

    /**
     * Leaves numbers at 0, booleans false and String and Long fields null; callers then fill
     * values through setters.
     */
    public ConfigBean() {
    }

    /**
     * Sets every instance field in one call. The argument order does not follow field declaration
     * order: type and fileCreatingDate come after aScanEnable, and flipped comes last. Many
     * neighbouring arguments share a type (runs of floats and booleans), so swapped arguments
     * still compile.
     */
    public ConfigBean(Long ID, float installDepth, float installAngle,
                      String colorMapSrcFile, float noiseRejectThreshold,
                      float contrastPercent, float softGain, float tvg, float depth, float range,
                      float hscale, float vscale, float viewPosition, boolean isRangeLinesShow,
                      boolean isSupplyVoltageShow, boolean isWaterTemperatureShow,
                      boolean isBottomDepthShow, boolean isRecordShow,
                      boolean isStabilization, String interferenceLevel, String targetEnhanceLevel,
                      String fishingMode, boolean fineGrid, float gridBrightness, int frequencyIndex,
                      boolean isVddEn, boolean aScanEnable, String type, long fileCreatingDate, String name,
                      boolean isDefault, boolean isUserSave, boolean selectFlag,
                      float latitude, float longitude, String note, String version,
                      int iconResId, int iconArgb, String screenFileName, boolean flipped) {

        this.ID = ID;

        this.installDepth = installDepth;

        this.installAngle = installAngle;

        this.colorMapSrcFile = colorMapSrcFile;

        this.noiseRejectThreshold = noiseRejectThreshold;

        this.contrastPercent = contrastPercent;

        this.softGain = softGain;
        this.tvg = tvg;

        this.depth = depth;
        this.range = range;
        this.hscale = hscale;
        this.vscale = vscale;

        this.viewPosition = viewPosition;

        this.isRangeLinesShow = isRangeLinesShow;
        this.isSupplyVoltageShow = isSupplyVoltageShow;
        this.isWaterTemperatureShow = isWaterTemperatureShow;
        this.isBottomDepthShow = isBottomDepthShow;
        this.isRecordShow = isRecordShow;

        this.isStabilization = isStabilization;

        this.interferenceLevel = interferenceLevel;
        this.targetEnhanceLevel = targetEnhanceLevel;

        this.fishingMode = fishingMode;

        this.fineGrid = fineGrid;
        this.gridBrightness = gridBrightness;

        this.frequencyIndex = frequencyIndex;
        this.isVddEn = isVddEn;
        this.aScanEnable = aScanEnable;

        // type is declared below the constructor, but it is an ordinary instance field and is set
        // here like the rest.
        this.type = type;
        // fileCreatingDate is stored in date, the field that getDate and setDate expose.
        this.date = fileCreatingDate;
        this.name = name;
        this.isDefault = isDefault;
        this.isUserSave = isUserSave;

        this.selectFlag = selectFlag;

        this.latitude = latitude;
        this.longitude = longitude;

        this.note = note;
        this.version = version;
        this.iconResId = iconResId;
        this.iconArgb = iconArgb;
        this.screenFileName = screenFileName;
        this.flipped = flipped;
    }

    //配置文件类型
    private String type;

    /**
     * The accessors from here on pass values through unchanged, with no validation, clamping or
     * unit conversion.
     */
    public float getInstallDepth() {
        return this.installDepth;
    }

    public void setInstallDepth(float installDepth) {
        this.installDepth = installDepth;
    }

    public float getInstallAngle() {
        return this.installAngle;
    }

    public void setInstallAngle(float installAngle) {
        this.installAngle = installAngle;
    }

    public String getColorMapSrcFile() {
        return this.colorMapSrcFile;
    }

    public void setColorMapSrcFile(String colorMapSrcFile) {
        this.colorMapSrcFile = colorMapSrcFile;
    }

    public float getNoiseRejectThreshold() {
        return this.noiseRejectThreshold;
    }

    public void setNoiseRejectThreshold(float noiseRejectThreshold) {
        this.noiseRejectThreshold = noiseRejectThreshold;
    }

    public float getContrastPercent() {
        return this.contrastPercent;
    }

    public void setContrastPercent(float contrastPercent) {
        this.contrastPercent = contrastPercent;
    }

    public float getSoftGain() {
        return this.softGain;
    }

    public void setSoftGain(float softGain) {
        this.softGain = softGain;
    }

    public float getTvg() {
        return this.tvg;
    }

    public void setTvg(float tvg) {
        this.tvg = tvg;
    }

    public float getDepth() {
        return this.depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getRange() {
        return this.range;
    }

    /**
     * range, hscale and vscale are stored for every profile, even though the field comments tie
     * them to only some view types.
     */
    public void setRange(float range) {
        this.range = range;
    }

    public float getHscale() {
        return this.hscale;
    }

    public void setHscale(float hscale) {
        this.hscale = hscale;
    }

    public float getVscale() {
        return this.vscale;
    }

    public void setVscale(float vscale) {
        this.vscale = vscale;
    }

    public float getViewPosition() {
        return this.viewPosition;
    }

    public void setViewPosition(float viewPosition) {
        this.viewPosition = viewPosition;
    }

    public boolean getIsRangeLinesShow() {
        return this.isRangeLinesShow;
    }

    public void setIsRangeLinesShow(boolean isRangeLinesShow) {
        this.isRangeLinesShow = isRangeLinesShow;
    }

    public boolean getIsSupplyVoltageShow() {
        return this.isSupplyVoltageShow;
    }

    public void setIsSupplyVoltageShow(boolean isSupplyVoltageShow) {
        this.isSupplyVoltageShow = isSupplyVoltageShow;
    }

    public boolean getIsWaterTemperatureShow() {
        return this.isWaterTemperatureShow;
    }

    public void setIsWaterTemperatureShow(boolean isWaterTemperatureShow) {
        this.isWaterTemperatureShow = isWaterTemperatureShow;
    }

    public boolean getIsBottomDepthShow() {
        return this.isBottomDepthShow;
    }

    public void setIsBottomDepthShow(boolean isBottomDepthShow) {
        this.isBottomDepthShow = isBottomDepthShow;
    }

    public boolean getIsRecordShow() {
        return this.isRecordShow;
    }

    public void setIsRecordShow(boolean isRecordShow) {
        this.isRecordShow = isRecordShow;
    }

    public boolean getIsStabilization() {
        return this.isStabilization;
    }

    public void setIsStabilization(boolean isStabilization) {
        this.isStabilization = isStabilization;
    }

    public String getInterferenceLevel() {
        return this.interferenceLevel;
    }

    public void setInterferenceLevel(String interferenceLevel) {
        this.interferenceLevel = interferenceLevel;
    }

    public String getTargetEnhanceLevel() {
        return this.targetEnhanceLevel;
    }

    public void setTargetEnhanceLevel(String targetEnhanceLevel) {
        this.targetEnhanceLevel = targetEnhanceLevel;
    }

    public String getFishingMode() {
        return this.fishingMode;
    }

    public void setFishingMode(String fishingMode) {
        this.fishingMode = fishingMode;
    }

    public boolean getFineGrid() {
        return this.fineGrid;
    }

    public void setFineGrid(boolean fineGrid) {
        this.fineGrid = fineGrid;
    }

    public float getGridBrightness() {
        return this.gridBrightness;
    }

    public void setGridBrightness(float gridBrightness) {
        this.gridBrightness = gridBrightness;
    }

    /**
     * An index, not a frequency value; this class does no bounds check, so any int, negative ones
     * included, is kept.
     */
    public int getFrequencyIndex() {
        return this.frequencyIndex;
    }

    public void setFrequencyIndex(int frequencyIndex) {
        this.frequencyIndex = frequencyIndex;
    }

    public boolean getIsVddEn() {
        return this.isVddEn;
    }

    public void setIsVddEn(boolean isVddEn) {
        this.isVddEn = isVddEn;
    }

    /**
     * The accessor pair spells the field with a capital A after the prefix (getAScanEnable,
     * setAScanEnable).
     */
    public boolean getAScanEnable() {
        return this.aScanEnable;
    }

    public void setAScanEnable(boolean aScanEnable) {
        this.aScanEnable = aScanEnable;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconArgb() {
        return this.iconArgb;
    }

    public void setIconArgb(int iconArgb) {
        this.iconArgb = iconArgb;
    }

    /**
     * Holds only a file name string; no file is created, read or checked here.
     */
    public String getScreenFileName() {
        return this.screenFileName;
    }

    public void setScreenFileName(String screenFileName) {
        this.screenFileName = screenFileName;
    }

    /**
     * Returns the stored flag only; this class applies no mirroring itself.
     */
    public boolean getFlipped() {
        return this.flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
