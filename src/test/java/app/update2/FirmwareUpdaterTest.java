/*
 * Drives firmware flashes through the firmware screen against four device processes on loopback
 * hosts and checks the results through events on the default EventBus. Class setup starts the
 * processes and sets the system properties. Each test links all four hosts through ClientManager,
 * taps a row's update button and gets the FirmwareUpdater behind it from the last registered
 * listener. The flash tests wait for a code-8004 event carrying TRUE plus a code-8001 event
 * carrying 100, while the stall test moves the main looper's clock forward to find when a stalled
 * step fails.
 */
package app.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.device.ClientEventDispatcher;
import app.device.ClientManager;
import app.device.ClientStateListener;
import app.device.DeviceLinkTest;
import app.device.TcpClient;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.FirmwareActivity;

import java.io.File;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Firmware updates started from the firmware screen's update button against the device stand-in:
 * a Live and a Beam unit flashed to 100 %, and units that stop acknowledging.
 */
@RunWith(RobolectricTestRunner.class)
// The flashes run first: the other test moves the clock 31 s on, past the links' heartbeat checks.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirmwareUpdaterTest {

    /**
     * Collects every MessageEvent the default bus delivers while registered. The list is
     * copy-on-write because has() iterates it on the test thread while events can be added from
     * the posting thread; each iteration sees a snapshot, so nothing throws
     * ConcurrentModificationException.
     */
    public static class Events {
        final List<MessageEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }

        /**
         * Compares the code and then value.equals(event object), so value must not be null and
         * boxing matters: has(8001, 100) compares against Integer 100 and misses an event carrying
         * 100L or 100f.
         */
        boolean has(int code, Object value) {
            for (MessageEvent e : received) {
                if (e.getCode() == code && value.equals(e.getObject())) {
                    return true;
                }
            }
            return false;
        }
    }

    static final String[] HOSTS = {"127.0.0.3", "127.0.0.4", "127.0.0.5", "127.0.0.6"};
    static Process[] devices;

    @BeforeClass
    public static void startDevices() throws Exception {
        System.setProperty("sonar.device.hosts", String.join(",", HOSTS));
        System.setProperty("sonar.ping", new File("stubs/bin/ping").getAbsolutePath());
        // Older than the bundled images, so each row offers the update. The second of each family
        // acknowledges two steps only (Live: the two erases; Beam: wake and erase).
        devices = new Process[] {
                DeviceLinkTest.startDevice("host=" + HOSTS[0], "family=LIVE", "date=2023-01-10"),
                DeviceLinkTest.startDevice("host=" + HOSTS[1], "family=LIVE", "date=2023-01-10", "flashAcks=2"),
                DeviceLinkTest.startDevice("host=" + HOSTS[2], "family=BEAM", "rev=2", "date=2023-01-10"),
                DeviceLinkTest.startDevice("host=" + HOSTS[3], "family=BEAM", "rev=2", "date=2023-01-10", "flashAcks=2")};
    }

    @AfterClass
    public static void stopDevices() {
        // Clears the flag of the monitor started by linkDevices before the device processes are
        // destroyed.
        ClientManager.getInstance().monitorRunning = false;
        for (Process device : devices) {
            device.destroy();
        }
    }

    /**
     * Turns simulation off in the stored global config, starts the ClientManager monitor, then
     * polls each host every 100 ms, up to 100 times (about 10 s), until its client exists and
     * reports a hardware mode.
     */
    static void linkDevices() throws InterruptedException {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(false);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        ClientManager.getInstance().startMonitor();
        for (String host : HOSTS) {
            TcpClient client = null;
            for (int i = 0; i < 100 && (client == null || client.deviceInfo.getHardwareMode() == null); i++) {
                Thread.sleep(100);
                client = ClientManager.getInstance().getClient(host + ":10260");
            }
            assertNotNull(host, client);
        }
    }

    /** Opens the firmware screen and taps the update button in the row of the device at host. */
    static FirmwareUpdater tapUpdate(String host) {
        FirmwareActivity activity = Robolectric.buildActivity(FirmwareActivity.class).setup().get();
        RecyclerView rows = activity.recyclerView;
        // Measuring and laying the list out at 1080 by 4000 px binds the rows, so child i of the
        // RecyclerView is row i of firmwareList; without a layout getChildAt returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < activity.firmwareList.size(); i++) {
            if ((host + ":10260").equals(activity.firmwareList.get(i).getClientId())) {
                View update = rows.getChildAt(i).findViewById(R.id.btn_update);
                assertEquals(View.VISIBLE, update.getVisibility());
                update.performClick();
            }
        }
        // Relies on the tap having appended the updater's ClientEventDispatcher as the last
        // ClientManager listener; its owner is the FirmwareUpdater returned.
        List<ClientStateListener> listeners = ClientManager.getInstance().listeners;
        return (FirmwareUpdater) ((ClientEventDispatcher) listeners.get(listeners.size() - 1)).owner;
    }

    static void flashTo100(String host) throws Exception {
        linkDevices();
        Events events = new Events();
        // Registered before the tap so no event of the flash is missed, and unregistered in
        // finally so a failed assertion does not leave it on the shared default bus.
        EventBus.getDefault().register(events);
        try {
            tapUpdate(host);
            // Waits up to 50 times 100 ms, about 5 s, for the code-8004 event carrying TRUE; both
            // assertions run even if the wait ran out.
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
    public void beamImageIsFlashedWithProgressTo100() throws Exception {
        flashTo100(HOSTS[2]);
    }

    @Test
    public void liveImageIsFlashedWithProgressTo100() throws Exception {
        flashTo100(HOSTS[0]);
    }

    @Test
    public void unacknowledgedStepsFailAfter30Seconds() throws Exception {
        linkDevices();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            FirmwareUpdater live = tapUpdate(HOSTS[1]);
            FirmwareUpdater beam = tapUpdate(HOSTS[3]);
            // Waits up to about 3 s until both units sit on the step after their two acknowledged
            // ones: the Live unit on PROGRAM_DATA, the Beam unit on WRITE_BIN.
            for (int i = 0; i < 30 && (live.step != FlashStep.PROGRAM_DATA || beam.binState != BinState.WRITE_BIN); i++) {
                Thread.sleep(100);
            }
            // Advancing the main looper 29 s and then 2 s more brackets the timeout: no code-8004
            // event carrying FALSE at 29 s, one by 31 s, after which neither updater's listener is
            // still registered with ClientManager.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertFalse(events.has(8004, Boolean.FALSE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(events.has(8004, Boolean.FALSE));
            assertFalse(ClientManager.getInstance().listeners.contains(live.listener));
            assertFalse(ClientManager.getInstance().listeners.contains(beam.listener));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
