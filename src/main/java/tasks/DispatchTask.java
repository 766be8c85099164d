/*
 * Holds one deferred action as a kind code plus two untyped operands, and run() casts target and
 * arg to the types that kind expects and carries the action out. The actions cover a marker
 * typeface callback, map marker binding, keep-alive and teardown for connection handlers, asset
 * copying, bottom-depth estimation from a sonar frame posted over EventBus, starting and stopping
 * Netty transports for the multi-terminal mode, toasts on the map screen, a runnable guarded by a
 * release, and clearing a cached result list. The task object itself never changes; all state it
 * touches lives on the target objects, which run() reads and mutates. The caller must pair each
 * kind with matching target and arg types, because a mismatch shows up as ClassCastException only
 * when the task runs. Kind 6 and any value not matched by a case fall to the default branch, which
 * clears a SonarReader result list.
 */
package tasks;

import app.connection.ClientHandler;
import app.connection.ClientInitializer;
import app.connection.CloseListener;
import app.connection.DatagramInitializer;
import app.connection.DiscoveryInitializer;
import app.connection.NamedThreadFactory;
import app.connection.PipelineInitializer;
import app.connection.TcpServerManager;
import app.connection.UdpBroadcaster;
import app.connection.UdpReceiver;
import app.device.ClientManager;
import app.device.TcpClient;
import org.greenrobot.eventbus.EventBus;
import app.map.view.MapMarkerView;
import app.marker.MarkerEntry;
import app.sonar.binding.EventPoster;
import app.sonar.ui.ViewBinder;
import app.sonar3.SonarChannel;
import app.sonar3.SonarMath;
import app.sonar3.SonarUtils;
import app.sonar4.SonarReader;
import G2.MenuHelper;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;


import com.caltelio.aio.model.AioSonarMode;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.sonar.view.ui.MainActivity;
import com.caltelio.sonar.view.ui.MapManagerActivity;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;


public final class DispatchTask implements Runnable {

    /** Selects which deferred action {@link #run()} performs on {@code target} with {@code arg}. */
    public final int kind;
    /**
     * Each case casts target to a different type, such as a marker listener, a connection handler,
     * a Context, a sonar channel or an activity, and kind decides which one.
     */
    public final Object target;
    /**
     * Its type also depends on kind: a callback Runnable, a Netty context, a config bean, a float
     * image buffer, a path text or an exception.
     */
    public final Object arg;

    /**
     * Arguments come in the order kind, target, arg, which differs from ActionTask, whose
     * constructor takes the value first.
     */
    public DispatchTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ((MarkerActionListener) target).onTypefaceLoaded((Typeface) arg);
                break;
            }
            case 1: {
                // Keep-alive tick for a device handler: both the session and the Netty channel
                // must be up, otherwise it reconnects instead of probing.
                var h = (app.device.ClientHandler) target;
                var ctx = (ChannelHandlerContext) arg;
                if (h.session.isConnected() && ctx.channel().isActive()) {
                    // retryCount rises on every tick with a live link, so starting from 0 the
                    // first tick makes it 1 and sends HEADER, and unless it is reset in between,
                    // the second makes it 2 and closes the channel.
                    if (h.retryCount.incrementAndGet() >= 2) {
                        ctx.close();
                    } else if (h.session.isConnected()) {
                        h.session.send(app.device.ProtocolConstants.HEADER);
                    }
                } else {
                    // Reached when either the session or the channel is down, so an inactive
                    // channel triggers a reconnect even while the session still reports connected.
                    h.reconnect();
                }
                break;
            }
            case 2: {
                var h = (ClientHandler) target;
                var ctx = (ChannelHandlerContext) arg;
                // Only a handler still marked connected posts event 2006, cancels its heartbeat
                // and closes; for a disconnected handler this kind does nothing.
                if (h.connected) {
                    EventBus.getDefault().post(new MessageEvent(2006));
                    h.cancelHeartbeat();
                    if (ctx.channel().isActive()) {
                        ctx.close();
                    }
                }

                break;
            }
            case 3: {
                // Copies every file under the simdata asset folder into a dat folder under the
                // app's files directory, then runs callback on this same thread.
                var sim = (Context) target;
                var callback = (Runnable) arg;
                try {
                    long t0 = System. currentTimeMillis();
                    File datDir = new File(sim.getFilesDir(), "dat");
                    // If the directory neither exists nor can be created, nothing is copied and
                    // the callback is never run.
                    if (datDir.exists() || datDir.mkdirs()) {
                        String[] names = sim.getAssets(). list("simdata");
                        // A missing or empty asset listing still runs the callback, so the caller
                        // continues even when there is nothing to copy.
                        if (names == null || names.length == 0) {
                            callback.run();
                            long cost = System.currentTimeMillis() - t0;
                            break;
                        }
                        // Each asset keeps its name; an IOException from the listing or any copy
                        // jumps to the catch, which skips the callback and leaves files copied so
                        // far in place.
                        for (String n : names) {
                            MenuHelper.copyAssetToFile(sim, "simdata/" + n, new File(datDir, n));
                        }
                        callback.run();
                        long cost = System.currentTimeMillis() - t0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                ((MapMarkerView) target).bind((ConfigBean) arg);
                break;
            }
            case 5: {
                // Estimates bottom depth from one frame: derive a noise threshold, find an echo
                // centroid row per beam column, then average the middle columns into a depth
                // scaled by the range setting.
                SonarChannel c = (SonarChannel) target;
                // row-major samples: H rows of W beams
                float[] image = (float[]) arg;
                // H is read from startCol and W from beamCount; image must hold at least H*W
                // values or indexing throws.
                int H = c. startCol, W = c. beamCount;
                ConfigBean p = c. config;
                float oldDepth = c. depth;
                // === 噪声底 ===
                int k = Math.max(1, c. index);
                List<Float> s = new ArrayList<>();
                for (int y=0; y < H; y += k) {
                    for (int x = 0; x < W; x+= k) s.add(image[y * W + x]);
                }
                float thr = 0;
                // The sample list is empty only when H or W is 0 or less; the threshold then falls
                // back to 1% of the frame peak, which is 0 if no value is positive.
                if (s.isEmpty()) {
                    float mx = 0;
                    for (float v : image) if (v > mx) mx = v;
                    thr = mx *0.01f;
                } else {
                    float[] a = new float[s.size()];
                    for (int i=0; i<a.length; i++) a[i] = s.get(i);
                    java.util.Arrays. sort(a);
                    // The 99th-percentile sample scales the histogram, floored at 1 so the
                    // division never uses a tiny or zero divisor; with 100 samples it is a[99],
                    // the largest.
                    float mx99 = a[(int)(a.length * 0.99f)], max = Math.max(1f, mx99);
                    int[] h = new int[256];
                    for (float v : a) {
                        // Samples above the percentile land past bin 255 and are clamped into it.
                        int b = (int)(v / max * 255f);
                        h[b > 255 ? 255 : b]++;
                    }
                    int mb = 0, mc = 0;
                    // Strict > keeps the lowest bin when counts tie.
                    for (int i=0; i<256; i++) if (h[i] > mc) {
                        mc = h[i];
                        mb = i;
                    }
                    // Threshold is the centre of the most populated bin, i.e. the most common
                    // background level: scale 200 and mode bin 25 give 200 × 25.5 / 255 = 20.
                    thr = max * ((mb + 0.5f) / 255f);
                }
                float noise = (c. offset), m = c. startRow;
                float Lm = c. gain, Tt = c. scale;
                Float[] depthCandidates = new Float[W];
                for (int x = 0; x < W; x++) {
                    float[] col = new float[H];
                    float mx = -1;
                    for (int y = 0; y < H; y++){
                        float v = image[y * W + x];
                        col[y] = v;
                        if (v > mx) mx = v;
                    }
                    // A column whose peak is under thr × offset counts as noise only; with thr 20
                    // and offset 3, any column peaking below 60 gets no candidate.
                    if (mx < thr * noise) {
                        depthCandidates[x] = null;
                        continue;
                    }
                    // Only samples at or above max(column peak, startRow) × gain feed the
                    // centroid, so a gain near 1 keeps just the strongest echoes.
                    float gth = Math.max(mx, m) * Lm, sum = 0, ln = 0;
                    for (int y = 0; y < H; y++) {
                        float v = col[y];
                        if (v < gth) continue;
                        sum += v;
                        ln += v * y;
                    }
                    // sum stays 0 when no sample reaches the gate, for example when gain is above
                    // 1.
                    if (sum == 0) {
                        depthCandidates[x] = null;
                        continue;
                    }

                    // Intensity-weighted mean row: value 10 at row 100 and 30 at row 104 give
                    // (1000 + 3120) / 40 = 103.
                    float z = (ln / sum);
                    // Centroids at rows below H × (1 − scale) are dropped; with H 400 and scale
                    // 0.25 a column needs z of at least 300.
                    if (z < H * (1f - Tt)) {
                        depthCandidates[x] = null;
                        continue;
                    }
                    depthCandidates[x] = z;
                }
                float R = (c. ratio);
                float depth = 0;
                if (W != 0) {
                    int cnt = 0;
                    for (int x = 0; x < W; x++) if (depthCandidates[x] != null) cnt++;
                    // If fewer than ratio of all columns produced a candidate, the frame yields
                    // depth 0; e.g. 20 of 64 columns is 0.3125, under a ratio of 0.5.
                    if ((float) cnt / W < R){
                        depth = 0f;
                    } else {
                        // s3 = W/8 truncates, so for W = 100 the window is columns 36 to 59, not
                        // exactly 37.5 to 62.5.
                        int s3 = W / 8, s5 = s3 * 5;
                        // Full scale is the config range by default, the channel's range in
                        // fixed-range mode, and otherwise the config depth for the two forward
                        // types.
                        float dpth = p.getRange();
                        if (EventPoster.isFixedRange()) dpth = (c. range);
                        else {
                            String type = (c. type);
                            // A switch on a String throws NullPointerException if c.type is null,
                            // even though only the forward types change dpth.
                            switch (type) {
                                case "KEY_LIVE_FORWARD", "KEY_LIVELITE_FORWARD": {
                                    dpth = p.getDepth();
                                    break;
                                }
                            }
                        }
                        List<Float> list = new ArrayList<>();
                        // sampleCount is recomputed from name and type and stored on the channel
                        // for every frame.
                        c. sampleCount = SonarMath.getSampleCount(c.name, c.type);
                        // only the middle beams (3/8 .. 5/8 of the width) are averaged
                        for (int x = s3 * 3; x < s5; x++) {
                            Float dd = depthCandidates[x];
                            if (dd == null) continue;
                            // ppm depends only on rows, dpth and sampleCount, so it is the same
                            // for every column in the window.
                            float ppm = (float)(c. rows * dpth) / c. sampleCount;

                            // Centroid row to depth: rows 500, dpth 20 and sampleCount 1000 give
                            // ppm 10, and z 300 with H 400 gives 300 × 10 / 400 = 7.5.
                            float one = dd * ppm / H;
                            list.add(one);
                        }
                        if (list.isEmpty()) depth = 0f;
                        else {
                            float total = 0f;
                            for (float one : list) total += one;
                            // Mean rounded to one decimal: 3.46 becomes 34.6, rounds to 35, and
                            // ends as 3.5.
                            depth = (Math.round(total / list.size() * 10f) / 10f);
                        }

                    }
                }
                // 前视转换
                if (p.getType(). equals("KEY_LIVE_FORWARD") || p.getType(). equals("KEY_LIVELITE_FORWARD")) {
                    // Forward types are stretched by range/depth, e.g. 2.0 with range 30 and depth
                    // 20 becomes 3.0; fixed range uses the view binder's values for this channel
                    // name, otherwise the config's, where equal values pass but leave depth
                    // unchanged.
                    if (EventPoster.isFixedRange()) {
                        // 固定量程时，和长度量程时转换
                        float viewRange = ViewBinder.getInstance(). getRange(c. name);
                        float viewDepth = ViewBinder.getInstance(). getDepth(c. name);
                        if (viewRange > viewDepth) {
                            depth = depth * viewRange / viewDepth;
                        }
                    } else {
                        if (p.getRange() >= p.getDepth()) {
                            depth = depth * p.getRange() / p.getDepth();
                        }
                    }
                }
                // 加上安装深度
                depth = ((float) p.getInstallDepth() / 100 + depth);
                // Install depth is added first, so 50 adds 0.5; a total outside SonarUtils' limits
                // or under 1, including NaN, resets the channel depth to 0 and posts 8015 tagged
                // with the channel name.
                if (!SonarUtils.isWithinDepth(p, depth) || !(depth >=1f)){
                    c. depth = 0;
                    var msg = new MessageEvent(8015);
                    msg.setClientId((c. name));
                    EventBus.getDefault().post(msg);
                } else if (depth != oldDepth) {
                    c. depth = depth;
                    EventBus.getDefault().post(new MessageEvent(8014, depth, (c. name)));
                }
                break;
            }
            case 7: {
                MainActivity a = (MainActivity) target;
                var g = (GlobalConfigBean) arg;
                // 1048576 bytes (1 MiB) serves as the broadcaster's send buffer and the receiver's
                // receive buffer.
                Integer bufferSize = 1048576;
                // The UDP data socket (device data, master relays) is open in every mode.
                app.device.UdpRelayHandler.bindDataSocket();
                // If the mode matches none of the three values, only the data socket is bound.
                if (MultiTerminalMode. OFF.getValue().equals(g.getMultiTerminalMode())) {
                    // OFF stops every network role yet still starts the client monitor.
                    a.tcpServer.stopServer();
                    a.udpBroadcaster.stop();
                    a.udpReceiver.stopReceiver();
                    a.tcpClient.stop();
                    a.clientManager.startMonitor();
                } else if (MultiTerminalMode. MASTER.getValue().equals(g.getMultiTerminalMode())) {
                    a.udpReceiver.stopReceiver();
                    a.tcpClient.stop();
                    a.clientManager.startMonitor();

                    // start the UDP broadcaster
                    UdpBroadcaster broadcaster = a.udpBroadcaster;
                    // running is set only after bind and scheduling both succeed, so a failed
                    // start leaves it false and a later call tries again.
                    if (broadcaster.running) {
                        Log.e("n", "广播器已在运行");
                    } else {
                        try {
                            broadcaster.group = new NioEventLoopGroup(1);
                            Bootstrap bootstrap = new Bootstrap();
                            bootstrap.group((NioEventLoopGroup) broadcaster.group)
                                    .channel(NioDatagramChannel.class)
                                    .option(ChannelOption.SO_REUSEADDR, Boolean.TRUE)
                                    .option(ChannelOption.SO_BROADCAST, Boolean.TRUE)
                                    .option(ChannelOption.SO_SNDBUF, bufferSize)
                                    .handler(new DatagramInitializer());
                            // bind(0) takes an ephemeral local port; sync() blocks this thread
                            // until the bind finishes.
                            broadcaster.channel = bootstrap.bind(0).sync().channel();
                            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(1));
                            broadcaster.scheduler = service;
                            // A DelayedTask of kind 5 runs on the broadcaster at once and then
                            // 2000 ms after each run ends, so a slow run pushes back the next one.
                            service.scheduleWithFixedDelay(new DelayedTask(broadcaster, 5), 0L, 2000L, TimeUnit.MILLISECONDS);
                            broadcaster.running = true;
                        } catch (Exception e) {
                            Log.e("n", "启动UDP广播失败: " + e.getMessage());
                            // After stop() the wrapped exception propagates, so the TCP server
                            // below is not started.
                            broadcaster.stop();
                            throw new RuntimeException("启动UDP广播失败", e);
                        }
                    }

                    // start the TCP server
                    TcpServerManager server = a.tcpServer;
                    if (server.running) {
                        Log.e("k", "TCP服务器已在运行");
                    } else {
                        try {
                            // The channel group is created once and reused across restarts.
                            if (server.clients == null) {
                                server.clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
                            }
                            server.bossGroup = new NioEventLoopGroup(1);
                            // One boss thread accepts connections; worker threads match the
                            // available processor count.
                            server.workerGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());
                            ServerBootstrap bootstrap = new ServerBootstrap();
                            bootstrap.group(server.bossGroup, server.workerGroup)
                                    .channel(NioServerSocketChannel.class)
                                    .option(ChannelOption.SO_BACKLOG, 128)
                                    .option(ChannelOption.SO_REUSEADDR, Boolean.TRUE)
                                    .childOption(ChannelOption.SO_KEEPALIVE, Boolean.TRUE)
                                    .childOption(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                                    .childHandler(new PipelineInitializer(server));
                            // Fixed port 10261; running is set and the heartbeat started only
                            // after the bind succeeds.
                            server.channel = bootstrap.bind(10261).sync().channel();
                            server.running = true;
                            server.startHeartbeat();
                            // The close listener is attached after running is true.
                            server.channel.closeFuture().addListener(new CloseListener(server, 0));
                        } catch (InterruptedException e) {
                            // Interruption restores the interrupt flag and cleans up but, unlike
                            // other failures, is not rethrown.
                            Thread.currentThread().interrupt();
                            Log.e("k", "启动TCP服务器被中断: " + e.getMessage());
                            server.cleanup();
                        } catch (Exception e) {
                            Log.e("k", "启动TCP服务器失败: " + e.getMessage());
                            server.cleanup();
                            throw new RuntimeException("启动TCP服务器失败", e);
                        }
                    }
                } else if (MultiTerminalMode. SLAVE.getValue().equals(g.getMultiTerminalMode())) {
                    a.tcpServer.stopServer();

                    // stop the client manager
                    ClientManager manager = a.clientManager;
                    // Monitor shutdown runs while holding the manager's lock; a manager that is
                    // not running is only logged.
                    synchronized (manager) {
                        if (!manager.monitorRunning) {
                            Log.e("s", "管理器未运行");
                        } else {
                            manager.monitorRunning = false;
                            Thread monitor = manager.monitorThread;
                            if (monitor != null) {
                                monitor.interrupt();
                                manager.monitorThread = null;
                            }
                            // Unchecked cast of values(); each client is stopped before its map is
                            // cleared.
                            for (TcpClient client : (Collection<TcpClient>) manager.connectedClients.values()) {
                                client.stop();
                            }
                            manager.connectedClients.clear();
                            for (TcpClient client : (Collection<TcpClient>) manager.pendingClients.values()) {
                                client.stop();
                            }
                            manager.pendingClients.clear();
                            manager.clientStates.clear();
                        }
                    }

                    a.udpBroadcaster.stop();

                    // start the UDP receiver
                    UdpReceiver receiver = a.udpReceiver;
                    if (receiver.running) {
                        Log.e("n", "接收器已在运行");
                    } else {
                        try {
                            // The receiver gets two event-loop threads and binds the fixed port
                            // 9089.
                            receiver.group = new NioEventLoopGroup(2);
                            Bootstrap bootstrap = new Bootstrap();
                            bootstrap.group(receiver.group)
                                    .channel(NioDatagramChannel.class)
                                    .option(ChannelOption.SO_REUSEADDR, Boolean.TRUE)
                                    .option(ChannelOption.SO_BROADCAST, Boolean.TRUE)
                                    .option(ChannelOption.SO_RCVBUF, bufferSize)
                                    .handler(new DiscoveryInitializer());
                            receiver.channel = bootstrap.bind(9089).sync().channel();
                            receiver.running = true;
                            receiver.channel.closeFuture().addListener(new CloseListener(receiver, 1));
                        } catch (Exception e) {
                            Log.e("n", "启动UDP广播接收器失败: " + e.getMessage());
                            receiver.cleanup();
                            throw new RuntimeException("启动UDP广播接收器失败", e);
                        }
                    }

                    // prepare the TCP client
                    app.connection.TcpClient client = a.tcpClient;
                    if (client.running) {
                        Log.e("g", "TCP客户端已在运行");
                    } else {
                        try {
                            // running is set before building and reset with releaseResources() if
                            // building throws; this only prepares the bootstrap and opens no
                            // connection.
                            client.running = true;
                            client.stopping = false;
                            client.eventLoopGroup = new NioEventLoopGroup();
                            client.bootstrap = new Bootstrap();
                            // Connections made through this bootstrap use keep-alive, disable
                            // Nagle delay and time out after 1000 ms.
                            client.bootstrap.group(client.eventLoopGroup)
                                    .channel(NioSocketChannel.class)
                                    .option(ChannelOption.SO_KEEPALIVE, Boolean.TRUE)
                                    .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000)
                                    .handler(new ClientInitializer());
                        } catch (Exception e) {
                            Log.e("g", "启动TCP客户端失败: " + e.getMessage());
                            client.running = false;
                            client.releaseResources();
                            throw new RuntimeException("启动TCP客户端失败", e);
                        }
                    }
                }
                break;
            }
            case 8: {
                var self = (MapManagerActivity) target;
                var path = (String) arg;
                Toast. makeText(self, "文件已存在: " + path, Toast. LENGTH_SHORT).show();
                break;
            }
            case 9: {
                var self = (MapManagerActivity) target;
                var ex = (Exception) arg;
                // Only the exception's message is shown; a null message displays as "null".
                Toast. makeText(self, "导入失败: " + ex.getMessage(), Toast. LENGTH_SHORT).show();
                break;
            }
            case 10: {
                var ticket = (MarkerEntry) target;
                var body = (Runnable) arg;
                try {
                    // The release in finally runs whether body completes or throws, and an
                    // exception from body still propagates after it.
                    body.run();
                } finally {
                    ticket.release();
                }
                break;
            }
            default: {
                var self = (SonarReader) target;
                var key = (AioSonarMode) arg;
                // The list for key is emptied in place, so anything holding the same list sees it
                // cleared; a missing entry leaves nothing to do.
                List<?> list = (List<?>) self.resultMap.get(key);
                if (list != null) list.clear();
            }
        }
    }
}
