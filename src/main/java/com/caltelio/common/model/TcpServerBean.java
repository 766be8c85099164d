/*
 * Process-wide TCP server status record, serialized with one shared Gson instance. getBeanStr
 * refreshes the single instance from AccessibilityUtils and TcpServerManager before serializing,
 * so its JSON shows current values, not those left by setters or updateFromJson. updateFromJson
 * goes the other way, copying five parsed fields into the instance.
 */
package com.caltelio.common.model;

import app.connection.TcpServerManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import util.AccessibilityUtils;

public class TcpServerBean {
    private static TcpServerBean instance;
    private static final Gson gson = new Gson();  // 创建一个全局的 Gson 实例

    public static String getBeanStr() {
        TcpServerBean bean = getInstance();
        bean.updateBean();
        return gson.toJson(bean);  // 重用全局分配的 Gson 实例
    }

    @SerializedName("masterIP")
    private String masterIP;

    @SerializedName("serverPort")
    private int serverPort;

    @SerializedName("clientsCount")
    private int clientsCount;

    @SerializedName("maxClients")
    private int maxClients;

    @SerializedName("version")
    private String version;

    private TcpServerBean() {
        // 初始化其他成员变量
        masterIP = AccessibilityUtils.getMasterIp();
        // Gives 10261; updateBean repeats the same sum.
        serverPort = 10260 + 1;
        maxClients = TcpServerManager.maxClients;
        version = "2.0";
        // Counts the client IPs TcpServerManager holds at this moment; the number goes stale until
        // updateBean runs again.
        clientsCount = TcpServerManager.getInstance().getClientIps().size();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls return it
     * without rebuilding.
     */
    public static synchronized TcpServerBean getInstance() {
        if (instance == null) {
            instance = new TcpServerBean();
        }
        return instance;
    }

    public int getClientsCount() {
        return clientsCount;
    }

    public String getMasterIP() {
        return masterIP;
    }

    public int getMaxClients() {
        return maxClients;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getVersion() {
        return version;
    }

    public void setClientsCount(int clientsCount) {
        this.clientsCount = clientsCount;
    }

    public void setMasterIP(String masterIP) {
        this.masterIP = masterIP;
    }

    public void setMaxClients(int maxClients) {
        this.maxClients = maxClients;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Overwrites all five fields from their sources, discarding anything set through setters or
     * updateFromJson.
     */
    public void updateBean() {
        masterIP = AccessibilityUtils.getMasterIp();
        serverPort = 10260 + 1;
        maxClients = TcpServerManager.maxClients;
        version = "2.0";
        clientsCount = TcpServerManager.getInstance().getClientIps().size();
    }

    /**
     * 用新的json数据更新对象
     *
     * @param json
     */
    public synchronized void updateFromJson(String json) {
        if (json == null || json.isEmpty()) {
            return;  // 如果 JSON 字符串为空或 null，不做任何操作
        }
        try {
            // Gson builds the temporary bean with the no-argument constructor, so a key absent
            // from the JSON keeps the value that constructor just read, and that value is copied
            // here.
            TcpServerBean updatedBean = gson.fromJson(json, TcpServerBean.class);  // 重用全局分配的 Gson 实例
            if (updatedBean != null) {
                this.masterIP = updatedBean.masterIP;
                this.serverPort = updatedBean.serverPort;
                this.clientsCount = updatedBean.clientsCount;
                this.maxClients = updatedBean.maxClients;
                this.version = updatedBean.version;
            }
        } catch (Exception e) {
            e.printStackTrace();  // 或者使用其他方式处理/记录异常
        }
    }
}
