/*
 * Handles two TcpClient events chosen by action: 0 is the result of a connect attempt, and any
 * other value is the close of an established channel. On success it stores the channel, cancels
 * any pending reconnect, registers itself with action 1 on the close future and posts event 2005.
 * On failure or close it schedules a reconnect while the client is running and not stopping; a
 * close also posts event 2006 first.
 */
package app.connection;

import android.util.Log;

import com.caltelio.common.model.MessageEvent;

import app.sonar.binding.EventPoster;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

/**
 * 监听连接结果与连接关闭
 */
public final class ConnectListener implements ChannelFutureListener {
    public final int action;
    public final TcpClient client;

    public ConnectListener(TcpClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void operationComplete(ChannelFuture future) {
        TcpClient client = this.client;
        ChannelFuture channelFuture = (ChannelFuture) future;

        switch (action) {
            case 0:
                // Runs under the client lock, so connecting and channel change consistently with
                // connect(), which checks connecting under the same lock.
                synchronized (client.lock) {
                    // Cleared before the result is inspected, so a later connect is not blocked
                    // whether this attempt succeeded or failed.
                    client.connecting = false;
                    if (channelFuture.isSuccess()) {
                        client.channel = channelFuture.channel();
                        client.cancelReconnect();

                        // 监听连接关闭事件
                        client.channel.closeFuture().addListener(new ConnectListener(client, 1));

                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2005));
                    } else {
                        Log.e("g", "连接服务器失败: " + channelFuture.cause().getMessage());
                        // 连接失败，安排重连
                        if (client.running && !client.stopping) {
                            client.scheduleReconnect();
                        }
                    }
                }

                break;
            default:
                // The disconnect is announced as event 2006 through EventPoster before any
                // reconnect is scheduled.
                EventPoster.postEvent(2006 , org.greenrobot.eventbus.EventBus.getDefault());

                // 连接断开，安排重连
                if (client.running && !client.stopping) {
                    client.scheduleReconnect();
                }

                break;
        }
    }
}
