/*
 * Sets up each accepted server channel with the same framing as the client side. Frames have a
 * 4-byte length prefix, up to 65536 bytes, and are decoded to UTF-8 strings; outbound strings are
 * encoded and length-prefixed. The last handler is a ServerClientHandler, and every connection's
 * handler gets the same clients collection from the TcpServerManager.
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
 * 通道初始化器
 */
public final class PipelineInitializer extends ChannelInitializer {
    /**
     * Read once per new channel to hand its clients collection to that channel's handler.
     */
    public final TcpServerManager connection;

    public PipelineInitializer(TcpServerManager tcpServer) {
        this.connection = tcpServer;
    }

    @Override
    public final void initChannel(Channel channel) {

        ChannelPipeline pipeline = ((NioSocketChannel) channel).pipeline();

        // 添加消息解码器，处理长度字段
        pipeline.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 4));

        // 字符串编解码
        Charset charset = CharsetUtil.UTF_8;
        pipeline.addLast(new StringDecoder(charset));
        // The prepender sits before the encoder but runs after it on outbound writes, so frames
        // leave as a length followed by UTF-8 bytes.
        pipeline.addLast(new LengthFieldPrepender(4));
        pipeline.addLast(new StringEncoder(charset));

        // 添加自定义处理器
        pipeline.addLast(new ServerClientHandler(connection.clients));
    }
}
