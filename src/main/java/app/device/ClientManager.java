/*
 * Keeps a process-wide registry of TCP device clients keyed by endpoint. Clients sit in a pending
 * map and a connected map, which its kind-0 ClientEventDispatcher updates as clients connect and
 * drop, and events fan out to the registered listeners. startMonitor launches one background
 * monitor thread.
 */
package app.device;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tasks.DelayedTask;

public final class ClientManager {

    /**
     * This field is read without locking in getInstance, so it is volatile so that the
     * double-checked creation publishes a fully built manager.
     */
    public static volatile ClientManager instance;
    // 已连接的客户端：endpoint → TcpClient
    public final ConcurrentHashMap<String, TcpClient> connectedClients;
    // 待连接的客户端：endpoint → TcpClient
    public final ConcurrentHashMap<String, TcpClient> pendingClients;

    // 客户端状态监听器列表（使用CopyOnWriteArrayList保证线程安全）
    public final CopyOnWriteArrayList<ClientStateListener> listeners;
    // 事件调度
    public final ClientEventDispatcher dispatcher;
    // Per-endpoint link state (true = connected) written by the monitor loop each pass.
    public final ConcurrentHashMap<String, Boolean> clientStates = new ConcurrentHashMap<>();

    // 客户端监控线程
    public Thread monitorThread;
    // 监控线程运行状态标志
    public volatile boolean monitorRunning = false;

    public ClientManager() {
        this.connectedClients = new ConcurrentHashMap<>();
        this.pendingClients = new ConcurrentHashMap<>();
        // Kind 0 makes this dispatcher treat the manager as its owner and update the two maps
        // above.
        this.dispatcher = new ClientEventDispatcher(this, 0);
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public static ClientManager getInstance() {
        if (instance == null) {
            synchronized (ClientManager.class) {
                if (instance == null) {
                    instance = new ClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new list holding only clients that pass isConnected, so entries still in the map
     * whose channel has gone inactive are left out.
     */
    public ArrayList<TcpClient> getConnectedClients() {
        final ArrayList<TcpClient> connectedClients = new ArrayList<>();
        for (TcpClient client : this.connectedClients.values()) {
            if(client.isConnected()) {
                connectedClients.add(client);
            }
        }
        return connectedClients;
    }

    public TcpClient getClient(String endpoint) {
        if(connectedClients.isEmpty()){
            return null;
        } else {
            return connectedClients.get(endpoint);
        }
    }

    /**
     * 启动连接管理线程
     */
    public synchronized void startMonitor() {
        // Checking the flag inside synchronized keeps a second call from starting another monitor
        // thread.
        if (monitorRunning) {
            Log.e("s", "管理器已在运行中");
            return;
        }
        monitorRunning = true;
        // 初始化管理线程
        monitorThread = new Thread(new DelayedTask(this, 3), "TcpClientMonitor");
        monitorThread.start();
    }
}
