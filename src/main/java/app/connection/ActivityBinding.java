package app.connection;

import android.util.Log;

import app.device.UdpRelayHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

/**
 * Holds the UDP data socket on port 15850. Sonar devices send their data datagrams there, a
 * master's relays reach its slaves there, and UdpRelayHandler writes its relays through it.
 */
public final class ActivityBinding {

    public static volatile ActivityBinding instance;

    // The bound NioDatagramChannel.
    public Object channel;
    public NioEventLoopGroup group;

    /**
     * Binds the data socket once; later calls return while it is open. Each datagram goes through
     * a UdpRelayHandler. A failed bind is logged and retried on the next call.
     */
    public static synchronized void bindDataSocket() {
        if (instance == null) {
            instance = new ActivityBinding();
        }
        if (instance.channel != null && ((Channel) instance.channel).isOpen()) {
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
                    .handler(new UdpRelayHandler());
            instance.channel = bootstrap.bind(15850).sync().channel();
            instance.group = group;
        } catch (Exception e) {
            Log.e("y", "绑定UDP数据端口失败: " + e.getMessage());
            group.shutdownGracefully();
        }
    }
}
