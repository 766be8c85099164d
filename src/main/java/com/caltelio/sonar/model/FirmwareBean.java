/*
 * Holds the firmware state of one device: the installed version name, the version name of the
 * available package, an update flag, and port, SN, client id and hardware model strings. It has no
 * logic of its own. Every field starts null or false and changes only through its setter, so each
 * value must be set before it is read.
 */
package com.caltelio.sonar.model;

public class FirmwareBean {
    
    private String versionName;     // 当前硬件版本名称
    private String newVersionName;  // 固件包版本名称
    /**
     * The flag is stored, not worked out. Setting versionName or newVersionName never changes it,
     * so the caller keeps it in step with the two names.
     */
    private boolean needUpdate;     // 是否需要升级
    private String port;
    private String SN;              // 产品序列号
    private String clientId;
    private String hardModel;       // 硬件型号
    
    
    public String getClientId() {
        return clientId;
    }
    
    public String getHardModel() {
        return hardModel;
    }
    
    public String getNewVersionName() {
        return newVersionName;
    }
    
    public String getPort() {
        return port;
    }
    
    public String getSN() {
        return SN;
    }
    
    public String getVersionName() {
        return versionName;
    }
    
    public boolean isNeedUpdate() {
        return needUpdate;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    public void setHardModel(String hardModel) {
        this.hardModel = hardModel;
    }
    
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
    
    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }
    
    public void setPort(String port) {
        this.port = port;
    }
    
    public void setSN(String SN) {
        this.SN = SN;
    }
    
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
