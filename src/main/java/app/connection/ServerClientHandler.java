/*
 * Handles accepted TCP client channels and keeps them in a shared ChannelGroup capped at
 * TcpServerManager.maxClients. Each new member is sent the global JSON at once, and every inbound
 * message is answered with a fresh copy unless the simulator flag is set. Both connects and
 * disconnects post event 1010.
 */
package app.connection;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.MessageBuilder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.AttributeKey;

// 自定义处理器
public final class ServerClientHandler extends SimpleChannelInboundHandler {

    private static final AttributeKey<Integer> CLIENT_ID = AttributeKey.valueOf("clientId");

    public final ChannelGroup clients;

    public ServerClientHandler(DefaultChannelGroup clients) {
        this.clients = clients;
    }

    @Override
    public final void messageReceived(ChannelHandlerContext ctx, Object msg) {

        // The cast assumes earlier pipeline stages have decoded input to a String; any other type
        // throws ClassCastException here.
        String str = (String) msg;
        if (MultiTypeHolder.getInstance().getGlobalConfig().getSimulator()) {
            //仿真不需要接收
            return;
        }

        // 回复全局消息
        ctx.writeAndFlush(MessageBuilder.buildGlobalJson());
    }


    @Override
    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);

        // With maxClients at 2, a third connection is closed while two are in the group; the group
        // drops closed channels on its own, which frees the slot.
        if (clients.size() >= TcpServerManager.maxClients) {
            ctx.close();
            return;
        }

        // While locked, the channel stays open but is not added to the group, is sent nothing and
        // does not count toward the limit.
        if (EventPoster.isLocked()) return;

        clients.add(ctx.channel());

        // 发送全局消息
        ctx.writeAndFlush(MessageBuilder.buildGlobalJson());

        MessageBuilder.buildGlobalJson();

        EventPoster.post(1010, org.greenrobot.eventbus.EventBus.getDefault());
    }

    @Override
    public final void channelInactive(ChannelHandlerContext ctx) {
        EventPoster.post(1010, org.greenrobot.eventbus.EventBus.getDefault());
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }
}
