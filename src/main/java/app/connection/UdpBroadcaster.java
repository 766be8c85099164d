/*
 * Stops a UDP broadcast setup whose scheduler, channel and event loop group are held as Object
 * fields and cast when used. stop shuts the scheduler down before closing the channel. It then
 * blocks until the channel closes and the group terminates, and marks the broadcaster stopped even
 * if those steps fail.
 */
package app.connection;

import android.util.Log;

import app.sonar.binding.EventPoster;

import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.concurrent.ScheduledExecutorService;

/**
 * UDP广播器
 */
public final class UdpBroadcaster {

    public static UdpBroadcaster instance;
    public volatile boolean running;
    /**
     * These must hold a Channel, a NioEventLoopGroup and a ScheduledExecutorService, or the casts
     * in stop fail.
     */
    public Object channel;
    public Object group;
    public Object scheduler;


    public void stop() {
        if (!running) {
            Log.e("n", "stop 广播器未运行");
            return;
        }

        if (scheduler != null) {
            ((ScheduledExecutorService) scheduler).shutdownNow();
            scheduler = null;
        }
        try {
            if (channel != null && ((Channel) channel).isActive()) {
                ((Channel) channel).close().sync();
                channel = null;
            }
            if (group != null) {
                ((NioEventLoopGroup) group).shutdownGracefully().sync();
                group = null;
            }
        } catch (Exception e) {
            Log.e("n", "清理资源时发生异常: " + e.getMessage());
        }

        running = false;
    }


    /**
     * Skips null; any exception from closeResource is rethrown wrapped in a RuntimeException.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (null != closeable) {
                EventPoster.closeResource(closeable);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
