/*
 * GLSurfaceView renderer that turns queued arrays of sonar samples into scrolling image rows.
 * enqueueSamples adds each array to the concurrent pendingQueue, trims a long backlog, records the
 * array in BeamStore and posts a render request. onDrawFrame polls the queue, derives display
 * values from imageParams and the config, and hands the arrays to the AioSonarRenderer frame.
 * readyForFrame is false while a frame is drawn, so no request is posted meanwhile, and the draw
 * reposts one itself. The frame is rebuilt on surface creation, on a size change and in
 * recreateFrame, and each rebuild releases the previous frame first.
 */
package app.sonar;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import config.ConfigCache;
import app.recording.BeamStore;
import app.sonar.ui.SonarTypeHandler;
import app.sonar4.SonarBase;
import app.support.AppUtils;
import G2.DateFormatter;

import com.caltelio.aio.model.AioImageParameters;
import com.caltelio.aio.model.AioSonarMode;
import com.caltelio.aio.model.MockMode;
import com.caltelio.aio.model.parameter.AioDefaultParameters;
import com.caltelio.aio.model.parameter.EnvParameters;
import com.caltelio.common.model.ConfigBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.collections.CollectionsKt;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SonarRenderer2 implements GLSurfaceView.Renderer {
    public final Context context;
    public float[] colorMap;
    public boolean needsRedraw;
    public final SonarBase networkManager;
    public final BeamStore sampleRecorder;
    public AioSonarRenderer sonarFrame;
    public final AioSonarMode sonarMode;
    public final String configKey;
    public final ConfigBean config;
    public final AioImageParameters imageParams;
    /**
     * Volatile because enqueueSamples and recreateFrame read it while onDrawFrame writes it. While
     * it is false they post nothing, and onDrawFrame reposts at its end if arrays remain.
     */
    public volatile boolean readyForFrame;
    public final GLSurfaceView glView;
    /**
     * Raw queue of short[] arrays waiting to be drawn, so every element read from it is cast to
     * short[].
     */
    public final ConcurrentLinkedQueue pendingQueue;
    /**
     * When set, onSurfaceChanged rebuilds the frame with this gain through recreateFrame, which
     * then clears it.
     */
    public Float pendingGain;
    /**
     * Used as the frame interval in onDrawFrame when DateFormatter.useLocalFrameInterval() is
     * true.
     */
    public int pendingFrames;
    /**
     * The last array drawn, passed to updateData with the next batch. null means the next frame
     * starts without a predecessor.
     */
    public short[] lastSamples;

    public SonarRenderer2(
            String storeKey,
            Context context,
            GLSurfaceView glView,
            SonarBase networkManager,
            String configKey
    ) {
        this.context = context;
        this.glView = glView;
        this.networkManager = networkManager;
        this.configKey = configKey;
        this.pendingQueue = new ConcurrentLinkedQueue();

        // Only the traditional single-beam key gets traditional-view mock parameters; every other
        // key uses down-view ones.
        MockMode mockMode = configKey.equals("KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM")
                ? MockMode.MOCK_TRADITIONAL_VIEW
                : MockMode.MOCK_DOWN_VIEW;
        this.imageParams = AioDefaultParameters.INSTANCE.getMockImageParameters(mockMode);

        ConfigCache configCache = ConfigCache.getInstance();
        ConfigBean cachedConfig = configCache.getConfig(configKey);
        // This config is read once. onDrawFrame keeps using it for range and depth, while
        // reloadConfig refreshes only imageParams and the colour map.
        this.config = cachedConfig;
        this.readyForFrame = true;
        // The mode is down view whatever the key is.
        this.sonarMode = AioSonarMode.AIO_DOWN_VIEW;

        sampleRecorder = new BeamStore(storeKey);
    }

    /**
     * The flasher-beam key's frame scrolls vertically (true as the last constructor argument);
     * every other key's scrolls horizontally.
     */
    public static AioSonarRenderer createSonarFrame(
            String key,
            Context context,
            int width,
            int height,
            AioSonarMode mode,
            float gain
    ) {
        if (key.equals("KEY_LIVEMINI_FLASHER_BEAM")) {
            return new AioSonarRenderer(
                    context, width, height, mode, Float.valueOf(gain), true);
        }
        return new AioSonarRenderer(
                context, width, height, mode, Float.valueOf(gain), false);
    }

    /**
     * Replaces the frame with one sized to the current view and built with the given gain, reloads
     * parameters and colour map, and posts a render if arrays are waiting. Clearing pendingGain
     * stops onSurfaceChanged from repeating the rebuild.
     */
    public final void recreateFrame(final float gain) {
        AioSonarRenderer aioSonarRenderer = this.sonarFrame;
        if (aioSonarRenderer != null) {
            aioSonarRenderer.release();
        }
        final GLSurfaceView glView = this.glView;
        this.sonarFrame =
                createSonarFrame(this.configKey, this.context, glView.getWidth(), glView.getHeight(), this.sonarMode, gain);
        reloadConfig();
        if (this.readyForFrame && this.pendingQueue.size() > 0) {
            glView.queueEvent(new SonarRefreshTask(this, 0));
        }
        this.pendingGain = null;
    }

    public final void enqueueSamples(short[] samples) {
        ConcurrentLinkedQueue concurrentLinkedQueue = this.pendingQueue;
        concurrentLinkedQueue.add(samples);
        int queueMaxSize = concurrentLinkedQueue.size();
        // Trim the backlog to 70% of its size by skipping every third sample.
        if (queueMaxSize > 100) {
            // Example: 101 queued gives targetSize 70 and toRemove 31. Arrays at positions 1, 4,
            // …, 91 are removed, the 9 after them are kept, and the walk stops with 70 kept.
            int targetSize = (int) (queueMaxSize * 0.7);
            int toRemove = queueMaxSize - targetSize;
            // newQueue only counts the kept arrays, so the walk can stop once targetSize of them
            // are kept.
            ConcurrentLinkedQueue newQueue = new ConcurrentLinkedQueue();

            int count = 0;
            Iterator iterator = concurrentLinkedQueue.iterator();

            int removed;
            for (removed = 0; iterator.hasNext(); ++count) {
                short[] sample = (short[]) iterator.next();
                if (removed < toRemove && count % 3 == 1) {
                    iterator.remove();
                    ++removed;
                } else {
                    newQueue.add(sample);
                }

                if (newQueue.size() >= targetSize) {
                    break;
                }
            }

            // Skipped arrays are removed in place through the iterator, so arrays added or polled
            // meanwhile are left as they are.
        }

        // Posts a render only when no frame is mid-draw; otherwise the repost at the end of
        // onDrawFrame picks the array up.
        if (this.readyForFrame && this.pendingQueue.size() > 0) {
            this.glView.queueEvent(new SonarRefreshTask(this, 0));
        }
        // The array passed in is recorded whether or not the trim removed it from the queue.
        this.sampleRecorder.store(samples, configKey, false);
    }

    /**
     * Starts the picture afresh: the config is read again, the next frame has no predecessor and
     * the history offset goes back to the newest row.
     */
    public final void reset() {
        reloadConfig();
        this.lastSamples = null;
        // Queued on the GL thread so the offset reset runs there before the requested render.
        this.glView.queueEvent(new SonarRefreshTask(this, 1));
        this.glView.requestRender();
    }

    /**
     * Reads the config afresh and applies it to imageParams. It then loads the colour map from the
     * config's colour-map file name plus ".csv". The config field keeps the copy read in the
     * constructor.
     */
    public final void reloadConfig() {
        ConfigBean config = ConfigCache.getInstance().getConfig(this.configKey);
        ConfigBean cfg = config;
        this.imageParams.updateWithConfig(cfg);
        String colorMapSrcFile = cfg.getColorMapSrcFile();
        float[] colorMap = AppUtils.loadColorMap(colorMapSrcFile.concat(".csv"));
        this.colorMap = colorMap;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Cleared for the draw so that enqueueSamples posts no render meanwhile; it is set back at
        // the end.
        this.readyForFrame = false;
        ConcurrentLinkedQueue concurrentLinkedQueue = this.pendingQueue;
        int pendingSize = concurrentLinkedQueue.size();
        ConfigBean cfg = this.config;
        // With nothing queued, only a pending redraw (offset change or reset) clears the frame and
        // redraws it at the config range.
        if (pendingSize == 0) {
            if (this.needsRedraw) {
                AioSonarRenderer aioSonarRenderer = this.sonarFrame;
                if (aioSonarRenderer != null) {
                    aioSonarRenderer.clearAndDraw(cfg.getRange());
                }
                this.needsRedraw = false;
            }
        } else {
            this.needsRedraw = false;
            int total7 = concurrentLinkedQueue.size();
            // The poll loop takes up to loopEnd + 1 arrays. With 5 queued, loopEnd is 1 and arrays
            // are polled at ix 0 and 1, so two are drawn this frame. With one queued, the second
            // poll returns null.
            int maxSamplesPerRender = 1;
            int totalRaw = concurrentLinkedQueue.size();
            int drawSize = maxSamplesPerRender;
            if (totalRaw < drawSize) {
                drawSize = totalRaw;
            }

            ArrayList dataToDraw = new ArrayList();
            int loopEnd = drawSize;
            if (0 <= loopEnd) {
                int ix = 0;

                while (true) {
                    short[] data = (short[]) concurrentLinkedQueue.poll();
                    if (data == null) {
                        break;
                    }

                    dataToDraw.add(data);
                    if (ix == loopEnd) {
                        break;
                    }

                    ++ix;
                }
            }

            int drawCount = dataToDraw.size();
            if (!dataToDraw.isEmpty()) {
                int sampleCount3;
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // lastSamples is replaced by the first new array when there is none or when its
                // length differs, so updateData gets a predecessor of the first array's length.
                if (this.lastSamples == null || this.lastSamples.length != ((short[]) CollectionsKt.first(dataToDraw)).length) {
                    this.lastSamples = (short[]) CollectionsKt.first(dataToDraw);
                }

                // Example: soft gain 50 gives 48 - (70 - 70) = 48; gain 0 gives 118, and gain 100
                // gives -22.
                float displayMinDb = (float) (48.0 - (this.imageParams.getSoftGain() * 140.0 / 100.0F + -70.0));
                // Example: a maximum of 60 dB at 50 percent contrast gives 30.
                float dynaRange = this.imageParams.getFMaxDynaRangeDB() * this.imageParams.getContrastPercent() / (float) 100;
                Float rawDataScale = (Float) this.imageParams.getRawDataScaleDict().get("455 kHz");
                // The scale stored under "455 kHz", or 1 when the dictionary has no such entry.
                float sampleRate = rawDataScale != null ? rawDataScale.floatValue() : 1.0F;

                short[] lastSampleArray = this.lastSamples;
                sampleCount3 = lastSampleArray.length;
                // The larger of the configured range and depth.
                double actualRange = (double) cfg.getRange() >= (double) cfg.getDepth() ? (double) cfg.getRange() : (double) cfg.getDepth();

                double meterPerPixel = (double) 2;
                EnvParameters parameters = EnvParameters.INSTANCE;
                double fish = meterPerPixel * actualRange;
                double samplesPerPixel = Math.ceil(fish / parameters.getVelocity() * 2.56 * 1000000 / (double) 724);
                double rangeMeters = (double) cfg.getRange();
                double tripTimeSeconds = 0;
                // The interval is pendingFrames when the local interval is chosen; otherwise it is
                // the sensor's getFrameIntervalMs for this manager's name.
                if (DateFormatter.useLocalFrameInterval()) {
                    tripTimeSeconds = pendingFrames;
                } else {
                    SonarBase manager = this.networkManager;
                    tripTimeSeconds = SonarTypeHandler.getInstance().getFpgaSensor(manager.getName()).getFrameIntervalMs();
                }
                // Rows to draw: boat velocity times 0.5144444 times interval times sample count,
                // divided by range times 1000, rounded. Example: velocity 4, interval 100, 1000
                // samples and range 50 give about 4.1, so 4.
                int drawSize4 = DateFormatter.roundToInt(parameters.getBoatVelocity() * 0.5144444 * tripTimeSeconds
                        * (double) sampleCount3 / (rangeMeters * 1000.0));
                if (drawSize4 < 1)
                    drawSize4 = 1;  // Math.max(1, ...)

                float range2 = cfg.getRange();
                float gain3 = (float) this.imageParams.getSoftGain();
                long stage2Loop = System.currentTimeMillis();
                AioSonarRenderer aioSonarRenderer = this.sonarFrame;
                if (aioSonarRenderer != null) {
                    short[] currentSamples = this.lastSamples;
                    float[] currentColorMap = this.colorMap;
                    aioSonarRenderer.updateData(currentSamples, dataToDraw, currentColorMap, drawSize4, this.imageParams.getNoiseRejectThreshold(), this.imageParams.getFMaxDynaRangeDB(), displayMinDb, this.imageParams.getBs(), dynaRange, sampleRate, range2, false, this.imageParams.getAScanEnable(), false);
                }

                // The newest drawn array becomes the predecessor for the next frame.
                this.lastSamples = (short[]) CollectionsKt.last(dataToDraw);
                long stage3Loop = System.currentTimeMillis();
            }
        }

        this.readyForFrame = true;
        // Reposts a render while arrays remain, which covers those enqueued while readyForFrame
        // was false.
        if (!this.pendingQueue.isEmpty()) {
            this.glView.queueEvent(new SonarRefreshTask(this, 0));
        }
    }

    /**
     * Rebuilds the frame at the new size with gain 17, then rebuilds it again through
     * recreateFrame if a pendingGain is waiting.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        AioSonarMode sonarMode = this.sonarMode;
        AioSonarRenderer frame = this.sonarFrame;
        if (frame != null) {
            frame.release();
        }
        sonarFrame = SonarRenderer2.createSonarFrame(this.configKey, this.context, width, height, sonarMode, 17.0F);
        Float gain = this.pendingGain;
        if (gain != null) {
            recreateFrame(gain.floatValue());
        }
    }

    /**
     * Loads the parameters and colour map, switches the view to render only on request (mode 0,
     * RENDERMODE_WHEN_DIRTY), and builds a frame at the view's current size with gain 17.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        reloadConfig();
        GLSurfaceView view = this.glView;
        view.setRenderMode(0);
        AioSonarRenderer frame = this.sonarFrame;
        if (frame != null) {
            frame.release();
        }

        this.sonarFrame = SonarRenderer2.createSonarFrame(
                this.configKey, this.context,
                view.getWidth(), view.getHeight(),
                this.sonarMode, 17.0F
        );
    }
}
