/*
 * Draws two sonar channels, down and forward, in one GL surface. For each channel it builds three
 * matrices from the channel config, the aspect ratio and that channel's zoom and pan: a base
 * matrix for the wave overlay, a model matrix for the track and a lines matrix for the range
 * lines. Each frame it multiplies them with a fixed view matrix and draws overlay, track, range
 * lines and then an axis line on top. Config events arrive on an EventBus background thread and
 * only set flags or line scales, which onDrawFrame then uses on the GL thread. onSurfaceCreated
 * must run before onSurfaceChanged, because it creates the configs and renderers that the
 * transforms use.
 */
package app.live.render;

import app.render.CircleGuide;
import app.render.GridLineRenderer;
import app.render.LiveSonarRenderer;
import app.render.OverlayRenderer;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.ViewBinder;
import app.sonar3.SonarMath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import config.ConfigCache;

import util.AccessibilityUtils;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.live.model.ScaleFactor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.ThreadMode;

public final class LiveGLRenderer implements GLSurfaceView.Renderer {

    /**
     * Key passed to ViewBinder, SonarMath and the track renderers to pick the data source.
     */
    public final String dataPath;

    /**
     * About 2.83; the update methods multiply it by the channel zoom, and the down base matrix and
     * the axis matrix use it on its own.
     */
    public final float baseScale = (float) Math.sqrt(2) * 2;
    public ConfigBean downConfig;
    public ConfigBean forwardConfig;
    public GlobalConfigBean globalConfig;

    public LiveGLRenderer(String dataPath) {
        this.dataPath = dataPath;
    }

    // ===== Matrices =====
    public final float[] downMvp = new float[16];
    public final float[] forwardMvp = new float[16];
    /**
     * Both views look from z=1 toward the origin and differ only in their up vector, so the two
     * channels come out with different rotations.
     */
    public final float[] downView = new float[16];
    public final float[] forwardView = new float[16];
    public final float[] axisMatrix = new float[16];
    /**
     * downModel carries the install-depth shift and the simulator scale and is used for the track.
     * downLinesModel has neither and is used for range lines. downBaseMatrix has no pan or zoom
     * and is used for the wave overlay.
     */
    public final float[] downModel = new float[16];
    public final float[] forwardModel = new float[16];
    public final float[] downLinesModel = new float[16];
    public final float[] forwardLinesModel = new float[16];
    public final float[] downBaseMatrix = new float[16];
    public final float[] forwardBaseMatrix = new float[16];

    // ===== 缩放 / 居中修正 =====
    public float downZoom = 1f;
    /**
     * Pan in projection units. It is applied before every other step, so zoom does not scale it,
     * and zoomAt keeps the Y value at 0 or above.
     */
    public float downOffsetX = 0f;
    public float downOffsetY = 0f;

    public float forwardZoom = 1f;
    public float forwardOffsetX = 0f;
    public float forwardOffsetY = 0f;

    // ===== Renderers =====
    public OverlayRenderer downWaveRenderer;
    public OverlayRenderer forwardWaveRenderer;

    public LiveSonarRenderer downTrackRenderer;
    public LiveSonarRenderer forwardTrackRenderer;

    public GridLineRenderer downRangeLines;
    public GridLineRenderer forwardRangeLines;

    /**
     * Supplies the program, vertices, colour and vertex count for the axis line drawn last in each
     * frame.
     */
    public CircleGuide lineBuffer;

    /**
     * Set in onSurfaceChanged; zoomAt and updateForwardTransform divide by them.
     */
    public int viewWidth;
    public int viewHeight;

    // ===========================================================
    // 投影
    // ===========================================================
    public float aspect;

    /**
     * Matrix.translateM and scaleM post-multiply, so the steps written last act on vertices first.
     * Each matrix starts as an orthographic projection spanning x in [-aspect, aspect] and y in
     * [-1, 1]. Then comes the pan, then an anchor 0.6*aspect left and 1 up, which puts the origin
     * at the top edge, one fifth of the width in. Example: installDepth 50 and range 10 shift the
     * model down by 2*50/100/10 = 0.1.
     */
    public final void updateDownTransform() {
        float s = aspect;

        Matrix.orthoM(downModel, 0, -s, s, -1f, 1f, 0f, 1f);
        Matrix.orthoM(downLinesModel, 0, -s, s, -1f, 1f, 0f, 1f);
        Matrix.orthoM(downBaseMatrix, 0, -s, s, -1f, 1f, 0f, 1f);

        Matrix.translateM(downModel, 0, downOffsetX, downOffsetY, 0f);
        Matrix.translateM(downLinesModel, 0, downOffsetX, downOffsetY, 0f);

        Matrix.translateM(downModel, 0, -s * 0.6f, 0f, 0f);
        Matrix.translateM(downLinesModel, 0, -s * 0.6f, 0f, 0f);

        Matrix.translateM(downModel, 0, 0f, 1f, 0f);
        Matrix.translateM(downLinesModel, 0, 0f, 1f, 0f);
        Matrix.translateM(downModel, 0, 0f, -2f * downConfig.getInstallDepth() / 100f /
                downConfig.getRange(), 0f);

        Matrix.translateM(downBaseMatrix, 0, -s * 0.6f, 1f, 0f);
        // Hscale stretches only x, and only for the model and lines matrices; the base matrix
        // stays unstretched.
        Matrix.scaleM(downModel, 0, downConfig.getHscale(), 1f, 1f);
        Matrix.scaleM(downLinesModel, 0, downConfig.getHscale(), 1f, 1f);

        if (globalConfig.getSimulator()) {
            // In simulator mode the track is scaled by the channel-1 range over the configured
            // range, for example 20/10 doubles it. The range lines are left unscaled.
            Float channel1Range = ViewBinder.getInstance()
                    .getChannel1Range(dataPath);
            float scale = channel1Range / downConfig.getRange();
            Matrix.scaleM(downModel, 0, scale, scale, 1f);
        }

        // With downZoom 2 the model and lines get 2*2.83 ≈ 5.66, while the base matrix keeps 2.83,
        // so the overlay does not zoom.
        float scale = downZoom * baseScale;
        Matrix.scaleM(downModel, 0, scale, scale, 1f);
        Matrix.scaleM(downLinesModel, 0, scale, scale, 1f);
        Matrix.scaleM(downBaseMatrix, 0, baseScale, baseScale, 1f);
    }

    /**
     * Mirrors updateDownTransform, with a different anchor and scaling. The translation by
     * 0.4*aspect followed by -aspect nets -0.6*aspect, the same column as the down channel, which
     * zoomAt's tap conversion relies on. The base matrix is moved left but not up, and is
     * stretched 3x in x without baseScale.
     */
    public final void updateForwardTransform() {
        float s = aspect;

        Matrix.orthoM(forwardModel, 0, -s, s, -1f, 1f, 0f, 1f);
        Matrix.orthoM(forwardLinesModel, 0, -s, s, -1f, 1f, 0f, 1f);
        Matrix.orthoM(forwardBaseMatrix, 0, -s, s, -1f, 1f, 0f, 1f);

        Matrix.translateM(forwardModel, 0, forwardOffsetX, forwardOffsetY, 0f);
        Matrix.translateM(forwardLinesModel, 0, forwardOffsetX, forwardOffsetY, 0f);

        Matrix.translateM(forwardModel, 0, s * 0.4f, 0f, 0f);
        Matrix.translateM(forwardLinesModel, 0, s * 0.4f, 0f, 0f);

        Matrix.translateM(forwardModel, 0, -s, 1f, 0f);
        Matrix.translateM(forwardLinesModel, 0, -s, 1f, 0f);
        Matrix.translateM(forwardModel, 0, 0f, -2f * forwardConfig.getInstallDepth() / 100f /
                forwardConfig.getRange(), 0f);

        Matrix.translateM(forwardBaseMatrix, 0, -s * 0.6f, 0f, 0f);
        // Uniform scale from four fifths of the width over the height: a 1000x500 view gives
        // 800/500 = 1.6.
        float wh = ((float) viewWidth * 4 / 5) / viewHeight;
        Matrix.scaleM(forwardModel, 0, wh, wh, 1f);
        Matrix.scaleM(forwardLinesModel, 0, wh, wh, 1f);


        // Vscale stretches only y, after the uniform scale, so it changes the model's shape.
        Matrix.scaleM(forwardModel, 0, 1f, forwardConfig.getVscale(), 1f);
        Matrix.scaleM(forwardLinesModel, 0, 1f, forwardConfig.getVscale(), 1f);

        if (globalConfig.getSimulator()) {
            Float range = ViewBinder.getInstance()
                    .getRange(dataPath);
            float scale = range / forwardConfig.getRange();
            Matrix.scaleM(forwardModel, 0, scale, scale, 1f);
        }

        float tempScale = baseScale * forwardZoom;

        Matrix.scaleM(forwardModel, 0, tempScale, tempScale, 1f);
        Matrix.scaleM(forwardLinesModel, 0, tempScale, tempScale, 1f);
        Matrix.scaleM(forwardBaseMatrix, 0, 3f, 1f, 1f);
    }

    // Zooms the chosen channel around the touch point; a zoom of 1 resets the offsets
    public final void zoomAt(float scale, float x, float y, boolean isDown) {
        if (isDown) {
            float oldZoom = downZoom;
            float newZoom = downZoom * scale;
            if (newZoom < 1f) newZoom = 1f;

            if (newZoom == 1f) {
                downZoom = 1f;
                downOffsetX = 0f;
                downOffsetY = 0f;
            } else {
                // Converts the touch from pixels to projection units measured from the anchor: x =
                // 0.2*viewWidth gives tapX 0, and y grows downward from the top edge, so tapY is
                // never positive.
                float tapX = (x * 2f / viewWidth - 0.4f);
                float tapY = -(y * 2f / viewHeight);

                float sceneX = tapX * (aspect);
                float sceneY = tapY;

                // The expression reduces to (scene - offset) * (newZoom/oldZoom - 1), which keeps
                // the point under the finger in place. Example: offset 0, scene 0.5, zoom 1 to 2
                // gives offset -0.5, and -0.5 + 2*0.5 = 0.5.
                downOffsetX -= ((sceneX - downOffsetX) / oldZoom) * (newZoom / oldZoom - 1f) *
                        oldZoom;
                downOffsetY -= ((sceneY - downOffsetY) / oldZoom) * (newZoom / oldZoom - 1f) *
                        oldZoom;
                downZoom = newZoom;
            }
            // A negative Y pan would push the image down from the top anchor, so it is held at 0.
            if (downOffsetY < 0f) {
                downOffsetY = 0f;
            }

            // Posts the new state first, then rebuilds the matrices at once, on the caller's
            // thread.
            postDownScale();
            updateDownTransform();
        } else {
            float oldZoom = forwardZoom;
            float newZoom = forwardZoom * scale;
            if (newZoom < 1f) newZoom = 1f;

            if (newZoom == 1f) {
                forwardZoom = 1f;
                forwardOffsetX = 0f;
                forwardOffsetY = 0f;
            } else {
                // Uses the same tap conversion as the down branch; it fits because both channels
                // share the -0.6*aspect anchor column.
                float tapX = (x * 2f / viewWidth - 0.4f);
                float tapY = -(y * 2f / viewHeight);

                float sceneX = tapX * (aspect);
                float sceneY = tapY;

                forwardOffsetX -= ((sceneX - forwardOffsetX) / oldZoom) * (newZoom / oldZoom -
                        1f) * oldZoom;
                forwardOffsetY -= ((sceneY - forwardOffsetY) / oldZoom) * (newZoom / oldZoom -
                        1f) * oldZoom;
                forwardZoom = newZoom;
            }
            if (forwardOffsetY < 0f) {
                forwardOffsetY = 0f;
            }

            postForwardScale();
            updateForwardTransform();
        }
    }

    /**
     * Turns the pan into fractions of the view: the projection is 2*aspect wide and 2 tall, so
     * offsetX = aspect posts 0.5, meaning half the width.
     */
    public final void postDownScale() {
        ScaleFactor scaleFactor = new ScaleFactor(downZoom, downOffsetX / aspect / 2, downOffsetY
                / 2, "KEY_LIVEMINI_DOWN");
        scaleFactor.getOffsetRateX();
        scaleFactor.getOffsetRateY();
        // Posts code 7015 with the zoom and pan fractions on the default EventBus.
        EventBus.getDefault().post(new MessageEvent(7015, scaleFactor));
    }

    public final void postForwardScale() {
        ScaleFactor scaleFactor = new ScaleFactor(forwardZoom, forwardOffsetX / aspect / 2,
                forwardOffsetY / 2, "KEY_LIVEMINI_FORWARD");
        scaleFactor.getOffsetRateX();
        scaleFactor.getOffsetRateY();
        EventBus.getDefault().post(new MessageEvent(7015, scaleFactor));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfigUpdate(MessageEvent event) {
        int code = event.getCode();

        if (7005 == code) {
            // mark the channel's transform for a rebuild on the GL thread
            switch (event.getStr()) {
                case "KEY_LIVEMINI_DOWN":
                    // Only sets a flag here; onDrawFrame performs the rebuild, so the matrices are
                    // written only on the GL thread.
                    downRebuildPending = true;
                    break;
                case "KEY_LIVEMINI_FORWARD":
                    forwardRebuildPending = true;
                    break;
            }
        } else if (8010 == code) {
            // start drawing the channel's track
            switch (event.getStr()) {
                case "KEY_LIVEMINI_DOWN":
                    downUpdated = true;
                    break;
                case "KEY_LIVEMINI_FORWARD":
                    forwardUpdated = true;
                    break;
            }
        } else if (7004 == code || 3004 == code) {
            // recompute the channel's line scale
            switch (event.getStr()) {
                case "KEY_LIVEMINI_DOWN":
                    // Computed directly on the background thread and read by onDrawFrame. Example:
                    // rows 1414 over 1000 samples gives 1414/1.414/1000 = 1.0.
                    downLineScale = SonarMath.getRows2(dataPath, "KEY_LIVEMINI_DOWN") / 1.414f / SonarMath.getSampleCount(dataPath, "KEY_LIVEMINI_DOWN");
                    break;
                case "KEY_LIVEMINI_FORWARD":
                    forwardLineScale = SonarMath.getRows2(dataPath, "KEY_LIVEMINI_FORWARD") / 1.414f / SonarMath.getSampleCount(dataPath, "KEY_LIVEMINI_FORWARD");
                    break;
            }
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The check keeps a recreated surface from registering the same renderer twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Depth and stencil tests are off and alpha blending is on, so each later draw simply
        // layers over the earlier ones in call order.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        Matrix.setLookAtM(downView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, -1f, 0f);
        Matrix.setLookAtM(forwardView, 0, 0f, 0f, 1f, 0f, 0f, 0f, -1f, 0f, 0f);

        // Configs and renderers are created here, and onSurfaceChanged and onDrawFrame dereference
        // them without checks.
        downConfig = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_DOWN");
        forwardConfig = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_FORWARD");

        downWaveRenderer = new OverlayRenderer(downConfig, true, true);
        forwardWaveRenderer = new OverlayRenderer(forwardConfig, true, false);

        downTrackRenderer = new LiveSonarRenderer(downConfig, dataPath, true, true);
        forwardTrackRenderer = new LiveSonarRenderer(forwardConfig, dataPath, true, false);

        downRangeLines = new GridLineRenderer(downConfig, true, true);
        forwardRangeLines = new GridLineRenderer(forwardConfig, true, false);

        lineBuffer = new CircleGuide();
        // Fetched after the renderers but before any transform is built; the first build happens
        // in onSurfaceChanged.
        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        downLineScale = SonarMath.getRows2(dataPath, "KEY_LIVEMINI_DOWN") / 1.414f / SonarMath.getSampleCount(dataPath, "KEY_LIVEMINI_DOWN");
        forwardLineScale = SonarMath.getRows2(dataPath, "KEY_LIVEMINI_FORWARD") / 1.414f / SonarMath.getSampleCount(dataPath, "KEY_LIVEMINI_FORWARD");
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        GLES20.glViewport(0, 0, w, h);

        aspect = (float) w / h;

        // Each of the six renderers gets the new aspect ratio before the matrices are rebuilt.
        downRangeLines.ratio = aspect;
        downTrackRenderer.renderRatio = aspect;
        forwardRangeLines.ratio = aspect;
        forwardTrackRenderer.renderRatio = aspect;
        downWaveRenderer.ratio = aspect;
        forwardWaveRenderer.ratio = aspect;

        // The axis starts at the same top anchor as the channels, is turned 45 degrees
        // counterclockwise (-45 about the -z axis) and scaled by baseScale, without zoom or pan.
        Matrix.orthoM(axisMatrix, 0, -aspect, aspect, -1f, 1f, 0f, 1f);

        Matrix.translateM(axisMatrix, 0, -aspect * 0.6f, 0f, 0f);

        Matrix.translateM(axisMatrix, 0, 0f, 1f, 0f);
        Matrix.rotateM(axisMatrix, 0, -45f, 0f, 0f, -1f);
        Matrix.scaleM(axisMatrix, 0, baseScale, baseScale, 1f);

        // These builds need viewWidth, viewHeight and aspect, which were set just above.
        updateDownTransform();
        updateForwardTransform();
    }

    /**
     * Set by event 8010; until then the channel's track is not drawn.
     */
    public boolean downUpdated = false;
    public boolean forwardUpdated = false;

    /**
     * Volatile because the EventBus thread writes these and the GL thread reads them.
     */
    private volatile boolean downRebuildPending = false;
    private volatile boolean forwardRebuildPending = false;

    public float downLineScale;
    public float forwardLineScale;

    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (downRebuildPending) {
            // The flag is cleared before the rebuild, so a request that arrives during the rebuild
            // still triggers one on the next frame.
            downRebuildPending = false;
            updateDownTransform();
        }
        if (forwardRebuildPending) {
            forwardRebuildPending = false;
            updateForwardTransform();
        }

        // Wave overlays are drawn first, with the base matrices, so they sit under the tracks,
        // lines and axis.
        Matrix.multiplyMM(downMvp, 0, downBaseMatrix, 0, downView, 0);
        downWaveRenderer.draw(downMvp);

        Matrix.multiplyMM(forwardMvp, 0, forwardBaseMatrix, 0, forwardView, 0);
        forwardWaveRenderer.draw(forwardMvp);

        // Works on a copy so the per-frame line scale does not pile up in downModel from frame to
        // frame.
        float[] downModel_ = new float[16];
        System.arraycopy(downModel, 0, downModel_, 0, 16);
        Matrix.scaleM(downModel_, 0, downLineScale, downLineScale, 1f);

        float[] forwardModel_ = new float[16];
        System.arraycopy(forwardModel, 0, forwardModel_, 0, 16);
        Matrix.scaleM(forwardModel_, 0, forwardLineScale, forwardLineScale, 1f);

        if (downUpdated) {
            // downMvp and forwardMvp are reused as scratch for each pass, so each pass must
            // compute its product right before drawing.
            Matrix.multiplyMM(downMvp, 0, downModel_, 0, downView, 0);
            downTrackRenderer.render(downMvp);
        }

        if (forwardUpdated) {
            Matrix.multiplyMM(forwardMvp, 0, forwardModel_, 0, forwardView, 0);
            forwardTrackRenderer.render(forwardMvp);
        }

        // Range lines use the lines matrix, so they skip the install-depth shift, the simulator
        // scale and the line scale.
        if (downConfig.getIsRangeLinesShow()) {
            Matrix.multiplyMM(downMvp, 0, downLinesModel, 0, downView, 0);
            downRangeLines.draw(downMvp);
        }

        if (forwardConfig.getIsRangeLinesShow()) {
            Matrix.multiplyMM(forwardMvp, 0, forwardLinesModel, 0, forwardView, 0);
            forwardRangeLines.draw(forwardMvp);
        }

        Matrix.multiplyMM(downMvp, 0, axisMatrix, 0, downView, 0);
        // The axis is drawn last, on top of everything. The position attribute enabled by
        // prepareDraw is disabled again after the draw call.
        int posHandle = AccessibilityUtils.prepareDraw(lineBuffer.program, lineBuffer.vertexBuffer,
                downMvp, lineBuffer.color);
        GLES20.glLineWidth(8f);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lineBuffer.vertexCount);
        GLES20.glDisableVertexAttribArray(posHandle);
    }
}
