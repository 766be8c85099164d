/*
 * Plain holder for app-wide settings such as simulator mode, units, water type, velocity, boat
 * velocity, transmit power, screen brightness, multi-terminal mode and two resolutions. It has no
 * logic of its own. Values are set through the full constructor or the setters and read back
 * through getters. Its boolean accessors use the get prefix rather than is.
 */
package com.caltelio.common.model;

public class GlobalConfigBean {
    /**
     * Boxed, so it can be null, and it is null after the no-argument constructor.
     */
    private Long ID;
    private boolean simulator;           // 模拟器模式开关
    private String units; // 单位设置 公制、英制
    private String watertype;           // 盐水、淡水
    /**
     * velocityAuto and velocity are stored independently; nothing in this class makes one depend
     * on the other.
     */
    private boolean velocityAuto;
    private float velocity;
    private boolean oowdetection;
    private double boatVelocity; // 当前船速
    private boolean autotxpower; // 自动发射功率
    private boolean maxScreenBrightness; // 最大屏幕亮度
    /**
     * Kept as free text; nothing here checks it against the MultiTerminalMode values.
     */
    private String multiTerminalMode; // 多终端模式
    /**
     * resolution and sonarResolution are separate fields with no link between them in this class.
     */
    private int resolution; // 分辨率
    private int sonarResolution; // 声呐分辨率
    /**
     * All thirteen arguments are positional and follow the field declaration order. Several share
     * a type (five booleans, three strings and two ints), so arguments swapped within a type still
     * compile without any error.
     */
    public GlobalConfigBean(Long ID, boolean simulator, String units, String watertype, boolean velocityAuto, float velocity, boolean oowdetection, double boatVelocity, boolean autotxpower, boolean maxScreenBrightness, String multiTerminalMode, int resolution, int sonarResolution) {
        this.ID = ID;
        this.simulator = simulator;
        this.units = units;
        this.watertype = watertype;
        this.velocityAuto = velocityAuto;
        this.velocity = velocity;
        this.oowdetection = oowdetection;
        this.boatVelocity = boatVelocity;
        this.autotxpower = autotxpower;
        this.maxScreenBrightness = maxScreenBrightness;
        this.multiTerminalMode = multiTerminalMode;
        this.resolution = resolution;
        this.sonarResolution = sonarResolution;
    }

    /**
     * Every field stays at its Java default: false for the booleans, 0 and 0.0 for the numbers,
     * and null for ID and the three strings.
     */
    public GlobalConfigBean() {

    }

    public boolean getAutotxpower() {
        return this.autotxpower;
    }

    public double getBoatVelocity() {
        return this.boatVelocity;
    }

    public Long getID() {
        return this.ID;
    }

    public boolean getMaxScreenBrightness() {
        return this.maxScreenBrightness;
    }

    public String getMultiTerminalMode() {
        return multiTerminalMode;
    }

    public boolean getOowdetection() {
        return this.oowdetection;
    }

    public int getResolution() {
        return this.resolution;
    }

    public boolean getSimulator() {
        return this.simulator;
    }

    public int getSonarResolution() {
        return this.sonarResolution;
    }

    public String getUnits() {
        return this.units;
    }

    public float getVelocity() {
        return this.velocity;
    }

    public boolean getVelocityAuto() {
        return this.velocityAuto;
    }

    public String getWatertype() {
        return this.watertype;
    }

    public void setAutotxpower(boolean autotxpower) {
        this.autotxpower = autotxpower;
    }

    public void setBoatVelocity(double boatVelocity) {
        this.boatVelocity = boatVelocity;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public void setMaxScreenBrightness(boolean maxScreenBrightness) {
        this.maxScreenBrightness = maxScreenBrightness;
    }

    public void setMultiTerminalMode(String multiTerminalMode) {
        this.multiTerminalMode = multiTerminalMode;
    }

    public void setOowdetection(boolean oowdetection) {
        this.oowdetection = oowdetection;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setSimulator(boolean simulator) {
        this.simulator = simulator;
    }

    public void setSonarResolution(int sonarResolution) {
        this.sonarResolution = sonarResolution;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setVelocityAuto(boolean velocityAuto) {
        this.velocityAuto = velocityAuto;
    }

    public void setWatertype(String watertype) {
        this.watertype = watertype;
    }
}
