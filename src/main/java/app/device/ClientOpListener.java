/*
 * Handles completion of a TcpClient's Netty send, connect and close futures, chosen by opType. A
 * successful connect stores the channel, marks the client connected and registers a close listener
 * of type 2. A failed connect or a close marks the client disconnected, reports onDisconnected,
 * and stops the client while it is running.
 */
package app.device;

import android.util.Log;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public final class ClientOpListener implements ChannelFutureListener {

    public final int opType;
    public final TcpClient client;

    /**
     * @param opType 0 send; 1 connect; 2 close
     * @param client 所属client
     */
    public ClientOpListener(TcpClient client, int opType) {
        this.opType = opType;
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture cf) {
        switch (opType) {
            case 0 -> {
                if (!cf.isSuccess()) {
                    Log.e("q", "客户端 " + client.endpoint + " 发送失败: " + cf.cause().getMessage());
                }
            }
            case 1 -> {
                // 连接结果
                synchronized (client.lock) {
                    // This runs under the lock that start uses to set connecting, so a new connect
                    // cannot begin while this result is being recorded.
                    client.connecting = false;
                    if (cf.isSuccess()) {
                        client.channel = cf.channel();
                        client.connected = true;

                        // 监听连接关闭
                        client.channel.closeFuture().addListener(new ClientOpListener(client, 2));
                    } else {
                        Log.e("q", "连接失败 " + client.endpoint + ": " + cf.cause().getMessage());
                        client.connected = false;
                        if (client.listener != null) {
                            client.listener.onDisconnected(client);
                        }
                        if (client.running) {
                            client.stop();
                        }
                    }
                }
            }
            // This runs for every channel close, including one made by stop; there running is
            // already false, so stop is not called again.
            default -> {
                // 连接关闭
                client.connected = false;
                if (client.listener != null) {
                    client.listener.onDisconnected(client);
                }
                if (client.running) {
                    client.stop();
                }
            }
        }
    }
}
