/*
 * Initializes a UDP channel with an empty pipeline, so incoming datagrams reach no application
 * handler.
 */
package app.connection;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.nio.NioDatagramChannel;

public final class DatagramInitializer extends ChannelInitializer<NioDatagramChannel> {

    @Override
    public final void initChannel(final NioDatagramChannel ch) {
        // 不添加处理器
    }
}
