/*
 * Handles each UTF-8 JSON frame from the device connection. It parses the frame with Gson and
 * treats heartbeats only as keep-alive. Other frames merge their global parameters into the shared
 * GlobalConfigBean and copy per-mode range, depth and enhance level into ConfigBeans. The handler
 * then updates the MsgContentBean singleton and notifies every listener in AdapterHandler's shared
 * list. A heartbeat timer is armed for 6000 ms with a DispatchTask of kind 2 when the channel
 * becomes active, re-armed on every heartbeat, and cancelled when the channel goes inactive.
 */
package app.connection;

import android.util.Log;

import config.ConfigCache;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.MessageType;
import app.sonar.ui.SonarViewMode;
import app.sonar.ui.UnitUtils;
import tasks.DispatchTask;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 服务端数据处理器
 */
public final class ClientHandler extends SimpleChannelInboundHandler<String> {
    public final Gson gson = new Gson();

    // 心跳定时器
    public ScheduledFuture<?> heartbeatTimer;

    // 连接状态标志
    public volatile boolean connected = false;

    @Override
    public final void messageReceived(ChannelHandlerContext ctx, String message) {
        // Input that is not valid JSON makes fromJson throw, and Netty routes that to
        // exceptionCaught, which closes the channel.
        MsgContentBean content = gson.fromJson(message, MsgContentBean.class);

        if (content.isHeartBeat()) {
            cancelHeartbeat();

            // 重置下面的心跳
            cancelHeartbeat();
            // A heartbeat only pushes the deadline 6000 ms further out and marks the link
            // connected; the return skips all parameter handling.
            heartbeatTimer = ctx.executor().schedule(new DispatchTask(2, this, ctx), 6000, TimeUnit.MILLISECONDS);
            connected = true;
            return;
        }

        MsgContentBean.GlobalParameters param = content.getGlobalParameters();
        if (param != null) {
            GlobalConfigBean globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
            // 水质类型
            if (param.isSeaWater() == "KEY_WATERTYPE_VALUE_FRESHWATER".equals(globalConfig.getWatertype())) {
                globalConfig.setWatertype(param.isSeaWater() ? "KEY_WATERTYPE_VALUE_SALTWATER" : "KEY_WATERTYPE_VALUE_FRESHWATER");
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
            }
            // 单位制
            if (param.isMetric() == "KEY_UNITS_VALUE_IMPERIAL".equals(globalConfig.getUnits())) {
                globalConfig.setUnits(param.isMetric() ? "KEY_UNITS_VALUE_METRIC" : "KEY_UNITS_VALUE_IMPERIAL");
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                UnitUtils.convertConfigsToUnits();
            }

            // 船速
            if (param.getBoatSpeed() != 0f && param.getBoatSpeed() != globalConfig.getBoatVelocity()) {
                globalConfig.setBoatVelocity(param.getBoatSpeed());
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                // When the speed changed and this is a sonar-mode message with parameters, the
                // first parameter's single mode is mapped to a view type and posted as event 7011.
                if (content.getType() == MessageType.SONARMODE && content.getBody() !=null
                    && content.getBody().getParameters().size() > 0) {
                    String singleSonarMode = ((MsgContentBean.Parameter) content.getBody().getParameters().get(0)).getSingleSonarMode();
                    String viewType = SonarViewMode.toViewType(singleSonarMode);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(7011, viewType));
                }
            }

            // 分辨率
            if (param.getSonarResolution() != 0 && param.getSonarResolution() != globalConfig.getSonarResolution()) {
                globalConfig.setSonarResolution(param.getSonarResolution());
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
            }
        }

        // Mode names are rewritten in place to view types, so listeners and updateFrom below
        // receive view types rather than the names the device sent.
        if (content.getType() == MessageType.SONARMODE && content.getBody() !=null
            && content.getBody().getParameters().size() > 0) {
            String viewType = SonarViewMode.toViewType(content.getBody().getSonarMode());
            content.getBody().setSonarMode(viewType);
            List<MsgContentBean.Parameter> parameters = content.getBody().getParameters();
            for (MsgContentBean.Parameter parameter : parameters) {
                String singleViewType = SonarViewMode.toViewType(parameter.getSingleSonarMode());
                parameter.setSingleSonarMode(singleViewType);
                // Each parameter updates the config returned for its own converted view type,
                // copying range, depth and enhance level before passing the config to
                // ConfigCache.b().f.
                ConfigBean config = ConfigCache.b().a(singleViewType);
                // 修改局部配置
                config.setRange(parameter.getRange());
                config.setDepth(parameter.getDepth());
                config.setTargetEnhanceLevel(parameter.getTargetEnhanceLevel());
                ConfigCache.b().f(config);
            }
        }

        // The shared message state is updated before any listener is notified.
        MsgContentBean.getInstance().updateFrom(content);

        // Relies on the AdapterHandler singleton's target still being the list built by
        // getInstance. CopyOnWriteArrayList iterates a snapshot, so listeners may add or remove
        // themselves during dispatch.
        for (MessageListener listener : (CopyOnWriteArrayList<MessageListener>) AdapterHandler.getInstance().target) {
            listener.onMessage(content);
        }
    }

    /**
     * Any earlier timer is cancelled before the new one is armed, so at most one heartbeat
     * deadline is pending per handler.
     */
    @Override
    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Objects.toString(ctx.channel().remoteAddress());

        // Blanks the stored device name each time a new connection becomes active.
        MsgContentBean.getInstance().getGlobalParameters().setDeviceName("");

        // 取消之前的定时器
        cancelHeartbeat();

        // 创建新的心跳定时器
        heartbeatTimer = ctx.executor().schedule(new DispatchTask(2,this, ctx), 6000, TimeUnit.MILLISECONDS);

        // 设置连接状态为活跃
        connected = true;
    }

    /**
     * Cancelling here keeps the heartbeat task from firing after the channel is gone, and leaves
     * connected false.
     */
    @Override
    public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Objects.toString(ctx.channel().remoteAddress());

        // 取消心跳定时器
        cancelHeartbeat();
    }

    /**
     * Clears connected even when no timer exists. cancel(true) may interrupt a running task, and
     * the reference is dropped only when a live timer was cancelled.
     */
    public final void cancelHeartbeat() {
        connected = false;
        if (heartbeatTimer != null && !heartbeatTimer.isCancelled()) {
            heartbeatTimer.cancel(true);
            heartbeatTimer = null;
        }
    }

    /**
     * Any pipeline exception is logged and the channel is closed, which in turn fires
     * channelInactive and stops the heartbeat.
     */
    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.e("g", "通道异常: " + cause.getMessage());
        ctx.close();
    }
}
