/*
 * Draws a rectangular range grid as GL_LINES. buildVertices turns the config's range, depth and
 * fine-grid setting into horizontal lines at equal y steps and vertical lines at equal x steps
 * mirrored about x=0. draw issues them only while range lines are shown. EventBus code 7006
 * rebuilds the geometry and code 7017 rebuilds the color from grid brightness. The rebuild and
 * draw both lock the instance, so draw never pairs a vertexCount from one build with the buffer
 * from another. color is volatile and replaced whole.
 */
package app.render;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.opengl.GLES20;
import android.opengl.GLES30;

import app.sonar3.SonarUtils;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.live.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.ThreadMode;

import util.AccessibilityUtils;

/**
 * 网格线渲染器（完全独立的着色器和缓冲区管理）
 * 负责范围线的绘制
 */
public final class GridLineRenderer {
    public final ConfigBean config;

    public int vertexCount;
    public FloatBuffer vertexBuffer;
    public float[] vertices;
    public final int program;
    public float ratio = 1.0f;
    public volatile float[] color;

    public GridLineRenderer(ConfigBean config, boolean renderActiveOverlay, boolean renderActiveImage) {
        this.config = config;

        // 初始化独立的顶点数据
        this.vertices = buildVertices();
        // The alpha follows the grid brightness; the rgb stays white.
        this.color = new float[]{1.0f, 1.0f, 1.0f, config.getGridBrightness()};
        // Each vertex is three floats.
        this.vertexCount = vertices.length / 3;

        // 创建独立的缓冲区
        this.vertexBuffer = AccessibilityUtils.createFloatBuffer(vertices);

        // 创建独立的着色器程序
        this.program = AccessibilityUtils.createProgram(AccessibilityUtils.loadShader(R.raw.baseline_vsh),
                AccessibilityUtils.loadShader(R.raw.range_line));

        // 设置着色器参数
        GLES20.glUseProgram(program);
        // glUniform writes to the program in use, which is why glUseProgram comes first.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uComb"), renderActiveOverlay ? 1 : 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "isL"), renderActiveImage ? 1 : 0);

        EventBus.getDefault().register(this);

        // 查询 GL 版本及上限值（结果未使用）
        {
            GLES20.glGetString(GLES20.GL_VERSION);
            int[] i = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, i, 0);
            Arrays.toString(i);
            GLES20.glGetIntegerv(GLES30.GL_MAX_SAMPLES, i, 0);
            Arrays.toString(i);
            GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_ATTRIBS, i, 0);
            Arrays.toString(i);
        }
    }

    public synchronized void draw(float[] mvpMatrix) {
        // When range lines are hidden nothing is bound or drawn.
        if (!config.getIsRangeLinesShow()) return;
        int posHandle = AccessibilityUtils.prepareDraw(program, vertexBuffer, mvpMatrix, this.color);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRatio"), ratio);
        GLES20.glLineWidth(1.0f);
        // GL_LINES joins vertices in pairs; buildVertices always emits them in pairs, so the count
        // is even.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(posHandle);
    }

    public final float[] buildVertices() {
        ArrayList<Float> vertices = new ArrayList<Float>();
        float SQRT_2 = (float) Math.sqrt(2);
        float rangeStep = SonarUtils.roundDepthStep(config.getRange(), config.getFineGrid());
        // The rounded step becomes model units by dividing by the range and by √2. With range 20
        // and step 5 that is 0.25/1.4142 ≈ 0.1768, and the count is (int)(20·1.4142/5) = 5, giving
        // lines from y=0 to y≈0.884.
        float verticalStep = rangeStep / config.getRange() / SQRT_2;
        float horizontalStep = verticalStep;
        int verticalCount = (int) (config.getRange() * SQRT_2 / rangeStep);
        int horizontalCount = verticalCount;
        float minX = -1f;
        float maxX = 1f;

        // Forward types space and count the horizontal lines by depth instead of range; the
        // vertical lines stay range-based.
        if ("KEY_LIVE_FORWARD".equals(this.config.getType()) || "KEY_LIVELITE_FORWARD".equals(this.config.getType())) {
            final float depth = config.getDepth();
            float depthStep = SonarUtils.roundDepthStep(config.getDepth(), config.getFineGrid());
            verticalStep = depthStep / config.getDepth() / SQRT_2;
            verticalCount = (int) (depth * SQRT_2 / depthStep);
        } else if ("KEY_LIVEMINI_LIVEFLASHER".equals(this.config.getType())) {
            float angleXFactor = 1.25f;
            horizontalCount = (int) (config.getRange() * SQRT_2 * (double) angleXFactor / rangeStep);
            minX = -angleXFactor;
            maxX = angleXFactor;
        }
        // The inclusive loop emits count+1 horizontal lines spanning minX to maxX.
        for (int i = 0; i <= verticalCount; i++) {
            float y = i * verticalStep;
            vertices.add(minX);
            vertices.add(y);
            vertices.add(0.0f);
            vertices.add(maxX);
            vertices.add(y);
            vertices.add(0.0f);
        }
        for (int i = 0; i <= horizontalCount; i++) {
            float x = i * horizontalStep;
            // At i=0 the positive side is skipped, so the center line x=0 is emitted once, by the
            // -x pair.
            if (i > 0) {
                vertices.add(x);
                vertices.add(0.0f);
                vertices.add(0.0f);
                vertices.add(x);
                vertices.add(1f);
                vertices.add(0.0f);
            }
            vertices.add(-x);
            vertices.add(0.0f);
            vertices.add(0.0f);
            vertices.add(-x);
            vertices.add(1f);
            vertices.add(0.0f);
        }
        // The boxed list is unboxed into the float array that createFloatBuffer takes.
        float[] result = new float[vertices.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = vertices.get(i);
        }
        return result;
    }

    /**
     * EventBus may deliver this off the GL thread, so the geometry swap holds the same lock as
     * draw.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfigUpdate(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 7006) {
            synchronized (this) {
                this.vertices = buildVertices();
                this.vertexCount = vertices.length / 3;
                this.vertexBuffer = AccessibilityUtils.createFloatBuffer(vertices);
            }
        } else if (messageEvent.getCode() == 7017) {
            // The color is swapped without the lock; volatile makes the new array visible to draw.
            this.color = new float[]{1.0f, 1.0f, 1.0f, config.getGridBrightness()};
        }
    }
}
