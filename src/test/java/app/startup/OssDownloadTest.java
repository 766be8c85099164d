package app.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caltelio.common.base.App;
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/** Simulation data downloaded from the storage stand-in (stubs/oss), unpacked and size-checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssDownloadTest {

    public static class Events {
        final List<MessageEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }

        boolean has(int code) {
            for (MessageEvent e : received) if (e.getCode() == code) return true;
            return false;
        }
    }

    static Process storage;
    static byte[] data = new byte[3000];

    @BeforeClass
    public static void startStorage() throws Exception {
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
        File root = Files.createTempDirectory("oss").toFile();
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

    static Events download(long expectedSize) throws InterruptedException {
        App.appContext = RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            OssUploader.getInstance().download("app/app_sim_data/xz/", "test.sonar.xz", expectedSize);
            for (int i = 0; i < 100 && !events.has(8005) && !events.has(8006); i++) {
                Thread.sleep(100);
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
        return events;
    }

    @Test
    public void simulationFileIsDownloadedAndUnpacked() throws Exception {
        Events events = download(data.length);
        assertTrue(events.has(8005));
        File dat = new File(App.appContext.getFilesDir(), "dat");
        assertArrayEquals(data, Files.readAllBytes(new File(dat, "test.sonar").toPath()));
        assertFalse(new File(dat, "test.sonar.xz").exists());
        assertFalse(OssUploader.uploading);
        assertEquals(100, (int) (Integer) events.received.stream().filter(e -> e.getCode() == 8001)
                .reduce((a, b) -> b).get().getObject());
    }

    @Test
    public void wrongSizeFailsTheDownload() throws Exception {
        Events events = download(data.length - 1);
        assertTrue(events.has(8006));
        assertFalse(new File(new File(App.appContext.getFilesDir(), "dat"), "test.sonar").exists());
        assertFalse(OssUploader.uploading);
    }
}
