package app.live.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.device.ActivityRegistry;
import app.device.DialogCallback;
import app.device.PacketConsumer;
import app.device.PacketListener;
import app.device.ProtocolUtils;
import app.device.UdpRelayHandler;
import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Live frames and status packets streamed by the device stand-in, decoded by UdpFrameDecoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamDecodeTest {

    /**
     * Records every MessageEvent code in a blocking queue, so the test thread can wait for codes
     * delivered on other threads.
     */
    public static class Events {
        final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Packs each int as 4 little-endian bytes; ints(8) gives 08 00 00 00.
     */
    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    /** Starts a Live device on host with channel (user id) and asks it to stream 38-row frames. */
    static Process streamingDevice(String host, int channel, String... settings) throws Exception {
        // Four fixed entries come first: the java binary, the script, host and family, followed by
        // any extra settings.
        String[] cmd = new String[settings.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "stubs/device/SonarDevice.java";
        cmd[2] = "host=" + host;
        cmd[3] = "family=LIVE";
        System.arraycopy(settings, 0, cmd, 4, settings.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The first output line must start with READY, as in the other device tests.
        assertEquals("READY", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine().split(" ")[0]);
        // A short control connection writes registers 44, 56, 112 and 36 in that order, so the
        // mode 8 write comes after the address, channel and resolution.
        try (Socket link = new Socket(host, 10260)) {
            OutputStream out = link.getOutputStream();
            out.write(ProtocolUtils.buildFrame(44, new byte[]{1, 0, 0, 127}));  // phone address, reversed
            // This is the same number that feed compares with the high nibble of byte 8 in each
            // packet.
            out.write(ProtocolUtils.buildFrame(56, ints(channel)));
            out.write(ProtocolUtils.buildFrame(112, ints(26, 38)));  // pixel resolution, rows
            out.write(ProtocolUtils.buildFrame(36, ints(8)));  // Live mode: start streaming
            out.flush();
        }
        return p;
    }

    /**
     * Shared preparation that each test runs before it registers anything.
     */
    static void setUp() {
        App.appContext = RuntimeEnvironment.getApplication();
        if (DbCore.getDaoSession() == null) {
            DbCore.init(App.appContext);
        }
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(false);
        // 26 px * 1.414 rounded up to whole 19-row segments: 38 rows.
        config.setSonarResolution(26);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        // A fresh socket: of several sockets on 15850 (other test classes) the newest receives.
        closeDataSocket();
        UdpRelayHandler.bindDataSocket();
        // Fragments left registered by other test classes would see the packets first.
        ActivityRegistry.getInstance().listeners.clear();
    }

    static PacketConsumer feed(UdpFrameDecoder decoder, int channel) {
        PacketConsumer consumer = data -> {
            // With channel 6, a packet of the right length is accepted when byte 8 is 0x60 to
            // 0x6F. Other lengths and channels are dropped, so one device's stream never reaches
            // another test's decoder.
            if (data.length == 1456 && (data[8] & 0xFF) >> 4 == channel) {
                decoder.decodePacket(data);
            }
        };
        // The consumer is returned so the test can remove it again in its finally block.
        ActivityRegistry.getInstance().listeners.add(consumer);
        return consumer;
    }

    @Test
    public void streamedFramesAreDecoded() throws Exception {
        setUp();
        // The decoder is named with the same host the device is started on, at port 10260.
        UdpFrameDecoder decoder = new UdpFrameDecoder("127.0.0.6:10260", "KEY_LIVE_DOWN");
        BlockingQueue<int[]> frames = new LinkedBlockingQueue<>();
        PacketListener listener = (key, type, frame) -> frames.add(frame);
        DialogCallback.getInstance().listeners.add(listener);
        PacketConsumer consumer = feed(decoder, 6);
        Process device = streamingDevice("127.0.0.6", 6);
        try {
            // Waits up to 5 s for the first decoded frame; null means none arrived.
            int[] frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull("no frame", frame);
            // The frame is laid out as 38 rows of 240 values each.
            assertEquals(38 * 240, frame.length);
            // Seed 600 for rows 0-18 and 601 for rows 19-37 (stored + 1); ADPCM adds 3 a row.
            assertEquals(601, frame[0]);
            // frame[240] is the first value of row 1: 601 + 3 = 604.
            assertEquals(604, frame[240]);
            // Row 19 starts the second segment, whose seed 601 is stored as 602.
            assertEquals(602, frame[19 * 240 + 239]);
        } finally {
            device.destroy();
            ActivityRegistry.getInstance().listeners.remove(consumer);
            DialogCallback.getInstance().listeners.remove(listener);
        }
    }

    @Test
    public void overheatedAsicIsReported() throws Exception {
        setUp();
        Events events = new Events();
        EventBus.getDefault().register(events);
        UdpFrameDecoder decoder = new UdpFrameDecoder("127.0.0.7:10260", "KEY_LIVE_DOWN");
        PacketConsumer consumer = feed(decoder, 8);
        // Raw 46600 / 65536 / 0.00198421639 - 273.15 is about 85.2 C.
        Process device = streamingDevice("127.0.0.7", 8, "asicTemp=46600");
        try {
            Integer code;
            boolean hot = false;
            // Drains event codes until 5004 is seen, ignoring all other codes, or until 5 s pass
            // with no event at all.
            while (!hot && (code = events.codes.poll(5, TimeUnit.SECONDS)) != null) {
                hot = code == 5004;
            }
            assertTrue("no 5004", hot);
        } finally {
            device.destroy();
            ActivityRegistry.getInstance().listeners.remove(consumer);
            EventBus.getDefault().unregister(events);
        }
    }

    /** Closes the data socket this class bound, so the next class's socket is the only one on 15850. */
    @AfterClass
    public static void closeDataSocket() {
        // ActivityBinding's static instance holds the bound Netty channel and its event loop
        // group; either may be absent.
        app.connection.ActivityBinding binding = app.connection.ActivityBinding.instance;
        if (binding != null && binding.channel != null) {
            ((io.netty.channel.Channel) binding.channel).close().syncUninterruptibly();
            // A zero quiet period and timeout let the group shut down at once.
            binding.group.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS);
            // Nulling the channel makes a repeat call, such as the @AfterClass run after setUp's
            // call, do nothing.
            binding.channel = null;
        }
    }
}
