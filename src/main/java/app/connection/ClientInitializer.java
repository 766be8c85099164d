/*
 * Sets up each client channel for length-prefixed UTF-8 strings. Inbound frames carry a 4-byte
 * length header that is stripped, at up to 65536 bytes per frame, and are then decoded to strings
 * for a fresh ClientHandler. Outbound strings are encoded to UTF-8 and given a 4-byte length
 * prefix.
 */
package app.connection;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;

/**
 * 初始化处理
 */
public final class ClientInitializer extends ChannelInitializer {

    @Override
    public final void initChannel(Channel channel) {
        NioSocketChannel socketChannel = (NioSocketChannel) channel;
        ChannelPipeline pipeline = socketChannel.pipeline();

        // 有边框协议解码
        pipeline.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 4));

        // 字符串编解码
        Charset utf8 = CharsetUtil.UTF_8;
        pipeline.addLast(new StringDecoder(utf8));

        // A new handler per channel, because ClientHandler keeps per-connection timer and flag
        // state.
        pipeline.addLast(new ClientHandler());

        // 添加消息编码器，发送到服务器时自动添加4字节长度字段
        pipeline.addLast(new LengthFieldPrepender(4));
        // Outbound handlers run from tail to head, so strings are encoded first and the prepender
        // then adds the length.
        pipeline.addLast(new StringEncoder(utf8));

    }
}
