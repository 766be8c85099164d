/*
 * Drives DeviceListFragment the way a user would. Tapping the first view type of the first group
 * opens an OptionDialogFragment tagged "dialog", and its title names the step required first. In
 * simulator mode, a view without its recording asks for a download. With a Live device stub run as
 * a separate java process, an outdated firmware leads to the firmware screen, and confirming
 * starts FirmwareActivity. Both tests rewrite the global config held by MultiTypeHolder.
 */
package app.sonar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.FirmwareActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.combo.DeviceListFragment;
import app.device.ClientManager;
import app.device.TcpClient;
import app.map.view.OptionDialogFragment;
import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
public class SonarTypeHandlerTest {

    /**
     * The helper turns the simulator on and multi-terminal mode off, writes the config back, and
     * attaches the fragment. It then polls up to 100 times at 20 ms (about 2 s) for the adapter to
     * fill, idling the main looper so posted results arrive. It returns after the limit even if
     * the list is still empty.
     */
    private DeviceListFragment simulatorList(FragmentActivity activity) throws InterruptedException {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(true);
        config.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        DeviceListFragment fragment = new DeviceListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && fragment.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** Taps the first view type of the first group (the Beam views), as a user would. */
    private static void tapFirstType(DeviceListFragment fragment) {
        RecyclerView groups = fragment.recyclerView;
        // Measuring and laying out by hand at 1080 by 1920 makes the RecyclerView bind its rows,
        // so getChildAt(0) has a view to search.
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        RecyclerView types = groups.getChildAt(0).findViewById(R.id.recyclerView);
        // The nested list of view types inside the first group row needs its own pass before its
        // first item exists.
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1920);
        types.getChildAt(0).findViewById(R.id.left_icon).performClick();
        // Idling runs the work posted by the click, such as committing the dialog, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSimulatorViewWithoutItsRecordingAsksToDownloadIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceListFragment fragment = simulatorList(activity);
        tapFirstType(fragment);
        OptionDialogFragment dialog = (OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The simulator config has no recording for this view, so the dialog offers the simulation
        // data.
        assertEquals("Simulation data", dialog.titleView.getText().toString());
    }

    /** A Live device whose firmware (2023-01-10) is not the bundled one (20240517) is offered the update first. */
    @Test
    public void aDeviceWithOutdatedFirmwareIsOfferedTheFirmwareScreen() throws Exception {
        System.setProperty("sonar.device.hosts", "127.0.0.5");
        // The stub runs as a single-file Java source through the current JDK's java launcher.
        // redirectErrorStream merges stderr into the one stream read below.
        Process device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/device/SonarDevice.java",
                "host=127.0.0.5", "family=LIVE", "date=2023-01-10").redirectErrorStream(true).start();
        try {
            // readLine blocks until the stub prints its first line, so nothing connects before it
            // reports READY.
            assertEquals("READY", new BufferedReader(new InputStreamReader(device.getInputStream())).readLine().split(" ")[0]);
            GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
            config.setSimulator(false);
            config.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
            MultiTypeHolder.getInstance().setGlobalConfig(config);
            ClientManager.getInstance().startMonitor();
            TcpClient client = null;
            // Polls up to 100 times at 100 ms (about 10 s) until a client for host:10260 exists
            // and its deviceInfo reports a hardware mode.
            for (int i = 0; i < 100 && (client == null || client.deviceInfo.getHardwareMode() == null); i++) {
                Thread.sleep(100);
                client = ClientManager.getInstance().getClient("127.0.0.5:10260");
            }
            // The stub's date=2023-01-10 comes back as the version string "20230110".
            assertEquals("20230110", client.deviceInfo.getFirmwareVersion());
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            DeviceListFragment fragment = new DeviceListFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            tapFirstType(fragment);

            OptionDialogFragment dialog = (OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals("Firmware update", dialog.titleView.getText().toString());
            // Confirming the update dialog is what starts the next activity, checked below.
            dialog.confirmButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(FirmwareActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails: clearing the flag stops the monitor loop, and the
            // stub process is killed.
            ClientManager.getInstance().monitorRunning = false;
            device.destroy();
        }
    }
}
