package tasks;

import app.connection.TcpServerManager;
import app.connection.UdpBroadcaster;
import app.device.ClientManager;
import app.device.PingMonitor;
import app.device.TcpClient;
import app.sonar.binding.EventPoster;
import app.update2.FirmwareUpdater;

import com.caltelio.common.model.TcpServerBean;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.SharedPreferences;

import functions.Callback;

/**
 * One Runnable for several posted or scheduled jobs; the kind picks the job run on the target.
 */
public final class DelayedTask implements Runnable {
    public final Object target;

    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * The "TcpClientMonitor" loop: about once a second, opens one device link per valid device IP
     * (PingMonitor; reading it starts the pinging) and drops links whose IP left the list or that
     * stopped. Ends when monitorRunning is cleared or the thread is interrupted.
     */
    private static void runDeviceMonitor(ClientManager manager) {
        while (manager.monitorRunning) {
            List<String> ips = PingMonitor.validIps.get();
            for (String ip : ips) {
                String endpoint = EventPoster.buildEndpoint(ip, ":10260");
                if (!manager.pendingClients.containsKey(endpoint) && !manager.connectedClients.containsKey(endpoint)) {
                    TcpClient client = new TcpClient(ip, manager.dispatcher);
                    manager.pendingClients.put(client.endpoint, client);
                    client.start();
                }
            }
            for (Map<String, TcpClient> clients : Arrays.asList(manager.pendingClients, manager.connectedClients)) {
                for (TcpClient client : clients.values()) {
                    if (!ips.contains(client.host) || !client.running) {
                        client.stop();
                        clients.remove(client.endpoint, client);
                    }
                }
            }
            manager.clientStates.keySet().retainAll(union(manager.pendingClients.keySet(), manager.connectedClients.keySet()));
            for (TcpClient client : manager.pendingClients.values()) {
                manager.clientStates.put(client.endpoint, false);
            }
            for (TcpClient client : manager.connectedClients.values()) {
                manager.clientStates.put(client.endpoint, client.isConnected());
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> all = new HashSet<>(a);
        all.addAll(b);
        return all;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: // next frame of a replayed recording (GpsLocationManager.scheduleReplay)
            case 2: // next step of the GPS track recorder (LocationHolder.record)
                ((Runnable) this.target).run();
                return;
            case 3:
                runDeviceMonitor((ClientManager) this.target);
                return;
            case 4:
                ((TcpServerManager) this.target).sendHeartbeat();
                return;
            case 5: {
                // Master beacon: the server description to every slave listening on UDP 9089.
                // -Dsonar.beacon.host names another destination (tests: 127.0.0.1).
                Channel channel = (Channel) ((UdpBroadcaster) this.target).channel;
                if (channel != null && channel.isActive()) {
                    String host = System.getProperty("sonar.beacon.host", "255.255.255.255");
                    channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(TcpServerBean.getBeanStr(), CharsetUtil.UTF_8),
                            new InetSocketAddress(host, 9089)));
                }
                return;
            }
            case 12:
                ((FirmwareUpdater) this.target).onTimeout();
                return;
            case 9:
                ((Callback) this.target).call();
                return;
            case 16:
                // Simulation data copied: remember it so the copy runs once.
                ((SharedPreferences) this.target).edit().putBoolean("isFinishCopySimData", true).apply();
                return;
            default:
                return;
        }
    }
}
