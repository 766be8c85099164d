/*
 * Adds a ClientHandler tied to the owning TcpClient to each new socket channel's pipeline;
 * TcpClient.start installs it on its bootstrap.
 */
package app.device;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

public final class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

    public final TcpClient client;

    public ClientChannelInitializer(TcpClient client) {
        this.client = client;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ch.pipeline()
                .addLast(new ClientHandler(client));
    }
}
