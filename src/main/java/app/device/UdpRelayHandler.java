/*
 * Receives UDP datagrams on port 15850 and hands each payload to every PacketConsumer registered
 * in ActivityRegistry. When this terminal is in MASTER multi-terminal mode, it also resends each
 * payload to every peer IP known to TcpServerManager, on the same port. The bound channel and its
 * event loop are kept in the ActivityBinding singleton, which bindDataSocket fills and the relay
 * reads in order to send. exceptionCaught closes that channel, and a later bindDataSocket call
 * then binds again.
 */
package app.device;

import android.util.Log;

import app.connection.ActivityBinding;
import app.connection.TcpServerManager;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.model.MultiTerminalMode;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.util.ArrayList;

public final class UdpRelayHandler extends SimpleChannelInboundHandler<DatagramPacket> {

    public final ActivityBinding clientManager;

    public TcpServerManager peerList;

    public UdpRelayHandler() {
        // 懒加载单例（双重检查）
        if (ActivityBinding.instance == null) {
            // Double-checked creation of the shared ActivityBinding; the handler keeps it to reach
            // the bound channel.
            synchronized (ActivityBinding.class) {
                if (ActivityBinding.instance == null) {
                    ActivityBinding.instance = new ActivityBinding();
                }
            }
        }
        clientManager = ActivityBinding.instance;
    }

    /**
     * Binds the data socket on UDP 15850 once; later calls return while it is open. Each datagram
     * goes through a UdpRelayHandler. A failed bind is logged and retried on the next call.
     */
    public static synchronized void bindDataSocket() {
        // The handler is built first because its constructor makes sure ActivityBinding exists
        // before its channel is checked.
        UdpRelayHandler handler = new UdpRelayHandler();
        ActivityBinding binding = handler.clientManager;
        if (binding.channel != null && ((Channel) binding.channel).isOpen()) {
            return;
        }
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.SO_REUSEADDR, Boolean.TRUE)
                    .option(ChannelOption.SO_RCVBUF, 1048576)
                    // Datagrams up to the UDP maximum are read whole.
                    .option(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(65536))
                    .handler(handler);
            // sync blocks until the bind completes, so binding.channel is set only after success;
            // a failure throws here and leaves it unchanged.
            binding.channel = bootstrap.bind(15850).sync().channel();
            binding.group = group;
        } catch (Exception e) {
            Log.e("y", "绑定UDP数据端口失败: " + e.getMessage());
            // The unused one-thread group is released, so a failed bind does not leave its thread
            // behind.
            group.shutdownGracefully();
        }
    }

    /**
     * 处理接收到的UDP数据包
     */
    @Override
    public final void messageReceived(ChannelHandlerContext channelHandlerContext, DatagramPacket msg) {
        try {
            // Exceptions are logged per packet, so one bad datagram does not reach
            // exceptionCaught, which would close the socket.
            relayPacket(msg);
        } catch (Exception e) {
            Log.e("y", "Error processing packet from " + msg.sender() + e);
        }
    }

    public final void relayPacket(DatagramPacket packet){
        // 将packet内容提取为byte数组
        ByteBuf byteBuf = packet.content();
        // The payload is copied out once, and the same array feeds the consumers and every relayed
        // packet.
        byte[] data = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(data);

        for (PacketConsumer consumer : ActivityRegistry.getInstance().listeners) {
            consumer.onPacket(data);
        }

        // 检查是否为主机模式
        if(MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode().equals(MultiTerminalMode.MASTER.getValue())){
            // 遍历所有子设备IP，逐个转发
            if(peerList == null) {
                // Fetched once and reused for later packets.
                peerList = TcpServerManager.getInstance();
            }
            ArrayList<String> ips = peerList.getClientIps();
            if(!ips.isEmpty()){
                for (String ip : ips) {
                    int remotePort = 15850;

                    // Relays go out through the bound data channel, so they leave from port 15850;
                    // if that channel is not active, the IP is skipped.
                    Channel clientChannel = (Channel) clientManager.channel;
                    if(clientChannel != null && clientChannel.isActive()) {
                        try {
                            // 创建目标地址
                            InetSocketAddress targetAddress = new InetSocketAddress(ip, remotePort);
                            // 创建新的数据包，保持原始内容
                            ByteBuf content = Unpooled.wrappedBuffer(data);
                            // Each target gets its own wrapper around the shared array, since
                            // Netty releases a buffer once it is written; an exception for one IP
                            // does not stop the rest.
                            DatagramPacket relayPacket = new DatagramPacket(content, targetAddress);
                            // 发送数据包
                            ((Channel) clientManager.channel).writeAndFlush(relayPacket);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理异常
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.e("y", "Channel error occurred. Closing channel." + cause);
        ctx.close();
    }
}
