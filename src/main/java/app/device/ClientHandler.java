/*
 * Netty handler for one TcpClient link. When the channel becomes active it sends the fixed
 * protocol header, if the session reports connected, and schedules a repeating DispatchTask on the
 * channel's event loop. Each inbound buffer is copied into a byte array and sorted into one of two
 * kinds. A buffer that is neither a valid frame nor a four-byte header word is taken as device
 * registration; anything else goes to the listener as data. The first data buffer, unregistration
 * and any exception all cancel the repeating task, and an exception also closes the channel.
 */
package app.device;

import android.util.Log;

import app.sonar.ui.UnitUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.DispatchTask;

public final class ClientHandler extends ChannelHandlerAdapter {
    public final TcpClient session;
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public ScheduledFuture heartbeatTask;
    /**
     * Set by the first buffer classified as data, which also cancels the repeating task for the
     * rest of the link.
     */
    public volatile boolean initialized = false;

    public ClientHandler(TcpClient tcpClient) {
        this.session = tcpClient;
    }

    @Override
    public final void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        String str = this.session.endpoint;
        Objects.toString(context.channel().remoteAddress());
        if (this.session.isConnected()) {
            this.session.send(ProtocolConstants.HEADER);
        }
        // The first run comes after 5 s and each later run 5 s after the previous one ends; the
        // handle is kept so cancelHeartbeat can stop it.
        this.heartbeatTask = context.executor().scheduleWithFixedDelay(new DispatchTask(1, this, context), 5000L, 5000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void channelRead(ChannelHandlerContext context, Object inbound) {
        ByteBuf byteBuf = (ByteBuf) inbound;
        int readableBytes = byteBuf.readableBytes();
        byte[] buffer = new byte[readableBytes];
        byteBuf.readBytes(buffer);
        try {
            boolean isValidFrame = UnitUtils.isValidFrame(buffer);
            boolean hasMagicHeader = false;

            // 协议头检查
            if (readableBytes == 4) {
                // The four bytes are read little-endian, so bytes 00 00 00 40 give 0x40000000,
                // whose top four bits match the first pattern accepted below, and the buffer
                // counts as a header word.
                int value = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (value == 1463896901 || value == -1069547520) {
                    hasMagicHeader = true;
                } else {
                    int highBits = value & 0xF0000000;
                    if (highBits == 1073741824 || highBits == Integer.MIN_VALUE) {
                        hasMagicHeader = true;
                    }
                }
            }

            ClientStateListener clientStateListener = this.session.listener;

            // 验证帧是否为注册帧
            if (!isValidFrame && !hasMagicHeader) {
                // Buffers rejected by both checks are parsed as registration data, which replaces
                // the session's device info and resets retryCount to zero.
                this.session.deviceInfo = ProtocolUtils.parseRegisterBean(buffer);
                
                this.retryCount.set(0);
                if (clientStateListener != null) {
                    clientStateListener.onConnected(this.session);
                }
            } else {
                if (!this.initialized) {
                    this.initialized = true;
                    cancelHeartbeat();
                    String str = this.session.endpoint;
                }
                if (clientStateListener != null) {
                    clientStateListener.onDataReceived(this.session, buffer);
                }
            }
        } finally {
            // The buffer is released here and not passed on, since this handler consumes each
            // inbound message; without this, Netty's reference-counted buffers would leak.
            byteBuf.release();
        }
    }

    @Override
    public final void channelUnregistered(ChannelHandlerContext context) throws Exception {
        super.channelUnregistered(context);
        cancelHeartbeat();
        String str = this.session.endpoint;
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext context, Throwable th) {
        Log.e("q", "ClientHandler exceptionCaught for " + this.session.endpoint + ": " + th.toString());
        cancelHeartbeat();
        context.close();
    }

    /**
     * Stops the session, so the device monitor creates a new link to the same endpoint.
     */
    public final void reconnect() {
        this.session.stop();
    }

    public final void cancelHeartbeat() {
        Future future = this.heartbeatTask;
        if (future == null || future.isCancelled()) {
            return;
        }
        // cancel(false) lets a run already in progress finish, and clearing the field makes any
        // later call return at once.
        this.heartbeatTask.cancel(false);
        this.heartbeatTask = null;
    }
}
