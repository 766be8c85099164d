package app.sonar2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import app.router.ARouterHelper;
import app.router.ConnectTask;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.SonarTypeHandler;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarFileBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A .sonar file is recorded from frames, then read back frame by frame with its timing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SonarRecordingTest {
    /** Stands in for MediaStore's Downloads: each inserted entry is a file in the cache folder. */
    public static class DownloadsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert gets id 1, so all exports in one test open the same cache file,
            // "download-1".
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "download-" + uri.getLastPathSegment());
            // parseMode turns the mode string, such as "w" or "rw", into open flags for the file
            // named after the Uri's last segment.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Downloads that take no new entry, as when storage is full. */
    public static class RefusingProvider extends DownloadsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null Uri leaves the recorder nowhere to export; the test checks that its own file
            // stays.
            return null;
        }
    }

    private final List<Uri> exported = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only code 3006 is collected, and its object is taken as the exported Uri.
        if (event.getCode() == 3006) {
            exported.add((Uri) event.getObject());
        }
    }

    private FpgaSensorBean sensor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        App.appContext = app;
        DbCore.init(app);
        ConnectTask.init(app, ConnectTask.executor);
        ConnectTask.initialized = true;
        ARouterHelper.initialized = true;
        // 20 px of screen diagonal gives 2 segments of 27 rows per LiveMini beam: 54 x 90 samples.
        MultiTypeHolder.getInstance().getGlobalConfig().setSonarResolution(20);
        // The same sensor bean is updated by record, whose timestamps become the frame ids.
        sensor = SonarTypeHandler.getInstance().getFpgaSensor("dev1");
        // "media" is the authority MediaStore Uris use, so Downloads inserts reach this provider.
        Robolectric.buildContentProvider(DownloadsProvider.class).create("media");
        EventBus.getDefault().register(this);
    }

    /** Records frames at the given sensor times (ms), each filled with its index, and exports them. */
    private Uri record(long[] timesMs) throws Exception {
        SonarRecorder recorder = new SonarRecorder("dev1", "KEY_LIVEMINI_DOWN");
        // Timestamps are in microseconds. The base is 5 s, and frame f sits at base + timesMs[f] *
        // 1000, so {0, 100, 250} read back as millisecond offsets from the start.
        sensor.setLatestSensorTimestampUs(5_000_000L);
        recorder.startRecord2();
        assertTrue(A.RecordState.isRecording());
        int samples = recorder.channel0Rows * recorder.channel0Cols;
        for (int f = 0; f < timesMs.length; f++) {
            sensor.setLatestSensorTimestampUs(5_000_000L + timesMs[f] * 1000L);
            int[] frame = new int[samples];
            java.util.Arrays.fill(frame, 1000 + f);
            // Sample 0 is 65535 and every other sample is 1000 + f, so the last sample tells which
            // frame was read.
            frame[0] = 65535;
            recorder.writeFrame(0, samples, new ShortBufferWriter(frame, 0));
        }
        recorder.close();
        assertFalse(A.RecordState.isRecording());
        // Closing exports the recording, and exactly one Uri arrives.
        assertEquals(1, exported.size());
        return exported.get(0);
    }
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Puts back the 1080 resolution that setUp lowered to 20.
        MultiTypeHolder.getInstance().getGlobalConfig().setSonarResolution(1080);
    }

    @Test
    public void recordedFramesReadBackInOrderWithTheirTiming() throws Exception {
        Uri uri = record(new long[]{0, 100, 250});

        SonarFileBean bean = SonarFiles.readSonarHeader(uri);
        assertNotNull(bean);
        assertEquals("KEY_LIVEMINI_DOWN", bean.getViewType());
        assertEquals(3, bean.getTotalFrames());
        SonarFileReader reader = new SonarFileReader("dev1", bean);
        assertArrayEquals(new int[]{0, 100, 250}, reader.frameIds);
        for (int f = 0; f < 3; f++) {
            int[] frame = reader.readFrame();
            // 54 by 90 follows from the 20 px resolution set in setUp.
            assertEquals(54 * 90, frame.length);
            assertEquals(65535, frame[0]);
            assertEquals(1000 + f, frame[frame.length - 1]);
        }
        // Playback loops back to the first frame.
        assertEquals(1000, reader.readFrame()[1]);
        reader.close();
    }

    @Test
    public void recordingStopsByItselfAfterThreeMinutes() throws Exception {
        SonarRecorder recorder = new SonarRecorder("dev1", "KEY_LIVEMINI_DOWN");
        recorder.startRecord2();
        int samples = recorder.channel0Rows * recorder.channel0Cols;
        recorder.writeFrame(0, samples, new ShortBufferWriter(new int[samples], 0));
        assertTrue(recorder.recording);
        // Backdating the start by 180 000 ms (3 min) avoids waiting. The next writeFrame sees the
        // limit passed and stops recording.
        recorder.startTimeMs -= 180_000L;
        recorder.writeFrame(0, samples, new ShortBufferWriter(new int[samples], 0));
        assertFalse(recorder.recording);
        assertEquals(1, exported.size());
        // The frame whose write ended the recording is still stored, so there are 2 frames.
        assertEquals(2, SonarFiles.readSonarHeader(exported.get(0)).getTotalFrames());
        // Runs the work that stopping posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordingWhoseExportFailsStaysInTheAppsFiles() throws Exception {
        // Registers RefusingProvider under the same "media" authority, so this test's insert
        // returns null.
        Robolectric.buildContentProvider(RefusingProvider.class).create("media");
        SonarRecorder recorder = new SonarRecorder("dev1", "KEY_LIVEMINI_DOWN");
        recorder.startRecord2();
        int samples = recorder.channel0Rows * recorder.channel0Cols;
        recorder.writeFrame(0, samples, new ShortBufferWriter(new int[samples], 0));
        recorder.close();
        assertTrue(exported.isEmpty());
        assertTrue(recorder.outputFile.exists());
    }
}
