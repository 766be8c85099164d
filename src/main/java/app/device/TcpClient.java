/*
 * Owns one Netty connection to a device at host port 10260. start builds a one-thread event loop
 * and bootstrap and begins an asynchronous connect, whose outcome ClientOpListener records into
 * channel and connected. send writes through that channel, and stop closes the channel and shuts
 * the loop down. The running, connecting and connected flags are shared with ClientOpListener, and
 * the connecting check is guarded by lock.
 */
package app.device;

import android.util.Log;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.RegisterBean;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

public final class TcpClient {

    public final String host;
    public final String endpoint;
    // 客户端监听器（用于通知连接状态变化）
    public final ClientStateListener listener;

    // 连接状态标志（true=已连接）
    public volatile boolean connected = false;

    // 连接操作锁（保护connecting/connected状态）
    public final Object lock = new Object();
    // 标记是否正在连接（防止重复连接）
    public volatile boolean connecting = false;
    public volatile boolean running = false;

    public Bootstrap bootstrap;
    public NioEventLoopGroup eventLoopGroup;

    public Channel channel;

    public RegisterBean deviceInfo;

    public TcpClient(String host, ClientEventDispatcher listener) {
        this.host = host;
        // endpoint is the key ClientManager's maps use for this client.
        this.endpoint = EventPoster.buildEndpoint(host, ":10260");
        this.listener = listener;
        deviceInfo = new RegisterBean();
    }

    /**
     * 判断客户端是否处于已连接状态
     */
    public boolean isConnected() {
        // All three must hold: running, the connected flag set by the connect listener, and a
        // non-null active channel.
        return running && connected && (channel != null && channel.isActive());
    }

    /**
     * 客户端发送消息
     */
    public void send(byte[] msg){
        // Messages are silently dropped while EventPoster reports blocked or while this terminal
        // is in SLAVE multi-terminal mode; only the not-connected case is logged.
        if(EventPoster.isBlocked()) {
            return;
        }
        if(MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode().equals(MultiTerminalMode.SLAVE.getValue())){
            return;
        }
        if (isConnected()) {
            try {
                // The bytes are copied into a new buffer, so the caller may reuse msg after this
                // returns.
                ByteBuf buffer = Unpooled.copiedBuffer(msg);
                channel.writeAndFlush(buffer).addListener(new ClientOpListener(this, 0));
            } catch (Exception e) {
                Log.e("q", "客户端 " + endpoint + " 发送异常: " + e.getMessage());
            }
        } else {
            Log.e("q", "客户端 " + endpoint + " 未连接，无法发送消息");
        }
    }

    /**
     * 启动客户端（连接服务器）
     */
    public void start(){
        if (running) {
            Log.e("q", "客户端 " + endpoint + " 已在运行");
            return;
        }
        running = true;
        // 初始化事件循环组
        eventLoopGroup = new NioEventLoopGroup(1);
        // 客户端启动引导类（Bootstrap）
        bootstrap = new Bootstrap();
        bootstrap
                // 使用NIO Socket通道
                .group(eventLoopGroup).channel(NioSocketChannel.class)
                // 开启KEEPALIVE
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                // 快速失败：连接超时
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000)
                // 添加自定义处理器
                .handler(new ClientChannelInitializer(this));

        // The check runs under lock so two callers cannot both start a connect; connecting is
        // cleared by ClientOpListener or by the catch below.
        synchronized (lock) {
            if(!running || connecting) {
                return;
            }
            connecting = true;
        }
        try {
            // 连接服务器（异步连接）
            bootstrap.connect(host, 10260).addListener(new ClientOpListener(this, 1));
        } catch (Exception e) {
            synchronized (lock) {
                connecting = false;
                connected = false;
            }
            Log.e("q", "连接异常 " + endpoint + ": " + e.getMessage());
            // A connect that throws tears the client down, so a later start begins from scratch.
            if (running) stop();
        }
    }

    /**
     * 停止客户端
     */
    public void stop(){
        // Repeated calls return at once; running turns false first, so the close listener
        // triggered by channel.close does not call stop again.
        if (!running) return;
        running = false;
        connected = false;
        // 关闭连接通道
        if (channel != null && channel.isActive()) {
            channel.close();
            channel = null;
        }

        if (eventLoopGroup != null && !eventLoopGroup.isShuttingDown()) {
            // A zero quiet period and a zero timeout end the loop without waiting for more tasks.
            eventLoopGroup.shutdownGracefully(0, 0, TimeUnit.SECONDS);
            eventLoopGroup = null;
        }
        bootstrap = null;
        connecting = false;
        connected = false;
    }
}
