package app.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.SettingDetailActivity;
import com.caltelio.common.model.MessageEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import app.device.ClipBuilder;
import app.sonar.ui.SimulationFiles;
import app.sonar2.SonarFiles;
import settings.FileClickListener;
import settings.SettingsCallbacks;

/** Simulation data downloaded from the storage stand-in (stubs/oss), unpacked and size-checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssDownloadTest {

    /**
     * Collects every MessageEvent posted while it is registered. The list is copy-on-write because
     * subscribers run on the posting thread, which may be the download's own, while the test
     * thread reads the list in its wait loop.
     */
    public static class Events {
        final List<MessageEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }

        /**
         * True once any received event has this code; it serves as the stop condition of the
         * polling loops and in the assertions.
         */
        boolean has(int code) {
            for (MessageEvent e : received) if (e.getCode() == code) return true;
            return false;
        }
    }

    static Process storage;
    /**
     * These 3000 bytes are served both as the APK and, packed, as test.sonar.xz, so downloads can
     * be compared with this array.
     */
    static byte[] data = new byte[3000];
    /**
     * Sized by the app's own expected size for the Beam down-view file, so the download's size
     * check accepts this object.
     */
    static byte[] simData = new byte[(int) SimulationFiles.getFileSize("KEY_BEAM_DOWN")];

    @BeforeClass
    public static void startStorage() throws Exception {
        // A byte pattern that repeats every 251 bytes, so a truncated or shifted copy fails the
        // byte-for-byte comparisons.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
        File root = Files.createTempDirectory("oss").toFile();
        File apk = new File(root, "example-website/app/apk/CaltelioSonar.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), data);
        for (int i = 0; i < simData.length; i++) simData[i] = (byte) (i % 253);
        File sim = new File(root, "example-website/app/app_sim_data/xz/" + SimulationFiles.getXzFileName("KEY_BEAM_DOWN"));
        sim.getParentFile().mkdirs();
        try (XZOutputStream out = new XZOutputStream(new FileOutputStream(sim), new LZMA2Options(1))) {
            out.write(simData);
        }
        File object = new File(root, "example-website/app/app_sim_data/xz/test.sonar.xz");
        object.getParentFile().mkdirs();
        try (XZOutputStream out = new XZOutputStream(new FileOutputStream(object), new LZMA2Options())) {
            out.write(data);
        }
        storage = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/oss/OssServer.java",
                "root=" + root.getAbsolutePath()).redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(storage.getInputStream())).readLine();
        System.setProperty("sonar.oss.endpoint", "http://127.0.0.1:" + ready.split(" ")[1]);
    }

    @AfterClass
    public static void stopStorage() {
        storage.destroy();
    }

    @After
    public void leaveScreens() {
        // Clears the activity globals a test set, so the next test does not post to a screen left
        // from an earlier one.
        App.sharedComponent = null;
        App.currentActivity = null;
    }

    /**
     * Asks for fileName under the xz folder with the given expected size, then polls every 100 ms
     * for up to 100 rounds (about 10 s) until 8005 or 8006 arrives. The collector is unregistered
     * even if the wait is interrupted.
     */
    static Events download(String fileName, long expectedSize) throws InterruptedException {
        App.appContext = RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            OssUploader.getInstance().download("app/app_sim_data/xz/", fileName, expectedSize);
            for (int i = 0; i < 100 && !events.has(8005) && !events.has(8006); i++) {
                Thread.sleep(100);
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
        return events;
    }

    /** The file-list header's download dialog, confirmed: the simulation file for Beam down view. */
    @Test
    public void simulationFileIsDownloadedAndUnpacked() throws Exception {
        App.sharedComponent = aboutScreen();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // FileClickListener for KEY_BEAM_DOWN, wrapped in ClipBuilder, stands for the
            // confirmed dialog; its action starts the download.
            new ClipBuilder(new FileClickListener(null, 0, "KEY_BEAM_DOWN", null)).onAction();
            for (int i = 0; i < 100 && !events.has(8005) && !events.has(8006); i++) {
                Thread.sleep(100);
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertTrue(events.has(8005));
        assertTrue(SonarFiles.hasLocalFile("KEY_BEAM_DOWN"));
        File dat = new File(App.appContext.getFilesDir(), "dat");
        assertArrayEquals(simData, Files.readAllBytes(new File(dat, SimulationFiles.getFileName("KEY_BEAM_DOWN")).toPath()));
        // After unpacking, only the plain file may be left in dat, not its .xz copy.
        assertFalse(new File(dat, SimulationFiles.getXzFileName("KEY_BEAM_DOWN")).exists());
        assertFalse(OssUploader.uploading);
        // The last 8001 event posted must carry the Integer 100.
        assertEquals(100, (int) (Integer) events.received.stream().filter(e -> e.getCode() == 8001)
                .reduce((a, b) -> b).get().getObject());
    }

    static SettingDetailActivity aboutScreen() {
        App.appContext = RuntimeEnvironment.getApplication();
        DbCore.init(App.appContext);
        Intent intent = new Intent(App.appContext, SettingDetailActivity.class)
                .putExtra("KEY", new OptionBean("KEY_ABOUT", R.string.option_upgrade));
        return Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get();
    }

    @Test
    public void wrongSizeFailsTheDownload() throws Exception {
        // Asks for 2999 bytes while the object unpacks to 3000, so the size check fails and no
        // test.sonar may remain in dat.
        Events events = download("test.sonar.xz", data.length - 1);
        assertTrue(events.has(8006));
        assertFalse(new File(new File(App.appContext.getFilesDir(), "dat"), "test.sonar").exists());
        assertFalse(OssUploader.uploading);
    }

    @Test
    public void missingObjectFailsTheDownload() throws Exception {
        Events events = download("missing.sonar.xz", 10);
        assertTrue(events.has(8006));
        assertFalse(OssUploader.uploading);
    }

    @Test
    public void appUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        SettingDetailActivity activity = aboutScreen();
        App.currentActivity = activity;
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            new SettingsCallbacks(activity, 3).onAction();
            for (int i = 0; i < 100 && !events.has(8009) && !events.has(8006); i++) {
                Thread.sleep(100);
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // 8005 first: it closes the progress dialog that onAction opened.
        assertEquals(8005, events.received.get(events.received.size() - 2).getCode());
        assertEquals(8009, events.received.get(events.received.size() - 1).getCode());
        // Runs the main-looper work queued after the events, so the install intent read next has
        // been started.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent install = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(data, Files.readAllBytes(new File(new File(App.appContext.getFilesDir(), "dat"), "CaltelioSonar.apk").toPath()));
    }
}
