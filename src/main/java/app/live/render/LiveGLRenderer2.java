/*
 * Renders one live sonar view with OpenGL ES 2.0 for a given device and view key. It draws a
 * background grid, the sonar overlay, a guide line strip, range lines and, for the
 * KEY_LIVEMINI_LIVEFLASHER key, a flasher layer. GLSurfaceView calls onSurfaceCreated first, which
 * registers for EventBus, sets GL state and the view matrix, loads the per-key config and builds
 * the drawing helpers. onSurfaceChanged then records the size and builds the per-layer matrices,
 * and onDrawFrame multiplies each layer matrix with the view matrix. Zoom and pan live in zoom,
 * offsetX and offsetY; zoomAt changes them, clamps them, publishes them as a 7015 event and
 * rebuilds the matrices.
 */
package app.live.render;

import app.render.CircleGuide;
import app.render.GridLineRenderer;
import app.render.LiveSonarRenderer;
import app.render.OverlayRenderer;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.UnitUtils;
import app.sonar.ui.ViewBinder;
import app.sonar3.SonarMath;

import util.AccessibilityUtils;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.caltelio.common.iprovider.AioDataService;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.live.model.ScaleFactor;
import com.caltelio.live.view.opengl.LiveGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.ThreadMode;

import static android.opengl.GLES20.*;

/**
 * The keyName field is read in every switch but never assigned in this class, so it must be set
 * before the surface is created; a switch on a null String throws NullPointerException.
 */
public final class LiveGLRenderer2 implements GLSurfaceView.Renderer {

    public final LiveGLSurfaceView surfaceView;
    public final String deviceId;
    /**
     * Extra uniform scale applied only to the overlay layer, computed as rows2 / 1.414 /
     * sampleCount; for example, rows2 1414 and sampleCount 500 give 2.0, and a sampleCount of 0
     * yields a float Infinity or NaN rather than an exception.
     */
    public float sizeScale;
    public int viewWidth, viewHeight;
    /**
     * Scratch result reused by every layer in onDrawFrame; each multiplyMM overwrites it, so it
     * carries nothing between layers.
     */
    public final float[] mvpMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    /**
     * Model, range-line, flasher and axis matrices are rebuilt from scratch by updateMatrices,
     * because orthoM overwrites them, so transforms never pile up across calls.
     */
    public final float[] modelMatrix = new float[16];
    public final float[] rangeLinesMatrix = new float[16];
    public final float[] flasherMatrix = new float[16];
    /**
     * About 2.828, the final scale shared by all four layer matrices.
     */
    public final float diagonalSize = (float) Math.sqrt(2.0) * 2.0f;

    /**
     * Zoom is kept at 1 or above by zoomAt; offsets are in projection units before the final
     * diagonal scale.
     */
    public float zoom = 1.0f;
    public float offsetX = -0.0f;
    public float offsetY = -0.0f;
    /**
     * Width divided by height, set in onSurfaceChanged; the orthographic box spans -aspectRatio to
     * aspectRatio horizontally.
     */
    public float aspectRatio;

    public GridLineRenderer rangeLineRenderer;

    public LiveSonarRenderer overlayRenderer;

    public OverlayRenderer gridRenderer;

    public AioDataService flasherService;

    public final float[] axisMatrix = new float[16];

    public ConfigBean config;
    public String keyName;
    public CircleGuide axisBuffer;
    public GlobalConfigBean globalConfig;
    /**
     * Set only by a message with code 8010 and never cleared here, so the overlay stays hidden
     * until that message arrives.
     */
    public boolean overlayRequested = false;

    /**
     * Limits panning to one side per key: forward and down views keep offsetY at 0 or above, the
     * two full panoramic keys keep it at 0 or below, and the mini panoramic key keeps offsetX at 0
     * or below; unknown keys are not clamped.
     */
    public final void clampOffsets() {
        switch (keyName) {
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVE_DOWN":
            case "KEY_LIVEMINI_LIVEFLASHER":
            case "KEY_LIVEMINI_FORWARD":
                if (offsetY < 0) offsetY = 0f;
                break;
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVELITE_PANORAMIC":
                if (offsetY > 0) offsetY = 0f;
                break;
            case "KEY_LIVEMINI_PANORAMIC":
                if (offsetX > 0) offsetX = 0f;
                break;
        }
    }

    /**
     * Needs config, globalConfig and the view size, so it is only usable after onSurfaceCreated
     * and onSurfaceChanged have run.
     */
    public final void updateMatrices() {

        // Same orthographic box for every layer; near 0 and far 1 fit the flat geometry drawn at z
        // 0.
        Matrix.orthoM(modelMatrix, 0, -aspectRatio, aspectRatio, -1, 1, 0, 1);
        Matrix.orthoM(rangeLinesMatrix, 0, -aspectRatio, aspectRatio, -1, 1, 0, 1);
        Matrix.orthoM(flasherMatrix, 0, -aspectRatio, aspectRatio, -1, 1, 0, 1);
        Matrix.orthoM(axisMatrix, 0, -aspectRatio, aspectRatio, -1, 1, 0, 1);

        // Pan offsets move the model, range-line and flasher layers but not axisMatrix, so the
        // grid stays put while the view pans.
        Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
        Matrix.translateM(rangeLinesMatrix, 0, offsetX, offsetY, 0);
        Matrix.translateM(flasherMatrix, 0, offsetX, offsetY, 0);

        switch (keyName) {
            case "KEY_LIVE_FORWARD":
                // Shifts the origin left by 0.6 of the half-width and to the y edge at 1.
                Matrix.translateM(modelMatrix, 0, -0.6f * aspectRatio, 1f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, -0.6f * aspectRatio, 1f, 0.0f);
                // Vertical shift from install depth relative to the configured depth, growing with
                // zoom; installDepth 50, depth 10 and zoom 1 give 50 * -2 / 100 / 10 = -0.1.
                float y = config.getInstallDepth() * -2.0f / 100.0f / config.getDepth() * zoom;
                Matrix.translateM(modelMatrix, 0, 0.0f, y, 0.0f);
                // Horizontal stretch of 0.8 times width over height; a 1000 by 500 view gives 1.6.
                float aspect2 = viewWidth * 4.0f / 5.0f / viewHeight;
                Matrix.translateM(axisMatrix, 0, 0.0f, 1.0f, 0.0f);
                Matrix.scaleM(modelMatrix, 0, aspect2, 1f, 1f);
                Matrix.scaleM(rangeLinesMatrix, 0, aspect2, 1f, 1f);
                // In simulator mode the larger of the ViewBinder range and depth is divided by the
                // config range for x and by the config depth for y.
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    float depth = ViewBinder.getInstance().getDepth(deviceId);
                    float maxRange = Math.max(range, depth);
                    Matrix.scaleM(modelMatrix, 0, maxRange / config.getRange(), maxRange / config.getDepth(), 1);
                } else {
                    // Otherwise the shorter side is stretched by the ratio: range 20 and depth 10
                    // scale y by 2, while range 10 and depth 20 scale x by 2.
                    if (config.getRange() >= config.getDepth()) {
                        Matrix.scaleM(modelMatrix, 0, 1, config.getRange() / config.getDepth(), 1);
                    } else {
                        Matrix.scaleM(modelMatrix, 0, config.getDepth() / config.getRange(), 1, 1);
                    }
                }
                break;
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVE_DOWN":
                Matrix.translateM(modelMatrix, 0, 0.0f, 1f, 0.0f);
                // Same install-depth shift as the forward case, but divided by range rather than
                // depth.
                y = config.getInstallDepth() * -2.0f / 100.0f / config.getRange() * zoom;
                Matrix.translateM(modelMatrix, 0, 0.0f, y, 0.0f);
                Matrix.scaleM(modelMatrix, 0, config.getHscale(), 1f, 1f);
                Matrix.translateM(rangeLinesMatrix, 0, 0.0f, 1.0f, 0.0f);
                Matrix.scaleM(rangeLinesMatrix, 0, config.getHscale(), 1f, 1f);
                Matrix.translateM(flasherMatrix, 0, 0.0f, 1.0f, 0.0f);
                Matrix.scaleM(flasherMatrix, 0, config.getHscale(), 1f, 1f);
                // The flasher layer is rotated by the install angle around -z, so positive angles
                // turn it clockwise in the projected space.
                float angle = config.getInstallAngle();
                Matrix.rotateM(flasherMatrix, 0, angle, 0.0f, 0.0f, -1.0f);
                Matrix.translateM(axisMatrix, 0, 0.0f, 1.0f, 0.0f);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    Matrix.scaleM(modelMatrix, 0, range / config.getRange(), range / config.getRange(), 1);
                }
                break;
            // Panoramic views anchor at y -1, the opposite edge from the forward and down views,
            // which matches the opposite clamp in clampOffsets.
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVELITE_PANORAMIC":
                Matrix.translateM(modelMatrix, 0, 0f, -1.0f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, 0f, -1.0f, 0.0f);
                Matrix.translateM(flasherMatrix, 0, 0f, -1.0f, 0.0f);
                Matrix.translateM(axisMatrix, 0, 0.0f, -1.0f, 0.0f);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    Matrix.scaleM(modelMatrix, 0, range / config.getRange(), range / config.getRange(), 1);
                }
                break;
            case "KEY_LIVEMINI_PANORAMIC":
                Matrix.translateM(modelMatrix, 0, -aspectRatio, 0f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, -aspectRatio, 0f, 0.0f);
                Matrix.translateM(flasherMatrix, 0, -aspectRatio, 0f, 0.0f);
                Matrix.translateM(axisMatrix, 0, -aspectRatio, 0f, 0.0f);

                // Uniform width-over-height scale applied to all four layers; the axis layer gets
                // it too, unlike in the other cases.
                float scale = (1.0f * viewWidth) / viewHeight;
                Matrix.scaleM(modelMatrix, 0, scale, scale, 1f);
                Matrix.scaleM(rangeLinesMatrix, 0, scale, scale, 1f);
                Matrix.scaleM(flasherMatrix, 0, scale, scale, 1f);
                Matrix.scaleM(axisMatrix, 0, scale, scale, 1f);

                // Vertical config scale applied after the uniform scale, to every layer but the
                // axis.
                Matrix.scaleM(modelMatrix, 0, 1, config.getVscale(), 1);
                Matrix.scaleM(rangeLinesMatrix, 0, 1, config.getVscale(), 1);
                Matrix.scaleM(flasherMatrix, 0, 1, config.getVscale(), 1);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    Matrix.scaleM(modelMatrix, 0, range / config.getRange(), range / config.getRange(), 1);
                }
                break;
            case "KEY_LIVELITE_FORWARD":
                // The view position is passed through UnitUtils.mapRange with bounds 0.2 to 0.8
                // and -0.6 to 0.6 to get the horizontal shift; -0.6 is the fixed shift used for
                // KEY_LIVE_FORWARD.
                float split = UnitUtils.mapRange(config.getViewPosition(), 0.2f, 0.8f, -0.6f, 0.6f);
                Matrix.translateM(modelMatrix, 0, split * aspectRatio, 1f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, split * aspectRatio, 1f, 0.0f);
                y = config.getInstallDepth() * -2.0f / 100.0f / config.getDepth() * zoom;
                Matrix.translateM(modelMatrix, 0, 0.0f, y, 0.0f);
                aspect2 = viewWidth * 4.0f / 5.0f / viewHeight;
                Matrix.translateM(axisMatrix, 0, 0.0f, 1.0f, 0.0f);
                Matrix.scaleM(modelMatrix, 0, aspect2, 1f, 1f);
                Matrix.scaleM(rangeLinesMatrix, 0, aspect2, 1f, 1f);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    float depth = ViewBinder.getInstance().getDepth(deviceId);
                    float maxRange = Math.max(range, depth);
                    Matrix.scaleM(modelMatrix, 0, maxRange / config.getRange(), maxRange / config.getDepth(), 1);
                } else {
                    if (config.getRange() >= config.getDepth()) {
                        Matrix.scaleM(modelMatrix, 0, 1, config.getRange() / config.getDepth(), 1);
                    } else {
                        Matrix.scaleM(modelMatrix, 0, config.getDepth() / config.getRange(), 1, 1);
                    }
                }
                break;
            case "KEY_LIVEMINI_FORWARD":
                Matrix.translateM(modelMatrix, 0, -aspectRatio, 1f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, -aspectRatio, 1f, 0.0f);
                // Unlike the other install-depth shifts, this one is also multiplied by
                // aspectRatio.
                y = config.getInstallDepth() * (aspectRatio * -2.0f) / 100.0f / config.getRange() * zoom;
                Matrix.translateM(modelMatrix, 0, 0.0f, y, 0.0f);

                Matrix.translateM(axisMatrix, 0, -aspectRatio, 0.0f, 0.0f);
                // After the final diagonalSize multiply these factors cancel out, leaving the axis
                // scaled by 4 in x and 1 in y: 4 / 2.828 * 2.828 = 4.
                float aspectx2 = 4.0f / diagonalSize;
                float aspecty2 = 1.0f / diagonalSize;
                Matrix.scaleM(axisMatrix, 0, aspectx2, aspecty2, 1);

                scale = (1.0f * viewWidth) / viewHeight;
                Matrix.scaleM(modelMatrix, 0, scale, scale, 1f);
                Matrix.scaleM(rangeLinesMatrix, 0, scale, scale, 1f);
                Matrix.scaleM(modelMatrix, 0, 1, config.getVscale(), 1);
                Matrix.scaleM(rangeLinesMatrix, 0, 1, config.getVscale(), 1);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    Matrix.scaleM(modelMatrix, 0, range / config.getRange(), range / config.getRange(), 1);
                }
                break;
            case "KEY_LIVEMINI_LIVEFLASHER":
                // Same mapping as the lite forward view, but with bounds 0.25 to 0.75 and -0.5 to
                // 0.5, and it also shifts the flasher layer.
                float split2 = UnitUtils.mapRange(config.getViewPosition(), 0.25f, 0.75f, -0.5f, 0.5f);
                Matrix.translateM(modelMatrix, 0, split2 * aspectRatio, 1f, 0.0f);
                Matrix.translateM(rangeLinesMatrix, 0, split2 * aspectRatio, 1f, 0.0f);
                Matrix.translateM(flasherMatrix, 0, split2 * aspectRatio, 1f, 0.0f);
                y = config.getInstallDepth() * -2.0f / 100.0f / config.getRange() * zoom;
                Matrix.translateM(modelMatrix, 0, 0.0f, y, 0.0f);
                Matrix.scaleM(modelMatrix, 0, config.getHscale(), 1f, 1f);
                Matrix.scaleM(rangeLinesMatrix, 0, config.getHscale(), 1f, 1f);
                Matrix.scaleM(flasherMatrix, 0, config.getHscale(), 1f, 1f);
                angle = config.getInstallAngle();
                Matrix.rotateM(flasherMatrix, 0, angle, 0.0f, 0.0f, -1.0f);
                Matrix.translateM(axisMatrix, 0, 0.0f, 1.0f, 0.0f);
                if (globalConfig.getSimulator()) {
                    float range = ViewBinder.getInstance().getRange(deviceId);
                    Matrix.scaleM(modelMatrix, 0, range / config.getRange(), range / config.getRange(), 1);
                }
                break;
        }

        // Zoom is applied here to every layer except the axis, which gets only diagonalSize, so
        // zooming enlarges the data but not the grid.
        Matrix.scaleM(modelMatrix, 0, diagonalSize * zoom, diagonalSize * zoom, 1);
        Matrix.scaleM(rangeLinesMatrix, 0, diagonalSize * zoom, diagonalSize * zoom, 1);
        Matrix.scaleM(flasherMatrix, 0, diagonalSize * zoom, diagonalSize * zoom, 1);
        Matrix.scaleM(axisMatrix, 0, diagonalSize, diagonalSize, 1);

    }

    // Zooms around the touch point (px, py) so that it stays fixed on screen
    public final void zoomAt(float factor, float px, float py) {
        // Zooming out below 1 is clamped to 1, and reaching exactly 1 resets the pan to the
        // origin.
        float newZoom = zoom * factor;
        if (newZoom < 1.0f) newZoom = 1.0f;

        float worldX = 0.0f;
        float worldY = 0.0f;
        if (newZoom == 1.0f) {
            zoom = 1.0f;
            offsetX = 0f;
            offsetY = 0f;
        } else {
            float gl_x;
            float gl_y;
            // Converts the touch pixel to GL x and y with a per-key bias that matches where each
            // key anchors its origin in updateMatrices; unknown keys use the origin.
            switch (keyName) {
                case "KEY_LIVE_FORWARD":
                case "KEY_LIVELITE_FORWARD":
                    gl_x = 2.0f * px / viewWidth - 0.4f;
                    gl_y = -(2.0f * py / viewHeight);
                    break;
                case "KEY_LIVE_PANORAMIC":
                case "KEY_LIVELITE_PANORAMIC":
                    gl_x = 2.0f * px / viewWidth - 1f;
                    gl_y = 2.0f - 2.0f * py / viewHeight;
                    break;
                case "KEY_LIVEMINI_PANORAMIC":
                    gl_x = 2.0f * px / viewWidth;
                    gl_y = 1f - 2.0f * py / viewHeight;
                    break;
                case "KEY_LIVELITE_DOWN":
                case "KEY_LIVE_DOWN":
                case "KEY_LIVEMINI_DOWN":
                    gl_x = 2.0f * px / viewWidth - 1f;
                    gl_y = -(2.0f * py / viewHeight);
                    break;
                case "KEY_LIVEMINI_FORWARD":
                    gl_x = 2.0f * px / viewWidth;
                    gl_y = -(2.0f * py / viewHeight);
                    break;
                case "KEY_LIVEMINI_LIVEFLASHER":
                    gl_x = 2.0f * px / viewWidth - 1.5f;
                    gl_y = -(2.0f * py / viewHeight);
                    break;
                default:
                    gl_x = 0.0f;
                    gl_y = 0.0f;
            }
            // Only x is widened by aspectRatio, matching the orthographic box's horizontal extent.
            worldX = gl_x * aspectRatio;
            worldY = gl_y;
            // The world point under the finger before the zoom changes: the screen point minus the
            // offset, divided by the zoom.
            float[] world = {
                    (worldX - offsetX) / zoom,
                    (worldY - offsetY) / zoom
            };
            // This reduces to offset - world * (newZoom - zoom), which keeps offset + world * zoom
            // fixed; zoom 1 to 2 with offset 0 and world 0.5 gives offset -0.5, and -0.5 + 0.5 * 2
            // = 0.5 is the same screen point.
            float newOffsetX = offsetX - world[0] * (newZoom / zoom - 1) * zoom;
            float newOffsetY = offsetY - world[1] * (newZoom / zoom - 1) * zoom;
            offsetX = newOffsetX;
            offsetY = newOffsetY;
            zoom = newZoom;
        }

        // Clamping runs after the anchor math, so near a clamped edge the touch point can drift;
        // the clamped values are then published and baked into the matrices.
        clampOffsets();
        publishScaleFactor();
        updateMatrices();

    }

    /**
     * Publishes the zoom with offsets normalised to half the visible span: offsetX is divided by
     * aspectRatio and by 2, offsetY by 2, plus the key, under event code 7015.
     */
    public final void publishScaleFactor() {
        ScaleFactor factor = new ScaleFactor(zoom, offsetX / aspectRatio / 2.0f, offsetY / 2.0f, keyName);
        factor.getOffsetRateX();
        factor.getOffsetRateY();
        EventBus.getDefault().post(new MessageEvent(7015, factor));
    }

    public LiveGLRenderer2(String deviceId, LiveGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.deviceId = deviceId;
    }

    /**
     * Runs on an EventBus background thread; synchronized on this renderer, as onDrawFrame is, so
     * a handled message and a frame do not interleave.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onConfigUpdate(MessageEvent event) {
        if (7005 == event.getCode()) {
            updateMatrices();
        } else if (8010 == event.getCode()) {
            overlayRequested = true;
        } else if (7004 == event.getCode() || 3004 == event.getCode()) {
            // Only size messages whose string matches this view's key recompute sizeScale, using
            // the same formula as onSurfaceCreated.
            if (keyName.equals(event.getStr())) {
                int sampleCount = SonarMath.getSampleCount(deviceId, keyName);
                int rows2 = SonarMath.getRows2(deviceId, keyName);
                sizeScale = (rows2 / 1.414f) / sampleCount;
            }
        }
    }

    @Override
    public final synchronized void onDrawFrame(GL10 gl) {
        // Draw order sets the stacking under alpha blending: grid, overlay, guide line, range
        // lines, then flasher.
        glClear(GL_COLOR_BUFFER_BIT);
        Matrix.multiplyMM(mvpMatrix, 0, axisMatrix, 0, viewMatrix, 0);
        gridRenderer.draw(mvpMatrix);

        // Works on a copy so the per-frame sizeScale multiply does not accumulate into modelMatrix
        // across frames.
        float[] model = new float[16];
        System.arraycopy(modelMatrix, 0, model, 0, 16);

        Matrix.scaleM(model, 0, sizeScale, sizeScale, 1);//文件计算不能覆盖，增加sizeScale

        Matrix.multiplyMM(mvpMatrix, 0, model, 0, viewMatrix, 0);
        if (overlayRequested) {
            overlayRenderer.render(mvpMatrix);
        }

        if (config.getIsRangeLinesShow()) {
            // The guide line is drawn only for keys other than the three forward keys, and only
            // when the fine grid is off; it reuses the flasher matrix, so it follows the
            // install-angle rotation.
            if (!"KEY_LIVE_FORWARD".equals(keyName) &&
                    !"KEY_LIVELITE_FORWARD".equals(keyName) &&
                    !"KEY_LIVEMINI_FORWARD".equals(keyName)) {
                if (!config.getFineGrid()) {
                    System.arraycopy(flasherMatrix, 0, model, 0, 16);
                    Matrix.multiplyMM(mvpMatrix, 0, model, 0, viewMatrix, 0);
                    // Binds the guide's program, vertices, matrix and colour and returns the
                    // position attribute handle, which is disabled again after the draw.
                    int aPositionHandle = AccessibilityUtils.bindProgram(axisBuffer.program, axisBuffer.vertexBuffer, mvpMatrix, axisBuffer.color);
                    glLineWidth(8);
                    glDrawArrays(GL_LINE_STRIP, 0, axisBuffer.vertexCount);
                    glDisableVertexAttribArray(aPositionHandle);
                }
            }
            // Range lines are drawn whenever they are enabled in the config, whatever the key.
            Matrix.multiplyMM(mvpMatrix, 0, rangeLinesMatrix, 0, viewMatrix, 0);
            rangeLineRenderer.draw(mvpMatrix);
        }

        // The flasher layer is drawn only for this key, after everything else so it sits on top.
        if ("KEY_LIVEMINI_LIVEFLASHER".equals(keyName)) {
            AioDataService service = (AioDataService) flasherService;
            service.draw();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {

        // Size and aspect must be stored before updateMatrices, which reads them.
        viewWidth = width;
        viewHeight = height;
        glViewport(0, 0, width, height);
        aspectRatio = (float) width / (float) height;

        updateMatrices();
        // Relies on flasherService having been set in onSurfaceCreated, which GLSurfaceView runs
        // before this callback.
        AioDataService service = (AioDataService) flasherService;
        service.onSurfaceChanged(surfaceView.getContext(), width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This callback runs again whenever the GL context is recreated, so the check keeps the
        // renderer from registering with EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Black background, no depth test, alpha blending

        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glDisable(GL_DEPTH_TEST);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        // With depth and stencil tests off, later draws simply blend over earlier ones.
        glDisable(GL_STENCIL_TEST);

        switch (keyName) {
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVE_DOWN":
            case "KEY_LIVEMINI_LIVEFLASHER":
                // The camera sits at z 1 looking at the origin; the up vector decides the
                // on-screen orientation, flipped vertically here compared with the panoramic keys.
                Matrix.setLookAtM(viewMatrix, 0,
                        0.0f, 0.0f, 1.0f,
                        0.0f, 0.0f, 0.0f,
                        0.0f, -1.0f, 0.0f);           // up Y-
                break;
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVELITE_PANORAMIC":
                Matrix.setLookAtM(viewMatrix, 0,
                        0.0f, 0.0f, 1.0f,
                        0.0f, 0.0f, 0.0f,
                        0.0f, 1.0f, 0.0f);  // up Y+
                break;
            case "KEY_LIVEMINI_PANORAMIC":
            case "KEY_LIVEMINI_FORWARD":
                // An up vector along -x turns these two views a quarter turn, so their long axis
                // runs vertically on screen.
                Matrix.setLookAtM(viewMatrix, 0,
                        0.0f, 0.0f, 1.0f,
                        0.0f, 0.0f, 0.0f,
                        -1.0f, 0.0f, 0.0f);                // up X-
                break;
        }

        // Config is loaded per key before any helper is built, since every helper takes it.
        this.config = ConfigCache.getInstance().getConfig(keyName);
        gridRenderer = new OverlayRenderer(this.config, false, false);
        overlayRenderer = new LiveSonarRenderer(this.config, deviceId, false, false);
        axisBuffer = new CircleGuide(this.config);
        rangeLineRenderer = new GridLineRenderer(this.config, false, false);

        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        this.flasherService = ModuleService.getAioDataService();
        // The flasher is set up with the view's size at creation time; onSurfaceChanged later
        // passes the current size.
        this.flasherService.initFlasher(surfaceView.getContext(), surfaceView.getWidth(), surfaceView.getHeight());

        int sampleCount = SonarMath.getSampleCount(deviceId, this.keyName);
        int rows2 = SonarMath.getRows2(deviceId, this.keyName);

        // Initial overlay scale; size messages for this key replace it later.
        sizeScale = (rows2 / 1.414f) / sampleCount;
    }

}
