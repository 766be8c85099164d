/*
 * Mutable record of device identity values: hardwareMode, firmwareVersion, sn, pcbRev and a
 * factory-image flag. The three-argument constructor fills only the strings, and the rest come
 * from setters.
 */
package com.caltelio.common.model;

public class RegisterBean {

    private String hardwareMode; // 硬件型号
    private String firmwareVersion; // 固件版本
    private String sn; // 序列号
    /**
     * Stays 0 unless setPcbRev is called, because no constructor sets it.
     */
    private int pcbRev;
    /**
     * Boxed, so it stays null until setFactoryImage runs. Its setter and getter names differ:
     * setFactoryImage and getIsFactoryImage.
     */
    private Boolean isFactoryImage;

    /**
     * Leaves every field at its default: null strings, pcbRev 0 and a null flag.
     */
    public RegisterBean() {

    }

    public RegisterBean(String hardwareMode, String firmwareVersion, String sn) {
        this.hardwareMode = hardwareMode;
        this.firmwareVersion = firmwareVersion;
        this.sn = sn;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareMode() {
        return hardwareMode;
    }

    public Boolean getIsFactoryImage() {
        return isFactoryImage;
    }

    public int getPcbRev() {
        return pcbRev;
    }

    public String getSn() {
        return sn;
    }

    public void setFactoryImage(Boolean factoryImage) {
        isFactoryImage = factoryImage;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareMode(String hardwareMode) {
        this.hardwareMode = hardwareMode;
    }

    public void setPcbRev(int pcbRev) {
        this.pcbRev = pcbRev;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
