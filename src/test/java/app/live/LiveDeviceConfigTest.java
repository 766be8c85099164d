package app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;


import app.device.ActivityRegistry;
import app.device.ClientManager;
import app.device.UdpRelayHandler;
import app.live.sensor.LiveStreamDecodeTest;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.SonarTypeHandler;
import app.sonar2.SonarFileReader;
import app.sonar2.SonarFiles;
import app.sonar2.SonarRecordingTest;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.UserParameters;
import com.google.gson.Gson;

import config.ConfigCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.AccessibilityUtils;

/** A Live down view against the device stand-in: FPGA configuration, keep-alive, sensor labels, recording. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveDeviceConfigTest {
    public static final String DEVICE = "127.0.0.11:10260";
    static Process device;
    /** The stand-in's register writes, as "addr hex" in arrival order. */
    static final List<String> writes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startDevice() throws Exception {
        System.setProperty("sonar.device.hosts", "127.0.0.11");
        device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/device/SonarDevice.java",
                "host=127.0.0.11", "family=LIVE").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        assertEquals("READY", out.readLine().split(" ")[0]);
        Thread reader = new Thread(() -> out.lines().filter(l -> l.startsWith("WRITE "))
                .forEach(l -> writes.add(l.split(" ")[1] + " " + l.split(" ")[3])));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopDevice() {
        device.destroy();
        LiveStreamDecodeTest.closeDataSocket();
    }

    /** The last value written to a register, as little-endian ints. */
    static int reg(int addr, int index) {
        for (int i = writes.size() - 1; i >= 0; i--) {
            String[] w = writes.get(i).split(" ");
            if (Integer.parseInt(w[0]) == addr) {
                byte[] b = new byte[w[1].length() / 2];
                for (int j = 0; j < b.length; j++) b[j] = (byte) Integer.parseInt(w[1].substring(2 * j, 2 * j + 2), 16);
                return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(index * 4);
            }
        }
        return -1;
    }

    static long count(String write) {
        return writes.stream().filter(write::equals).count();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    public static LiveContentFragment openDownView() throws Exception {
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        AccessibilityUtils.localAddressOverride = "127.0.0.1";
        // test values for the hidden default sets of the Live down view
        DefaultParameters.engineerParameters = new Gson().fromJson("{liveDownView:{probe_position:{p0:5,p1:1,p2:1},"
                + "tx_param:{txCh1En:true,txPwrEn:true},afe:{LNA_GAIN:2,PGA_GAIN:1,LNA_HPF:1,LFN_SUP:1},"
                + "tgc_gain:{startGain:100,stopGain:400,stepScale:1},fpsControlUs:50000,"
                + "pulse_length_upper_bound:{b0:100},bottom_detection:{maxAutoDepth:40}}}", EngineerParameters.class);
        DefaultParameters.userParameters = new Gson().fromJson("{liveDownView:{range:30,depth:30}}", UserParameters.class);
        ConfigBean config = ConfigCache.getInstance().getConfig("KEY_LIVE_DOWN");
        config.setRange(30f);
        config.setTargetEnhanceLevel("Off");
        // A fresh data socket, and no fragments left registered by other classes.
        LiveStreamDecodeTest.closeDataSocket();
        UdpRelayHandler.bindDataSocket();
        ActivityRegistry.getInstance().listeners.clear();
        ClientManager.getInstance().startMonitor();
        assertTrue("device not linked", await(() -> {
            app.device.TcpClient c = ClientManager.getInstance().getClient(DEVICE);
            return c != null && c.deviceInfo.getHardwareMode() != null;
        }));

        writes.clear();
        LiveContentFragment fragment = LiveContentFragmentTest.showLiveDown(DEVICE);
        return fragment;
    }

    @Test
    public void configurationIsWrittenResentOnChangeAndKeptAlive() throws Exception {
        LiveContentFragment fragment = openDownView();
        // the full configuration ends with Live mode 8
        assertTrue(await(() -> reg(36, 0) == 8));
        assertEquals(0x7F000001, reg(44, 0));  // 127.0.0.1, octets reversed
        assertEquals(5 + (1 << 8) + (1 << 9), reg(48, 0));
        assertEquals(10, reg(56, 0));  // an address other than .10.2/.20.2 is user 10
        assertEquals(50000, reg(40, 0));
        assertEquals(0b1_0000_0011, reg(76, 0));  // TX, channel 1, power
        assertEquals(2 | 1 << 2 | 1 << 3 | 1 << 4, reg(100, 0));
        assertEquals(1, reg(100, 1));
        // TGC: start 100, stop 400, step ceil(300 / samples * 32); 30 m gives about 2500 samples: 4
        assertEquals(100 + 400 * 1024 + 4 * 1024 * 1024, reg(108, 0));

        // the keep-alive writes mode 8 again every second (a full write sends 0, then 8)
        assertTrue(await(() -> count("36 08000000") - count("36 00000000") >= 2));

        // a new range is re-sent: 10 m is about 850 samples, so the TGC step is 12
        fragment.setRange(10f);
        assertTrue(await(() -> reg(108, 0) == 100 + 400 * 1024 + 12 * 1024 * 1024));
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    @Test
    public void sensorTickShowsTheDevicesTemperatureAndVoltage() throws Exception {
        LiveContentFragment fragment = openDownView();
        // Status words: thermistor 30000 is 14.7 C, ASIC 40000 is 34.5 C, corrected by 1/6 of the
        // difference: 11.5 C; supply word 1000 * 49.49 / 163184.64 + 0.8 is 1.1 V.
        assertTrue(await(() -> "11.5 °C".equals(fragment.temperatureText.getText().toString())));
        assertEquals("1.1 V", fragment.voltageText.getText().toString());
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    Uri recorded;

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getCode() == 3006) recorded = (Uri) event.getObject();
    }

    @Test
    public void recordedFramesAreTimedByTheDevicesClock() throws Exception {
        Robolectric.buildContentProvider(SonarRecordingTest.DownloadsProvider.class).create("media");
        FpgaSensorBean sensor = SonarTypeHandler.getInstance().getFpgaSensor(DEVICE);
        sensor.setLatestSensorTimestampUs(0);  // no clock left from an earlier test's stream
        LiveContentFragment fragment = openDownView();
        EventBus.getDefault().register(this);
        // the record button's event once the device's clock has come, and again 1.5 s later
        assertTrue(await(() -> sensor.getLatestSensorTimestampUs() > 0));
        EventBus.getDefault().post(new MessageEvent(3003, new Object(), DEVICE));
        Thread.sleep(1500);
        EventBus.getDefault().post(new MessageEvent(3003, new Object(), DEVICE));
        int[] ms = new SonarFileReader(DEVICE, SonarFiles.readSonarHeader(recorded)).frameIds;
        // frames frameMs (100 ms) apart
        assertEquals(1, (ms[ms.length - 1] - ms[0]) / (ms.length - 1) / 100f, 0.25);
        EventBus.getDefault().unregister(this);
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
    }
}
