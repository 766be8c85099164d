package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.view.ui.MainActivity;
import com.caltelio.sonar.view.ui.SettingDetailActivity;
import com.caltelio.sonar.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Update check against the storage stand-in (stubs/oss): HEAD of the APK's version code, update info. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    public static class Events {
        final List<MessageEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }

        /**
         * Returns the first received event with this code, or null if none has arrived yet.
         */
        MessageEvent get(int code) {
            for (MessageEvent e : received) if (e.getCode() == code) return e;
            return null;
        }
    }

    static Process storage;
    static File apk;
    final Events events = new Events();
    Context context;
    /**
     * The installed version code is the baseline for the remote code: one more means an update,
     * the same means none.
     */
    int installed;

    @BeforeClass
    public static void startStorage() throws Exception {
        File root = Files.createTempDirectory("oss").toFile();
        apk = new File(root, "caltelio-website/app/apk/CaltelioSonar.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // The "en" text is what the found-update test expects the 8008 event to carry.
        Files.writeString(new File(apk.getParentFile(), "updateinfo.json").toPath(), "{\"en\":\"Faster charts\"}");
        storage = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/oss/OssServer.java",
                "root=" + root.getAbsolutePath()).redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(storage.getInputStream())).readLine();
        System.setProperty("sonar.oss.update.endpoint", "http://127.0.0.1:" + ready.split(" ")[1]);
    }

    @AfterClass
    public static void stopStorage() {
        storage.destroy();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        UpdateChecker.getInstance().client = null;
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** Runs a manual check and waits for its event or toast. */
    void check(int remoteVersion) throws Exception {
        // For each check, the remote version is written into the .meta file beside the APK as an
        // x-oss-meta-versioncode header line.
        Files.writeString(new File(apk.getPath() + ".meta").toPath(), "x-oss-meta-versioncode: " + remoteVersion);
        clickUpdateRow();
        // Polls every 50 ms for up to 100 rounds (about 5 s), idling the main looper so posted
        // toasts and events are delivered. It stops on an 8008 event or any toast.
        for (int i = 0; i < 100 && events.get(8008) == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settings, About, "Check for updates". */
    void clickUpdateRow() {
        Intent intent = new Intent(context, SettingDetailActivity.class)
                .putExtra("KEY", new OptionBean("KEY_ABOUT", R.string.option_upgrade));
        SettingDetailActivity about = Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get();
        // Measuring and laying out gives the RecyclerView its row views; without that,
        // findViewHolderForAdapterPosition finds no holder to click.
        about.recyclerView.measure(0, 0);
        about.recyclerView.layout(0, 0, 1080, 1920);
        for (int i = 0; i < about.items.size(); i++) {
            if ("KEY_ABOUT_UPDATE".equals(about.items.get(i).getTag())) {
                about.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    @Test
    public void newerVersionIsFoundWithItsInfo() throws Exception {
        check(installed + 1);
        assertTrue(UpdateChecker.getInstance().enabled);
        assertTrue(events.get(8007) != null);
        assertEquals("Faster charts", events.get(8008).getStr());
    }

    @Test
    public void sameVersionIsReportedUpToDate() throws Exception {
        // Set first, so the assertion shows that the check itself turned the flag off.
        UpdateChecker.getInstance().enabled = true;
        check(installed);
        assertEquals(context.getString(R.string.app_up_to_date), ShadowToast.getTextOfLatestToast());
        assertFalse(UpdateChecker.getInstance().enabled);
        assertTrue(events.received.isEmpty());
    }

    @Test
    public void unknownHostIsToldAndMissingApkIsQuiet() throws Exception {
        // With no retries and a DNS resolver that throws UnknownHostException for every host, the
        // check fails at once with that exception.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setMaxErrorRetry(0);
        conf.setOkHttpClient(new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build());
        UpdateChecker.getInstance().client = new OSSClient(context, "http://hub.example", new OSSPlainTextAKSKCredentialProvider("test", "test"), conf);
        check(installed + 1);
        assertEquals(context.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        // A missing object is a service error: the dot goes off, nothing is shown.
        UpdateChecker.getInstance().client = null;
        UpdateChecker.getInstance().enabled = true;
        // Renaming the APK makes the object missing; the finally block renames it back so the
        // other tests find it.
        apk.renameTo(new File(apk.getPath() + ".gone"));
        try {
            // Cleared so the first check's toast neither ends the wait loop at once nor fails the
            // null assertion below.
            ShadowToast.reset();
            check(installed + 1);
            assertFalse(UpdateChecker.getInstance().enabled);
            assertEquals(null, ShadowToast.getLatestToast());
            assertTrue(events.received.isEmpty());
        } finally {
            new File(apk.getPath() + ".gone").renameTo(apk);
        }
    }

    @Test
    public void startingTheAppChecksQuietlyAndDotsTheSettingsTab() throws Exception {
        Files.writeString(new File(apk.getPath() + ".meta").toPath(), "x-oss-meta-versioncode: " + (installed + 1));
        context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit().putBoolean("isAdjustedValue", true)
                .putBoolean("isFinishCopyRecordFile", true).putBoolean("isFinishCopySimData", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to about 5 s for the 8007 event from the check that MainActivity's start runs.
        for (int i = 0; i < 100 && events.get(8007) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View dot = main.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.red_dot);
        // The red dot in the first tab's custom view must be visible, while no 8008 update-info
        // event was posted.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(null, events.get(8008));
    }
}
