/*
 * Checks that DispatchTask kind 7 starts the services of the chosen multi-terminal mode and stops
 * the rest. switchTo stores the mode in the global config, runs the task synchronously, and
 * encodes five running flags as a string. Properties, the app context, the database and a
 * local-address override are set before MainActivity is built. The closing hook shuts the data
 * socket so that later test classes can bind port 15850.
 */
package tasks;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.sonar.view.ui.MainActivity;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.AccessibilityUtils;

/** DispatchTask kind 7: each multi-terminal mode runs exactly its own services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTerminalModeTest {

    /**
     * Each of the five positions holds a letter when that service runs and '-' otherwise; for
     * example "SB--M" means server, beacon and device monitor.
     */
    static String services(MainActivity a) {
        // server, beacon, discovery receiver, link to a master, device monitor
        return (a.tcpServer.running ? "S" : "-") + (a.udpBroadcaster.running ? "B" : "-")
                + (a.udpReceiver.running ? "R" : "-") + (a.tcpClient.running ? "C" : "-")
                + (a.clientManager.monitorRunning ? "M" : "-");
    }

    static String switchTo(MainActivity a, String mode) {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setMultiTerminalMode(mode);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        // run() is called directly, so the mode change has finished when services() reads the
        // flags.
        new DispatchTask(7, a, config).run();
        return services(a);
    }

    @Test
    public void eachModeStartsItsServicesAndStopsTheOthers() {
        System.setProperty("sonar.beacon.host", "127.0.0.1");
        System.setProperty("sonar.device.hosts", "127.0.0.1,127.0.0.2");
        // The ping path is resolved against the working directory of the test run.
        System.setProperty("sonar.ping", new File("stubs/bin/ping").getAbsolutePath());
        App.appContext = RuntimeEnvironment.getApplication();
        // DbCore may already hold a session from an earlier test in the same JVM, so it is
        // initialised only once.
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        AccessibilityUtils.localAddressOverride = "127.0.0.1";
        // get() without setup() returns the activity without running its lifecycle callbacks.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("SB--M", switchTo(a, "MASTER"));
        assertEquals("--RC-", switchTo(a, "SLAVE"));
        // The modes run in this order, so each step checks that the previous mode's services
        // stopped as well.
        assertEquals("----M", switchTo(a, "OFF"));
    }

    /** Closes the data socket this class bound, so the next class's socket is the only one on 15850. */
    @AfterClass
    public static void closeDataSocket() {
        app.connection.ActivityBinding binding = app.connection.ActivityBinding.instance;
        if (binding != null && binding.channel != null) {
            ((io.netty.channel.Channel) binding.channel).close().syncUninterruptibly();
            // A zero quiet period and timeout shut the group down at once; clearing channel keeps
            // a second call from closing it again.
            binding.group.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS);
            binding.channel = null;
        }
    }
}
