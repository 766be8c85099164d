/*
 * Starts two device processes on loopback addresses and points the app's device host list and ping
 * program at them. It then runs ClientManager's monitor and records its connect and disconnect
 * callbacks. One listener, added once per JVM through the listening flag, appends clients to two
 * shared thread-safe lists, and await polls those lists by endpoint. The first test checks that
 * the responsive device's registration info is decoded and that the client can be looked up. The
 * second checks that the device that stops answering is dropped after missed heartbeats.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.RegisterBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device discovery and the device control link, against two sonar device stand-ins
 * (stubs/device/SonarDevice.java) on 127.0.0.1 and 127.0.0.2, found through the ping stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLinkTest {

    /**
     * Process handles kept so that stopDevices can destroy both after every test has run.
     */
    static Process liveDevice;
    static Process silentDevice;
    /**
     * Both tests call startMonitor, and without this flag each call would add another listener to
     * the shared manager.
     */
    static boolean listening;
    /**
     * Written from the manager's callback threads and iterated by the test thread in await;
     * CopyOnWriteArrayList lets that iteration run while adds happen.
     */
    static final List<TcpClient> connected = new CopyOnWriteArrayList<>();
    static final List<TcpClient> disconnected = new CopyOnWriteArrayList<>();

    /**
     * Runs the device program on the JVM that runs the tests, passing each key=value setting as an
     * argument, and blocks on the first output line, which must start with READY. If the process
     * exits first, readLine returns null and split throws, which fails the setup.
     */
    public static Process startDevice(String... settings) throws Exception {
        String[] cmd = new String[settings.length + 2];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "stubs/device/SonarDevice.java";
        System.arraycopy(settings, 0, cmd, 2, settings.length);
        // Because stderr is merged into stdout, an error printed before READY becomes the line
        // read and fails the check.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertEquals("READY", ready.split(" ")[0]);
        return p;
    }

    @BeforeClass
    public static void startDevices() throws Exception {
        // The settings that point the fixed device addresses and the ping program at loopback.
        System.setProperty("sonar.device.hosts", "127.0.0.1,127.0.0.2");
        System.setProperty("sonar.ping", new File("stubs/bin/ping").getAbsolutePath());
        // The live device gets the identity settings that the registration assertions in the first
        // test are derived from.
        liveDevice = startDevice("host=127.0.0.1", "family=LIVE", "date=2024-05-17", "model=3", "year=0x26",
                "month=0x11", "batch=0x07", "random=0xab", "hw=2", "rev=5");
        // Answers the first info request only, then stays silent.
        silentDevice = startDevice("host=127.0.0.2", "answers=1");
    }

    @AfterClass
    public static void stopDevices() {
        // Clears the shared manager's monitorRunning flag before both device processes are killed.
        ClientManager.getInstance().monitorRunning = false;
        liveDevice.destroy();
        silentDevice.destroy();
    }

    /**
     * Sets the application context, opens the database only when no session exists yet, and turns
     * multi-terminal mode and the simulator off. It then starts the monitor. Repeat calls reuse
     * the existing session and listener.
     */
    static void startMonitor() {
        App.appContext = RuntimeEnvironment.getApplication();
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode("OFF");
        config.setSimulator(false);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        ClientManager manager = ClientManager.getInstance();
        if (!listening) {
            listening = true;
            manager.listeners.add(new ClientStateListener() {
                public void onConnected(TcpClient client) {
                    connected.add(client);
                }

                public void onDisconnected(TcpClient client) {
                    disconnected.add(client);
                }

                public void onHeartbeat(TcpClient client) {
                }
            });
        }
        manager.startMonitor();
    }

    /**
     * Checks the list every 100 ms until a client with a matching endpoint appears, returning null
     * at the deadline; 10 seconds gives about 100 checks. Events are never removed from the list,
     * so a client recorded by an earlier test also matches.
     */
    static TcpClient await(List<TcpClient> events, String endpoint, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            for (TcpClient client : events) {
                if (client.endpoint.equals(endpoint)) {
                    return client;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void deviceFoundByPingIsLinkedAndRegistered() throws Exception {
        startMonitor();
        TcpClient client = await(connected, "127.0.0.1:10260", 10);
        assertNotNull("no registration from the device", client);
        RegisterBean info = client.deviceInfo;
        assertEquals("KEY_MODE_LIVE", info.getHardwareMode());
        assertEquals("20240517", info.getFirmwareVersion());
        // model 3 -> "24", year 0x26 -> "P", month 0x11 -> "N", batch, random, hw, (serial suffix)
        assertEquals("24PN07ab2(5)", info.getSn());
        // The instance passed to onConnected must be the one the manager hands out for that
        // endpoint.
        assertEquals(client, ClientManager.getInstance().getClient("127.0.0.1:10260"));
    }

    @Test
    public void unansweredHeartbeatsCloseTheLink() throws Exception {
        startMonitor();
        // The silent device answers one info request, which is enough for it to be linked.
        assertNotNull(await(connected, "127.0.0.2:10260", 10));
        // Heartbeats go out every 5 s; the second unanswered tick closes the link.
        assertNotNull("link stayed open", await(disconnected, "127.0.0.2:10260", 14));
        // After the disconnect, the manager holds no entry for that endpoint.
        assertEquals(null, ClientManager.getInstance().connectedClients.get("127.0.0.2:10260"));
    }
}
