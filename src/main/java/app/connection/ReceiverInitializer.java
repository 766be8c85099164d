/*
 * Gives each new UDP channel one DiscoveryHandler in mode 1, which ignores datagrams and passes
 * exceptions to handleError.
 */
package app.connection;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioDatagramChannel;

public final class ReceiverInitializer extends ChannelInitializer<NioDatagramChannel> {

    @Override
    public final void initChannel(final NioDatagramChannel ch) {
        final ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new DiscoveryHandler(1));
    }
}
