package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.sonar.view.ui.MainActivity;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tasks.DispatchTask;

/**
 * SLAVE mode on loopback: a plain master stand-in (beacon to UDP 9089, TCP server on 10261 with
 * length-prefixed JSON) drives discovery, the link, the applied state and the silence timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlaveTerminalTest {

    /**
     * Subscriber registered on the default EventBus. The LinkedBlockingQueue lets a posting thread
     * add while the test thread polls.
     */
    public static class Events {
        final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.getCode());
        }
    }

    static ServerSocket master;
    static Socket link;
    static Events events;
    static boolean started;

    /**
     * The master socket is bound before the slave starts, so its first connect finds a listener.
     * setReuseAddress lets the port be rebound while an earlier socket on it is still closing.
     * accept gives up after 5 s with a SocketTimeoutException.
     */
    @BeforeClass
    public static void openMaster() throws Exception {
        // OFF mode at the end starts the device monitor: it looks for devices on loopback only.
        System.setProperty("sonar.device.hosts", "127.0.0.1,127.0.0.2");
        System.setProperty("sonar.ping", new java.io.File("stubs/bin/ping").getAbsolutePath());
        master = new ServerSocket();
        master.setReuseAddress(true);
        master.bind(new InetSocketAddress("127.0.0.1", 10261));
        master.setSoTimeout(5000);
    }

    @AfterClass
    public static void stopSlave() throws Exception {
        MasterTerminalTest.stopMultiTerminal();
        master.close();
        if (link != null) {
            link.close();
        }
    }

    /**
     * Registers the event collector before DispatchTask runs, so codes posted while the slave
     * starts are captured too.
     */
    static void startSlave() {
        if (started) {
            return;
        }
        started = true;
        App.appContext = RuntimeEnvironment.getApplication();
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        events = new Events();
        EventBus.getDefault().register(events);
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode("SLAVE");
        config.setSimulator(false);
        // Freshwater is set here, so a later switch to saltwater can only come from the master's
        // isSeaWater value.
        config.setWatertype("KEY_WATERTYPE_VALUE_FRESHWATER");
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        new DispatchTask(7, Robolectric.buildActivity(MainActivity.class).get(), config).run();
    }

    static void beacon(String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 9089));
        }
    }

    /**
     * writeInt writes the length big-endian: a 20-byte body is preceded by the bytes 00 00 00 14.
     */
    static void send(Socket socket, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** Announces the stand-in and accepts the slave's link (a fresh one for every caller). */
    static Socket acceptSlave() throws Exception {
        // Closing the previous link first forces the slave to open a new connection, which the
        // accept below waits for.
        if (link != null) {
            link.close();
        }
        beacon("{\"masterIP\":\"127.0.0.1\",\"serverPort\":10261,\"clientsCount\":0,\"maxClients\":2,\"version\":\"2.0\"}");
        link = master.accept();
        return link;
    }

    /**
     * Takes codes from the queue until one equals code or the deadline passes. Codes that don't
     * match are consumed and dropped. For seconds = 2, the deadline is now plus 2000 ms, and each
     * poll waits only for the time left.
     */
    static boolean awaitCode(int code, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        Integer next;
        while ((next = events.codes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (next == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void slaveFindsTheMasterAndAppliesItsState() throws Exception {
        startSlave();
        CopyOnWriteArrayList<MsgContentBean> received = new CopyOnWriteArrayList<>();
        MessageListener listener = received::add;
        ((CopyOnWriteArrayList<MessageListener>) AdapterHandler.getInstance().target).add(listener);
        try {
            Socket socket = acceptSlave();
            send(socket, "{\"type\":\"EMPTYVIEW\",\"isHeartBeat\":false,\"timestamp\":1,"
                    + "\"globalParameters\":{\"isSeaWater\":true,\"isMetric\":true,\"boatSpeed\":0,\"imageResolution\":0}}");
            // Waits up to 40 × 50 ms = 2 s for the frame to be applied.
            for (int i = 0; i < 40 && received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0).getGlobalParameters().isSeaWater());
            // isSeaWater true in the frame turns the stored water type from freshwater to
            // saltwater.
            assertEquals("KEY_WATERTYPE_VALUE_SALTWATER", MultiTypeHolder.getInstance().getGlobalConfig().getWatertype());
        } finally {
            ((CopyOnWriteArrayList<MessageListener>) AdapterHandler.getInstance().target).remove(listener);
        }
    }

    @Test
    public void silentMasterIsDroppedAfterSixSeconds() throws Exception {
        startSlave();
        Socket socket = acceptSlave();
        send(socket, "{\"type\":\"EMPTYVIEW\",\"isHeartBeat\":true}");
        long start = System.currentTimeMillis();
        // The heartbeat re-arms the 6 s timer; with no further heartbeat the slave closes the
        // link and posts 2006.
        socket.setSoTimeout(9000);
        // read blocks until the slave closes the link, and then returns -1. The 9 s socket timeout
        // is longer than the slave's 6 s timer.
        assertEquals(-1, socket.getInputStream().read());
        // 5500 ms rather than 6000 leaves slack for the time between sending the heartbeat and
        // reading start.
        assertTrue(System.currentTimeMillis() - start >= 5500);
        assertTrue("no 2006", awaitCode(2006, 2));
    }

    @Test
    public void wrongVersionIsReported() throws Exception {
        startSlave();
        // Clears codes left by earlier tests, so only this beacon's outcome can match.
        events.codes.clear();
        // Version "1.0" differs from the "2.0" that acceptSlave's beacon carries.
        beacon("{\"masterIP\":\"127.0.0.1\",\"serverPort\":10261,\"clientsCount\":0,\"maxClients\":2,\"version\":\"1.0\"}");
        assertTrue("no 1009", awaitCode(1009, 3));
    }
}
