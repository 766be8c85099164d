/*
 * Reacts to a channel's close future by marking the owning component stopped and releasing it.
 * Action 0 treats target as a TcpServerManager and also stops its heartbeat; any other action
 * treats target as a UdpReceiver. The action must match target's real type or the cast throws.
 */
package app.connection;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

public final class CloseListener implements ChannelFutureListener {

    public final Object target;
    public final int action;

    public CloseListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void operationComplete(ChannelFuture future) {
        switch (action) {
            case 0:
                TcpServerManager manager = (TcpServerManager) target;
                ChannelFuture channelFuture = (ChannelFuture) future;
                // Order is clear the running flag, then stop the heartbeat, then clean up.
                manager.running = false;
                manager.stopHeartbeat();
                manager.cleanup();

                break;
            // Every non-zero action takes this UDP path.
            default:
                UdpReceiver receiver = (UdpReceiver) target;
                ChannelFuture channelFuture1 = (ChannelFuture) future;
                receiver.running = false;
                receiver.cleanup();

                break;
        }
    }
}
