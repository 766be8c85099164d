/*
 * Tracks a UDP receiver's channel and event loop group. stopReceiver only closes the channel and
 * clears the running flag; cleanup must be called to shut the group down and drop the references.
 */
package app.connection;

import android.util.Log;

import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;

public final class UdpReceiver {

    
    public static UdpReceiver instance;

    public volatile boolean running;
    public Channel channel;
    public NioEventLoopGroup group;


    /**
     * 清理资源
     */
    public final void cleanup() {
        try {
            if (channel != null && channel.isActive()) {
                channel.close();
            }

            if (group != null) {
                group.shutdownGracefully();
                group = null;
            }

            channel = null;

        } catch (Exception e) {
            Log.e("n", "清理资源时发生异常: " + e.getMessage());
        }
    }

    public final void stopReceiver() {

        if (!running) {
            Log.e("n", "接收器未运行");
            return;
        }
        try {
            if (channel != null && channel.isActive()) {
                // Blocks until the channel is closed; if that throws, running stays true.
                channel.close().sync();
            }
            running = false;
        } catch (Exception e) {
            Log.e("n", "停止UDP广播接收器失败: " + e.getMessage());

        }
    }
}
