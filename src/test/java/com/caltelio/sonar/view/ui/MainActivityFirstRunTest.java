/*
 * Robolectric test of MainActivity's first launch. It seeds a v1 recording, metric units and a
 * saved config, and registers the Downloads provider to capture the export. It then builds
 * MainActivity once and checks four results: the recording rewritten and exported, the stored
 * range and depth adjusted, the sim data copied, and all three first-run flags set.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.sonar.binding.MultiTypeHolder;
import app.sonar2.SonarRecordingTest;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;

import config.ConfigCache;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first launch migrates v1 recordings and exports them, adjusts stored ranges, copies sim data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFirstRunTest {
    /** MediaStore's Downloads, keeping the name of the entry inserted last. */
    public static class Downloads extends SonarRecordingTest.DownloadsProvider {
        /**
         * Static so the test can read it after the provider instance created by Robolectric
         * handles the insert; each insert overwrites it.
         */
        static ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return super.insert(uri, values);
        }
    }

    /** A v1 Live down-view recording of 2 frames of 2 x 2 pixels: each frame is image, then 64 parameter bytes. */
    private static byte[] v1Recording() {
        // 128 header bytes plus 2 frames of 8 image bytes and 64 parameter bytes: 128 + 2 × 72 =
        // 272 bytes.
        ByteBuffer b = ByteBuffer.allocate(128 + 2 * (8 + 64)).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(0, (short) 1).position(2);
        b.put("liveDownView".getBytes());
        b.putShort(34, (short) 2).putShort(36, (short) 2).putShort(38, (short) 64);
        b.putLong(40, 1_700_000_000_000L).putInt(48, 2);
        // Each 72-byte frame is marked 'I' for its first 8 bytes and 'P' for the rest; for
        // example, byte 136 gives 8 % 72 = 8, so 'P', and byte 200 gives 72 % 72 = 0, so 'I'
        // again.
        for (int i = 128; i < b.capacity(); i++) {
            b.put(i, (byte) ((i - 128) % 72 < 8 ? 'I' : 'P'));
        }
        return b.array();
    }

    @Test
    public void firstLaunchMigratesRecordingsAdjustsRangesAndCopiesSimData() throws Exception {
        System.setProperty("sonar.device.hosts", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Downloads.class).create("media");
        File recording = new File(app.getFilesDir(), "record_data/old.sonar");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), v1Recording());
        GlobalConfigBean global = MultiTypeHolder.getInstance().getGlobalConfig();
        global.setUnits("KEY_UNITS_VALUE_METRIC");
        MultiTypeHolder.getInstance().setGlobalConfig(global);
        ConfigBean config = new ConfigBean();
        config.setType("KEY_LIVE_DOWN");
        config.setRange(15.2f);
        config.setDepth(7.4f);
        long id = ConfigCache.getInstance().dao.insert(config);

        Robolectric.buildActivity(MainActivity.class).setup();

        byte[] v2 = Files.readAllBytes(recording.toPath());
        assertEquals(2, v2[0]);
        // Frame 0 now starts with its parameters, then its image.
        assertEquals('P', v2[128]);
        // With parameters moved first, frame 0 has 'P' at offset 128 and its image begins 64 bytes
        // later, at 192.
        assertEquals('I', v2[128 + 64]);
        assertArrayEquals(v2, Files.readAllBytes(new File(app.getCacheDir(), "download-1").toPath()));
        String name = Downloads.inserted.getAsString("_display_name");
        assertTrue(name, name.matches("Live_.+_\\d{8}_\\d{6}\\.sonar"));

        ConfigCache.getInstance().dao.detachAll();
        // detachAll above makes load read the stored rows rather than the objects held since the
        // insert; the test expects range 15.2 to become 16 and depth 7.4 to become 7.
        assertEquals(16f, ConfigCache.getInstance().dao.load(id).getRange(), 0f);
        assertEquals(7f, ConfigCache.getInstance().dao.load(id).getDepth(), 0f);

        SharedPreferences prefs = app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // The sim-data copy may still be running after setup returns, so the flag is polled up to
        // 100 times at 50 ms intervals, about 5 s.
        for (int i = 0; i < 100 && !prefs.getBoolean("isFinishCopySimData", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(prefs.getBoolean("isFinishCopySimData", false));
        assertTrue(new File(app.getFilesDir(), "dat").isDirectory());
        assertTrue(prefs.getBoolean("isAdjustedValue", false));
        assertTrue(prefs.getBoolean("isFinishCopyRecordFile", false));
    }
}
