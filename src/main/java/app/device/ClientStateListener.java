/*
 * Callbacks for a TcpClient's connect, disconnect and heartbeat; received data counts as a
 * heartbeat unless onDataReceived is overridden.
 */
package app.device;

public interface ClientStateListener {
    // 连接成功时调用
    void onConnected(TcpClient client);
    // 连接断开时调用
    void onDisconnected(TcpClient client);
    // 心跳回调
    void onHeartbeat(TcpClient client);
    /**
     * <p><b>监听连接客户端的数据，可选实现</b></p>
     */
    default void onDataReceived(TcpClient client, byte[] data) {
        onHeartbeat(client);
    }
}
