/*
 * Tests LiveSonarRenderer with its GL calls shadowed by GlStandIn, so texture uploads and
 * mapped-buffer writes can be inspected and read mappings return prepared bytes. setUp clears
 * GlStandIn, turns simulator mode off, installs an engineer set with TVG and bottom-detection
 * values and adjusts the KEY_LIVE_DOWN config. It registers for events before building the
 * renderer, so events posted during construction are captured. Frames reach the renderer through
 * DialogCallback.dispatchIndexedData and are drawn by render. tearDown closes the renderer before
 * unregistering.
 */
package app.render;

import app.sonar.binding.MultiTypeHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.google.gson.Gson;

import app.device.DialogCallback;

import config.ConfigCache;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Installs GlStandIn's shadows for GLES20 and GLES30 in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlStandIn.Gles20.class, GlStandIn.Gles30.class})
public class LiveSonarRendererTest {
    static final String DEVICE = "127.0.0.1:10260";
    // Whole events are kept, because the depth test reads the code, the client id and the attached
    // object.
    final List<MessageEvent> events = new ArrayList<>();
    LiveSonarRenderer renderer;

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        GlStandIn.reset();
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        // Test values for the engineer set of the Live down view (the shipped sets stay hidden).
        DefaultParameters.engineerParameters = new Gson().fromJson("{liveDownView:{max_dynamic_range:96,"
                + "bs:0,tvg:{kneeRatio:0.2,kneeTvg:10,maxRange:50,maxTvg:40,minTvg:0},sector_seam:{},"
                + "bottom_detection:{enableBottomDetect:true,frameCount:2,signalThreshold:1,decimationStep:1,"
                + "noiseFactor:2,boundaryRatio:0.9,validRatio:0.5,centroidThreshold:0.5}}}", EngineerParameters.class);
        ConfigBean config = ConfigCache.getInstance().getConfig("KEY_LIVE_DOWN");
        // A range of 20 is the upper bound of the depth the second test accepts.
        config.setRange(20f);
        config.setColorMapSrcFile("ice");
        config.setInterferenceLevel("Off");
        EventBus.getDefault().register(this);
        renderer = new LiveSonarRenderer(config, DEVICE, false, false);
    }

    @After
    public void tearDown() {
        renderer.close();
        EventBus.getDefault().unregister(this);
    }

    // Fills rows*cols ints with value + i % 7, so the pattern repeats every 7 entries. For
    // example, frame(200) has 200 at index 0 and 206 at index 6.
    int[] frame(int value) {
        int[] frame = new int[renderer.rows * renderer.cols];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = value + i % 7;
        }
        return frame;
    }

    @Test
    public void newestFrameEndsInTheInputBufferAndTheColourMapInItsTexture() {
        // the ice map (assets/colormap/ice.csv) runs from dark blue to white
        FloatBuffer colours = (FloatBuffer) GlStandIn.textures.get(renderer.colorMapTexture);
        // Colours are read as floats, four per entry. Index 2 is the third channel of entry 0;
        // 255*4 and 255*4+3 are the first and last channels of entry 255.
        assertEquals(0.2f, colours.get(2), 1e-4f);
        assertEquals(1f, colours.get(255 * 4), 1e-4f);
        assertEquals(1f, colours.get(255 * 4 + 3), 1e-4f);

        // frames of another device or view type are not this renderer's; of two frames only the
        // newest is drawn
        DialogCallback.getInstance().dispatchIndexedData("127.0.0.2:10260", "KEY_LIVE_DOWN", frame(900));
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_FORWARD", frame(800));
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", frame(100));
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", frame(200));
        renderer.render(new float[16]);
        // The write mapping's memory holds exactly one frame, so its capacity is rows*cols ints.
        IntBuffer uploaded = GlStandIn.written.asIntBuffer();
        assertEquals(renderer.rows * renderer.cols, uploaded.capacity());
        assertEquals(200, uploaded.get(0));
        assertEquals(206, uploaded.get(6));
        assertEquals(1, renderer.inputIndex);

        // a frame of the wrong size is not uploaded
        GlStandIn.written = null;
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", new int[3]);
        renderer.render(new float[16]);
        assertEquals(null, GlStandIn.written);
    }

    @Test
    public void columnSumsReadBackAfterEveryFrameCountFramesGiveTheBottomDepth() throws Exception {
        int rows = renderer.textureHeight, cols = renderer.sampleCount;
        // Supplies textureHeight x sampleCount sums, with the strong row in the middle, for the
        // render's read mapping.
        GlStandIn.readBack = sums(rows, cols, rows / 2);
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", frame(1));
        renderer.render(new float[16]);
        // Blocks until an empty task on the detector's executor has run, before the newest event
        // is read.
        renderer.bottomDetector.executor.submit(() -> { }).get();
        MessageEvent depth = events.get(events.size() - 1);
        assertEquals(8014, depth.getCode());
        assertEquals(DEVICE, depth.getClientId());
        // The depth is a Float and is checked only to lie strictly between 1 and 20.
        float metres = (Float) depth.getObject();
        assertTrue(metres > 1f && metres < 20f);

        // flat sums: no bottom, the view is told it is lost
        GlStandIn.readBack = sums(rows, cols, -1);
        // Flat sums have no strong row. Two frames are dispatched before the render, and the
        // newest event must then be 8015.
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", frame(1));
        DialogCallback.getInstance().dispatchIndexedData(DEVICE, "KEY_LIVE_DOWN", frame(1));
        renderer.render(new float[16]);
        renderer.bottomDetector.executor.submit(() -> { }).get();
        assertEquals(8015, events.get(events.size() - 1).getCode());
    }

    /** Sums of rows x cols samples, weak everywhere, strong on one row (none when row < 0). */
    static java.nio.ByteBuffer sums(int rows, int cols, int row) {
        // The buffer is rows*cols*4 bytes in native order, matching GlStandIn's write mappings.
        // The puts go through a float view, so this buffer's position stays 0 and reads start at
        // the first sum.
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocateDirect(rows * cols * 4)
                .order(java.nio.ByteOrder.nativeOrder());
        FloatBuffer floats = bytes.asFloatBuffer();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Each sum is 100 on the chosen row and 1 elsewhere. For example, rows 4, cols 2,
                // row 1 gives 1,1,100,100,1,1,1,1.
                floats.put(y == row ? 100f : 1f);
            }
        }
        return bytes;
    }
}
