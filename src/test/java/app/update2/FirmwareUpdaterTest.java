package app.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.device.ClientManager;
import app.device.TcpClient;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Live-family firmware flash against the device stand-in, and a step left unacknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// The flash runs first: the other test moves the clock 31 s on, past the links' heartbeat checks.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirmwareUpdaterTest {

    public static class Events {
        final List<MessageEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }

        boolean has(int code, Object value) {
            for (MessageEvent e : received) {
                if (e.getCode() == code && value.equals(e.getObject())) {
                    return true;
                }
            }
            return false;
        }
    }

    static Process device;
    static Process stallingDevice;

    static Process startDevice(String... settings) throws Exception {
        String[] cmd = new String[settings.length + 2];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "stubs/device/SonarDevice.java";
        System.arraycopy(settings, 0, cmd, 2, settings.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        assertEquals("READY", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine().split(" ")[0]);
        return p;
    }

    @BeforeClass
    public static void startDevices() throws Exception {
        System.setProperty("sonar.device.hosts", "127.0.0.3,127.0.0.4");
        System.setProperty("sonar.ping", new File("stubs/bin/ping").getAbsolutePath());
        device = startDevice("host=127.0.0.3", "family=LIVE");
        // Acknowledges the two erase steps only.
        stallingDevice = startDevice("host=127.0.0.4", "family=LIVE", "flashAcks=2");
    }

    @AfterClass
    public static void stopDevices() {
        device.destroy();
        stallingDevice.destroy();
    }

    static TcpClient linkedDevice(String endpoint) throws InterruptedException {
        App.appContext = RuntimeEnvironment.getApplication();
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode("OFF");
        config.setSimulator(false);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        ClientManager.getInstance().startMonitor();
        for (int i = 0; i < 100; i++) {
            TcpClient client = ClientManager.getInstance().getClient(endpoint);
            if (client != null && client.deviceInfo.getHardwareMode() != null) {
                return client;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void liveImageIsFlashedWithProgressTo100() throws Exception {
        TcpClient client = linkedDevice("127.0.0.3:10260");
        assertNotNull(client);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            new FirmwareUpdater(client).sendNextStep();
            for (int i = 0; i < 50 && !events.has(8004, Boolean.TRUE); i++) {
                Thread.sleep(100);
            }
            assertTrue(events.has(8001, 100));
            assertTrue(events.has(8004, Boolean.TRUE));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void unacknowledgedStepFailsAfter30Seconds() throws Exception {
        TcpClient client = linkedDevice("127.0.0.4:10260");
        assertNotNull(client);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            FirmwareUpdater updater = new FirmwareUpdater(client);
            updater.sendNextStep();
            for (int i = 0; i < 30 && updater.step != FlashStep.PROGRAM_DATA; i++) {
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertTrue(events.received.isEmpty() || !events.has(8004, Boolean.FALSE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(events.has(8004, Boolean.FALSE));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
