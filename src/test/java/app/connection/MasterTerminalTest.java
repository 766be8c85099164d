package app.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.device.ActivityRegistry;
import app.device.PacketConsumer;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.sonar.view.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tasks.DispatchTask;
import util.AccessibilityUtils;

/**
 * MASTER mode on loopback: beacon, TCP server for slaves (state, heartbeat, pushes, at most two
 * slaves) and the relay of device datagrams. Plain sockets stand in for the slave terminals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterTerminalTest {

    static DatagramSocket beaconListener;
    static boolean started;

    @BeforeClass
    public static void openBeaconListener() throws Exception {
        // The beacon goes to 127.0.0.1 instead of the broadcast address; the device monitor that
        // MASTER mode starts looks for devices on loopback only.
        System.setProperty("sonar.beacon.host", "127.0.0.1");
        System.setProperty("sonar.device.hosts", "127.0.0.1,127.0.0.2");
        System.setProperty("sonar.ping", new java.io.File("stubs/bin/ping").getAbsolutePath());
        beaconListener = new DatagramSocket(null);
        beaconListener.setReuseAddress(true);
        beaconListener.bind(new InetSocketAddress("127.0.0.1", 9089));
        beaconListener.setSoTimeout(4000);
    }

    @AfterClass
    public static void stopMaster() {
        stopMultiTerminal();
        beaconListener.close();
    }

    /** Multi-terminal back to OFF; the data socket the class bound goes too, so the next class's socket is the only one. */
    static void stopMultiTerminal() {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode("OFF");
        new DispatchTask(7, Robolectric.buildActivity(MainActivity.class).get(), config).run();
        ActivityBinding binding = ActivityBinding.instance;
        if (binding != null && binding.channel != null) {
            ((io.netty.channel.Channel) binding.channel).close().syncUninterruptibly();
            binding.group.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS);
            binding.channel = null;
        }
    }

    static void startMaster() {
        if (started) {
            return;
        }
        started = true;
        App.appContext = RuntimeEnvironment.getApplication();
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        AccessibilityUtils.localAddressOverride = "127.0.0.1";
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode("MASTER");
        config.setSimulator(false);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        // A fresh data socket: of several sockets on 15850 (other test classes) the newest receives.
        ActivityBinding binding = ActivityBinding.instance;
        if (binding != null && binding.channel != null) {
            ((io.netty.channel.Channel) binding.channel).close().syncUninterruptibly();
            binding.channel = null;
        }
        new DispatchTask(7, Robolectric.buildActivity(MainActivity.class).get(), config).run();
    }

    static void awaitNoSlaves() throws InterruptedException {
        for (int i = 0; i < 40 && !TcpServerManager.getInstance().getClientIps().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /** A slave stand-in: a TCP socket to the master's port 10261, from the given local address. */
    static Socket connectSlave(String localAddress) throws Exception {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(localAddress, 0));
        socket.connect(new InetSocketAddress("127.0.0.1", 10261), 2000);
        socket.setSoTimeout(4000);
        return socket;
    }

    /** Reads one frame: a 4-byte big-endian length, then that many bytes of UTF-8 JSON. */
    static JsonObject readFrame(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static JsonObject readStateFrame(Socket socket) throws Exception {
        JsonObject frame = readFrame(socket);
        while (frame.has("isHeartBeat") && frame.get("isHeartBeat").getAsBoolean()) {
            frame = readFrame(socket);
        }
        return frame;
    }

    @Test
    public void beaconAnnouncesTheServer() throws Exception {
        startMaster();
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        beaconListener.receive(packet);
        JsonObject beacon = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("127.0.0.1", beacon.get("masterIP").getAsString());
        assertEquals(10261, beacon.get("serverPort").getAsInt());
        assertEquals(2, beacon.get("maxClients").getAsInt());
        assertEquals("2.0", beacon.get("version").getAsString());
    }

    @Test
    public void slavesGetStateHeartbeatAndPushesAndAThirdIsRefused() throws Exception {
        startMaster();
        awaitNoSlaves();
        try (Socket first = connectSlave("127.0.0.1"); Socket second = connectSlave("127.0.0.1")) {
            // The full state on connect.
            assertTrue(readFrame(first).has("globalParameters"));
            assertTrue(readFrame(second).has("globalParameters"));
            // A heartbeat within the 2 s period.
            JsonObject frame = readFrame(first);
            while (!frame.has("isHeartBeat") || !frame.get("isHeartBeat").getAsBoolean()) {
                frame = readFrame(first);
            }
            // A push of the changed state reaches every slave.
            TcpServerManager.getInstance().broadcast();
            assertTrue(readStateFrame(first).has("globalParameters"));
            assertTrue(readStateFrame(second).has("globalParameters"));
            // The master is full: a third slave is closed at once.
            try (Socket third = connectSlave("127.0.0.1")) {
                int read;
                try {
                    read = third.getInputStream().read();
                } catch (java.net.SocketException reset) {
                    read = -1;
                }
                assertEquals(-1, read);
            }
        }
    }

    @Test
    public void deviceDatagramsReachConsumersAndAreRelayedToSlaves() throws Exception {
        startMaster();
        awaitNoSlaves();
        BlockingQueue<byte[]> consumed = new ArrayBlockingQueue<>(10);
        PacketConsumer consumer = consumed::add;
        // Fragments left registered by other test classes would see the packets first.
        ActivityRegistry.getInstance().listeners.clear();
        ActivityRegistry.getInstance().listeners.add(consumer);
        // The slave's own data socket on 127.0.0.2:15850 (the master's is bound on all addresses).
        try (DatagramSocket slaveData = new DatagramSocket(null); Socket slave = connectSlave("127.0.0.2")) {
            slaveData.setReuseAddress(true);
            slaveData.bind(new InetSocketAddress("127.0.0.2", 15850));
            slaveData.setSoTimeout(4000);
            readFrame(slave);
            byte[] datagram = {0x10, 0x00, 0x00, 0x02, 1, 2, 3, 4};
            try (DatagramSocket device = new DatagramSocket()) {
                device.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName("127.0.0.1"), 15850));
            }
            assertArrayEquals(datagram, consumed.poll(4, TimeUnit.SECONDS));
            DatagramPacket relayed = new DatagramPacket(new byte[2048], 2048);
            slaveData.receive(relayed);
            byte[] relayedBytes = new byte[relayed.getLength()];
            System.arraycopy(relayed.getData(), 0, relayedBytes, 0, relayedBytes.length);
            assertArrayEquals(datagram, relayedBytes);
        } finally {
            ActivityRegistry.getInstance().listeners.remove(consumer);
        }
    }
}
