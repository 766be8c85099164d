/*
 * Shows DeviceListFragment under a given multi-terminal mode with the simulator off. In OFF mode
 * with no device found, the empty layout replaces the list and the title reads "No device". In
 * SLAVE mode the title reads "Not linked". A MessageEvent with code 1009 swaps the message for a
 * version notice, and after five seconds of looper time the earlier message returns.
 */
package app.combo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListFragmentTest {

    /**
     * Runs before each test: sets the device hosts property and App.appContext, then opens the
     * database, all before any fragment is built.
     */
    @Before
    public void database() {
        System.setProperty("sonar.device.hosts", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        App.appContext = app;
        DbCore.init(app);
    }

    /**
     * The changed config is written back through setGlobalConfig before the activity and fragment
     * are created. The final idle runs whatever the fragment posted while starting.
     */
    private DeviceListFragment show(String mode) {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(false);
        config.setMultiTerminalMode(mode);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceListFragment fragment = new DeviceListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void withoutDevicesTheListAsksForASonar() {
        DeviceListFragment fragment = show(MultiTerminalMode.OFF.getValue());
        assertEquals(View.VISIBLE, fragment.emptyLayout.getVisibility());
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        assertEquals("No device", fragment.titleText.getText().toString());
    }

    @Test
    public void aSlaveShowsTheMastersStatusForFiveSeconds() {
        DeviceListFragment fragment = show(MultiTerminalMode.SLAVE.getValue());
        assertEquals("Not linked", fragment.titleText.getText().toString());
        // Keeps the not-linked message, so the check after the timeout compares against it.
        String notLinked = fragment.messageText.getText().toString();

        EventBus.getDefault().post(new MessageEvent(1009));
        // Idling the main looper runs anything the event handler posted to the main thread before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The master terminal runs another version", fragment.messageText.getText().toString());

        // idleFor advances the looper clock by five seconds and runs the delayed work that
        // restores the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(notLinked, fragment.messageText.getText().toString());
    }
}
