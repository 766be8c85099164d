/*
 * Tests how AioSonarRenderer colour-maps sweeps into its pixel upload buffer. Each test builds a 4
 * by 2 renderer, feeds it sweeps through updateData with a ramp colour map, and checks pixels as
 * 0xRRGGBB values read from the RGBA bytes. The cases are the down view, the side view with a
 * cutoff and its centre-out layout, and boat speed adding blended rows. They also cover scrolling
 * back through history and a range change that clears the stored rows.
 */
package app.sonar;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.caltelio.aio.model.AioSonarMode;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AioSonarRendererTest {
    /** Entry k: red k, blue 255 - k. */
    static float[] ramp() {
        // 256 entries of four floats (RGBA) make 1024. Green stays 0 and alpha is 1, so index 0
        // reads back as 0x0000FF and index 255 as 0xFF0000.
        float[] map = new float[1024];
        for (int k = 0; k < 256; k++) {
            map[k * 4] = k / 255f;
            map[k * 4 + 2] = (255 - k) / 255f;
            map[k * 4 + 3] = 1f;
        }
        return map;
    }

    static int rgb(ByteBuffer pixels, int index) {
        // Each pixel takes four bytes. The masks with 0xFF stop bytes above 127 from
        // sign-extending, and alpha is left out.
        return (pixels.get(index * 4) & 0xFF) << 16 | (pixels.get(index * 4 + 1) & 0xFF) << 8
                | (pixels.get(index * 4 + 2) & 0xFF);
    }

    static AioSonarRenderer renderer(AioSonarMode mode) {
        return new AioSonarRenderer(RuntimeEnvironment.getApplication(), 4, 2, mode, 10f, false);
    }

    @Test
    public void sweepEndsColourMappedInTheUploadBuffer() {
        AioSonarRenderer view = renderer(AioSonarMode.AIO_DOWN_VIEW);
        // (short) 65535 stores -1, yet it reads back as red (index 255), so samples are taken as
        // unsigned.
        short[] sweep = {0, 1000, (short) 65535};
        // gain 0 dB, 96 dB range, no cutoff, bs 0: 1000 is 60 dB = level 0.625 = index 159
        view.updateData(null, Collections.singletonList(sweep), ramp(), 1, 0, 96f, 0f, 0f, 96f, 1f,
                10f, false, false, false);
        assertEquals(3, view.dataLength);
        assertEquals(0x0000FF, rgb(view.pixels, 0));
        // Ramp index 159 gives red 159 and blue 255 - 159 = 96.
        assertEquals(159 << 16 | 96, rgb(view.pixels, 1));
        assertEquals(0xFF0000, rgb(view.pixels, 2));
        // older rows of the window are still empty
        assertEquals(0, rgb(view.pixels, 3));
    }

    @Test
    public void cutoffBlanksWeakEchoesAndSideViewRunsOutFromTheCentre() {
        AioSonarRenderer view = renderer(AioSonarMode.SIDE_VIEW);
        short[] sweep = {(short) 65535, 1000, (short) 65535, 1000};
        view.updateData(null, Collections.singletonList(sweep), ramp(), 1, 200, 96f, 0f, 0f, 96f, 1f,
                10f, true, false, false);
        // near samples meet in the centre, far ones at the edges; index 159 < 200 is cut to 0
        assertEquals(0x0000FF, rgb(view.pixels, 0));
        assertEquals(0xFF0000, rgb(view.pixels, 1));
        assertEquals(0xFF0000, rgb(view.pixels, 2));
        assertEquals(0x0000FF, rgb(view.pixels, 3));
    }

    @Test
    public void boatSpeedAddsBlendedRowsAndDraggingShowsOlderOnes() {
        AioSonarRenderer view = renderer(AioSonarMode.AIO_DOWN_VIEW);
        short[] loud = {(short) 65535};
        short[] quiet = {0};
        view.updateData(null, Collections.singletonList(quiet), ramp(), 1, 0, 96f, 0f, 0f, 96f, 1f,
                10f, false, false, false);
        view.updateData(quiet, Collections.singletonList(loud), ramp(), 4, 0, 96f, 0f, 0f, 96f, 1f,
                10f, false, false, false);
        // The first call stores one quiet row. The second call, at speed 4, adds four rows for the
        // loud sweep: 1 + 4 = 5.
        assertEquals(5, view.storedRows);
        assertEquals(1f, view.getMaxOffset(), 0f);
        // Without an offset the newest row, the loud sweep itself, is the one shown.
        assertEquals(0xFF0000, rgb(view.pixels, 0));
        view.historyOffset = view.getMaxOffset();
        // An empty sweep list adds no rows, so the pixels are refilled by the explicit fillPixels
        // call below.
        view.updateData(loud, Collections.<short[]>emptyList(), ramp(), 1, 0, 96f, 0f, 0f, 96f, 1f,
                10f, false, false, false);
        view.fillPixels(false);
        // one row back: the blend three quarters of the way to the loud sweep (93.8 dB = 249)
        assertEquals(249 << 16 | 6, rgb(view.pixels, 0));
        // a new range starts an empty history
        view.updateData(loud, Collections.singletonList(loud), ramp(), 1, 0, 96f, 0f, 0f, 96f, 1f,
                20f, false, false, false);
        // The range goes from 10f to 20f. The history restarts with only the sweep passed in this
        // call.
        assertEquals(1, view.storedRows);
    }
}
