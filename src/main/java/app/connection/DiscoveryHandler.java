/*
 * Reacts to UDP datagrams according to a mode fixed at construction. In mode 0 the UTF-8 payload
 * is loaded into the shared TcpServerBean, and event 1008 or 1009 is posted when that bean reports
 * a full server or a version other than "2.0". Otherwise the announced master address is copied
 * into the TcpClient singleton, which is reconnected or connected when it is running. Mode 1
 * ignores datagrams and sends its errors to handleError.
 */
package app.connection;

import android.util.Log;

import app.sonar.binding.EventPoster;

import com.caltelio.common.model.TcpServerBean;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.CharsetUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

// 发现处理器
public final class DiscoveryHandler extends SimpleChannelInboundHandler<DatagramPacket> {

    /**
     * Mode values match what DiscoveryInitializer (0) and ReceiverInitializer (1) pass in; with
     * any other value both callbacks do nothing.
     */
    private static final int CLIENT = 0;
    private static final int RECEIVER = 1;

    public final int mode;

    public DiscoveryHandler(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void messageReceived(final ChannelHandlerContext ctx, final DatagramPacket msg) {
        switch (mode) {
            case CLIENT: {
                // 获取接收到的内容

                final String content = msg.content().toString(CharsetUtil.UTF_8);

                // The same bean instance is updated by every datagram, so the checks below read
                // the state left by this latest payload.
                final TcpServerBean tcpServerBean = TcpServerBean.getInstance();

                tcpServerBean.updateFromJson(content);
                // The full-server check runs before the version check, so a full server with a
                // different version posts only 1008; a client that is already connected skips it
                // and carries on even when the count has reached the limit.
                if (tcpServerBean.getClientsCount() >= tcpServerBean.getMaxClients() && !TcpClient.getInstance().isConnected()) {
                    EventPoster.post(1008, org.greenrobot.eventbus.EventBus.getDefault());
                } else {

                    if (!"2.0".equals(tcpServerBean.getVersion())) {
                        EventPoster.post(1009, org.greenrobot.eventbus.EventBus.getDefault());

                        return;
                    }

                    TcpClient masterConnector = TcpClient.getInstance();

                    String newHost = tcpServerBean.getMasterIP();
                    int newPort = tcpServerBean.getServerPort();

                    // Either a changed host (compared null-safely) or a changed port counts as a
                    // new master; for example, the same host with the port moving from 9000 to
                    // 9001 sets this to true.
                    boolean needReconnect = !Objects.equals(newHost, masterConnector.host) || newPort != masterConnector.port;

                    // The new address is stored even when the client is not running, so a later
                    // connect uses it.
                    masterConnector.host = newHost;
                    masterConnector.port = newPort;

                    if (masterConnector.running && needReconnect) {

                        // Any pending reconnect is cancelled first so it cannot race the one
                        // started here; an active channel is only closed, while an idle client
                        // gets a ReconnectTask after 100 ms on its own event loop.
                        masterConnector.cancelReconnect();
                        // 如果已经连接，先断开
                        if (masterConnector.channel != null && masterConnector.channel.isActive()) {
                            masterConnector.channel.close();
                        } else {
                            // 如果当前没有连接，直接执行连接
                            masterConnector.eventLoopGroup.schedule(new ReconnectTask(masterConnector, 0), 100, TimeUnit.MILLISECONDS);
                        }

                    } else if (masterConnector.running) {
                        // For an unchanged address, connect only when there is no active channel,
                        // so repeated announcements do not open extra connections.
                        if (masterConnector.channel == null || !masterConnector.channel.isActive()) {
                            masterConnector.connect();
                        }
                    }
                }


            }
            break;

            case RECEIVER:
                break;

            default:

                break;
        }
    }

    @Override
    public final void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {
        // In mode 0 a failure closes the discovery channel itself, after which it receives no more
        // datagrams.
        switch (mode) {
            case CLIENT:
                // 关闭Channel
                Log.e("n", "Channel error occurred. Closing channel." + cause);
                ctx.close();
                break;

            case RECEIVER:
                handleError(ctx, cause);
                break;

            default:

                break;
        }

    }


    private void handleError(final ChannelHandlerContext ctx, final Throwable cause) {
    }
}
