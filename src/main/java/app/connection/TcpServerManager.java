/*
 * Holds the TCP server's shared state as a lazily created singleton: the server channel, the event
 * loop groups, the group of client channels and a heartbeat scheduler. In master mode, broadcast
 * and sendHeartbeat write JSON to every client in the group, and startHeartbeat schedules a
 * DelayedTask every two seconds. stopServer closes the server channel, then always stops the
 * heartbeat and releases channels and groups through cleanup.
 */
package app.connection;

import android.util.Log;

import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.MessageBuilder;
import tasks.DelayedTask;

import com.caltelio.common.model.HeartBeatBean;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.google.gson.Gson;

import io.netty.channel.Channel;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TcpServerManager {

    
    public static TcpServerManager instance;
    public static  final Gson gson = new Gson();
    /**
     * Creates the instance on the first call with running set to false; later calls return that
     * same object.
     */
    public static TcpServerManager getInstance() {
        if (null == instance) {
            instance = new TcpServerManager();
            instance.running = false;
        }
        return instance;
    }

    /**
     * Client cap read by ServerClientHandler each time a channel becomes active.
     */
    public static final int maxClients;

    static {
        maxClients = 2;
    }

    public volatile boolean running;
    public Channel channel;
    public NioEventLoopGroup bossGroup;
    public NioEventLoopGroup workerGroup;
    public ScheduledExecutorService heartbeatExecutor;
    public ScheduledFuture heartbeatFuture;

    public DefaultChannelGroup clients;


    /**
     * 清理资源
     */
    public final void cleanup() {
        try {
            if (clients != null && !clients.isEmpty()) {
                // Waits until every client channel has closed before the server channel and the
                // event loop groups are shut down.
                clients.close().await();

            }

            if (channel != null && channel.isActive()) {
                channel.close();
            }

            if (bossGroup != null) {
                bossGroup.shutdownGracefully();
                // The groups are set to null after shutdown so a second cleanup call skips them.
                bossGroup = null;
            }

            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
                workerGroup = null;
            }

            channel = null;

        } catch (Exception e) {
            Log.e("k", "清理资源时发生异常: " + e.getMessage());
        }
    }

    /**
     * Returns the host address strings of active clients that have a remote address, in group
     * iteration order; the list is empty when there is no group.
     */
    public final ArrayList getClientIps() {
        ArrayList ips = new ArrayList<>();
        if (clients != null) {
            for (Channel channel : clients) {
                if (channel.isActive()) {
                    InetSocketAddress socketAddress = (InetSocketAddress) channel.remoteAddress();
                    if (socketAddress != null) {
                        String ip = socketAddress.getAddress().getHostAddress();
                        ips.add(ip);
                    }
                }
            }
        }
        return ips;
    }

    public final void sendHeartbeat() {

        // Only a master sends; in any other mode the call does nothing and logs nothing.
        if (MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode().equals(MultiTerminalMode.MASTER.getValue())) {
            if (clients == null || !running || clients.isEmpty()) {
                Log.e("k", "没有客户端连接，无法发送消息");
                return;
            }
            try {
                // The heartbeat is the shared MsgContentBean wrapped in a HeartBeatBean and
                // serialized by Gson; writeAndFlush on the group sends that same string to every
                // member.
                HeartBeatBean heartBeatBean = new HeartBeatBean(MsgContentBean.getInstance());
                String heartBeatJson = gson.toJson(heartBeatBean);
                clients.writeAndFlush(heartBeatJson);
            } catch (Exception e) {
                Log.e("k", "广播消息失败: " + e.getMessage());
            }

        }


    }

    public final void broadcast() {
        if (MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode().equals(MultiTerminalMode.MASTER.getValue())) {
            if (clients == null || !running || clients.isEmpty()) {
                Log.e("k", "没有客户端连接，无法发送消息");
                return;
            }
            // The simulator check sits inside the try and after the client check, so in simulator
            // mode nothing is sent and nothing is logged once clients exist.
            try {
                // 检查是否是仿真模式
                if (MultiTypeHolder.getInstance().getGlobalConfig().getSimulator()) {
                    //仿真不需要
                    return;
                }

                String json = MessageBuilder.buildGlobalJson();
                clients.writeAndFlush(json);
            } catch (Exception e) {
                Log.e("k", "广播消息失败: " + e.getMessage());
            }

        }


    }

    public final void stopServer() {

        if (!running) {
            Log.e("k", "TCP服务器未运行");
            return;
        }
        try {
            if (channel != null && channel.isActive()) {
                // sync blocks until the server channel is closed; if it throws, running stays
                // true, yet the finally block still stops the heartbeat and runs cleanup.
                channel.close().sync();
            }
            running = false;

        } catch (Exception e) {
            Log.e("k", "停止TCP服务器失败: " + e.getMessage());
        } finally {
            stopHeartbeat();
            cleanup();
        }
    }


    public final void startHeartbeat() {
        // Any earlier schedule is torn down first so only one heartbeat task runs at a time.
        if (heartbeatFuture != null && !heartbeatFuture.isCancelled()) {
            stopHeartbeat();
        }
        heartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(0));

        // The first run starts immediately; because the delay is fixed, each later run begins 2000
        // ms after the previous one finishes, so a slow run pushes the next one back.
        heartbeatFuture = heartbeatExecutor.scheduleWithFixedDelay(new DelayedTask(this, 4), 0L, 2L * 1000L, TimeUnit.MILLISECONDS);
    }

    public final void stopHeartbeat() {
        if (heartbeatFuture != null && !heartbeatFuture.isCancelled()) {
            // cancel(true) interrupts a run in progress, and the future is set to null so
            // startHeartbeat's check sees no active schedule.
            heartbeatFuture.cancel(true);
            heartbeatFuture = null;
        }
        if (heartbeatExecutor != null && !heartbeatExecutor.isShutdown()) {
            // 立即关闭
            heartbeatExecutor.shutdownNow();
            try {
                // 等待1秒确保完全关闭
                if (!heartbeatExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                    Log.e("k", "定时调度器未完全关闭");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared, so callers can still
                // see it.
                Thread.currentThread().interrupt();
                Log.e("k", "停止定时任务时被中断");
            }
            heartbeatExecutor = null;
        }
    }


}
