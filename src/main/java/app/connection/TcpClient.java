/*
 * Keeps one shared TCP connection to a sonar device and reconnects after failures. connect starts
 * an asynchronous Netty connect under a lock, guarded by a 500 ms cooldown, the running, stopping
 * and connecting flags and a host/port check. ConnectListener then clears connecting and stores
 * the channel, or calls scheduleReconnect, which queues a ReconnectTask one second later. stop
 * clears running, sets stopping, waits for the channel to close, then releaseResources shuts down
 * the event loop group and resets fields.
 */
package app.connection;

import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;

/**
 * TCP客户端单例类
 * 作用: 管理声纳设备的网络连接及断线重连
 */
public final class TcpClient {
    // 服务器主机地址
    public String host;

    // 服务器端口号
    public int port;

    // 线程锁对象，用于同步访问
    public final Object lock = new Object();

    // 客户端运行状态标志
    public volatile boolean running = false;

    // 客户端是否正在停止的标志
    public volatile boolean stopping = false;

    // 是否正在连接的标志
    public volatile boolean connecting = false;

    // 最后一次连接时间戳
    public volatile long lastConnectTime = 0;

    // Netty事件循环组
    public NioEventLoopGroup eventLoopGroup;

    // Netty客户端启动引导类
    public Bootstrap bootstrap;

    // Netty通道，用于网络通信
    public Channel channel;

    // 重连任务的Future对象
    public ScheduledFuture reconnectFuture;

    // 单例实例
    public static volatile TcpClient instance;

    /**
     * 获取TcpClient单例实例
     * 使用双重检查锁定模式确保线程安全
     *
     * @return TcpClient实例
     */
    public static TcpClient getInstance() {

        // The volatile instance field makes the object fully visible to any thread that reads it
        // as non-null, which the double-checked locking depends on.
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 取消重连任务
     * 如果当前有正在执行的重连任务，则取消它并清空引用
     */
    public final void cancelReconnect() {
        // cancel(false) does not interrupt a task already running; a future that is already done
        // is left in the field.
        if (reconnectFuture != null && !reconnectFuture.isDone()) {
            reconnectFuture.cancel(false);
            reconnectFuture = null;
        }
    }

    /**
     * 检查客户端是否已连接
     * 
     * @return true表示已连接，false表示未连接
     */
    public final boolean isConnected() {

        // Needs all three: the running flag, a channel, and that channel reporting active; a
        // channel whose peer has closed fails the last test.
        return running && channel != null && channel.isActive();
    }

    /**
     * 释放网络资源
     * 包括取消重连、关闭通道、终止事件循环组等操作
     */
    public final void releaseResources() {
        // Each step tolerates null fields, so this can run after a partial start; errors are
        // logged rather than thrown.
        try {
            // 取消重连任务
            cancelReconnect();

            // 关闭通道
            if (channel != null && channel.isActive()) {
                channel.close();
            }

            // 关闭事件循环组
            if (eventLoopGroup != null) {
                // shutdownGracefully returns at once and the group finishes its shutdown
                // asynchronously.
                eventLoopGroup.shutdownGracefully();
                eventLoopGroup = null;
            }

            // 重置状态
            bootstrap = null;
            channel = null;
            connecting = false;
            stopping = false;

        } catch (Exception e) {
            Log.e("g", "清理资源时发生异常: " + e.getMessage());
        }
    }

    /**
     * 安排重连任务
     * 在1秒后尝试重新连接到服务器
     */
    public final void scheduleReconnect() {
        // Returns without scheduling once stopped, so the close caused by stop does not trigger a
        // reconnect.
        if (!running || stopping) {
            return;
        }

        // 取消之前的重连任务
        cancelReconnect();

        // 安排1秒后重连
        reconnectFuture = eventLoopGroup.schedule(new ReconnectTask(this, 1), 1, TimeUnit.SECONDS);
    }

    /**
     * 连接到服务器
     * 建立TCP连接，并设置连接监听器
     */
    public final void connect() {
        synchronized (lock) {

            // 检查连接冷却时间，防止频繁连接
            long now = System.currentTimeMillis();
            // Cooldown example: an attempt at 10000 ms blocks others until 10500 ms; a call at
            // 10499 returns silently and is not rescheduled.
            if (now - lastConnectTime < 500) {
                return;
            }

            // 检查客户端状态
            if (!running || stopping) {
                Log.e("g", "客户端未运行或已停止，跳过连接");
                return;
            }

            // 防止重复连接
            if (connecting) {
                // An earlier attempt is still pending; ConnectListener clears this flag when it
                // completes.
                return;
            }

            // 验证服务器地址有效性
            if (host == null || port <= 0) {

                Log.e("g", "服务器地址无效: " + host + ":" + port);
                return;
            }

            // Set before the asynchronous connect so a second caller under the lock sees it; the
            // timestamp is recorded only for attempts that get this far.
            connecting = true;
            lastConnectTime = now;

            try {
                ChannelFuture future = bootstrap.connect(host, port);
                future.addListener(new ConnectListener(this, 0));
            } catch (Exception e) {
                // Re-entering the lock already held is allowed because Java monitors are
                // reentrant.
                synchronized (lock) {
                    connecting = false;
                }
                Log.e("g", "连接服务器异常: " + e.getMessage());
                // 连接异常也尝试重连
                if (running && !stopping) {
                    // scheduleReconnect runs while the lock is still held.
                    scheduleReconnect();
                }
            }
        }
    }

    /**
     * 停止TCP客户端
     * 关闭连接、释放资源，并设置相关状态标志
     */
    public final void stop() {
        // Calling stop when not running, including a second call, only logs.
        if (!running) {
            Log.e("g", "TCP客户端未运行");
            return;
        }

        try {
            running = false;
            stopping = true;

            // 取消重连任务
            cancelReconnect();

            // 关闭通道
            if (channel != null && channel.isActive()) {
                // sync waits for the close to finish; the close future then fires ConnectListener,
                // which skips reconnecting because running is already false.
                channel.close().sync();
            }
        } catch (Exception e) {
            // Exceptions, including an interrupt while waiting in sync, are only logged;
            // releaseResources runs in finally either way.
            Log.e("g", "停止TCP客户端失败: " + e.getMessage());
        } finally {
            // 释放资源
            releaseResources();
        }
    }
}
