/*
 * Builds the vertex data, color and shader program for a guide shape. The no-argument constructor
 * makes a grey two-point segment from the origin straight up to y=1. The config constructor makes
 * a 270-point arc of radius 1/√2 spanning the sonar type's sector angle, centered on the +y axis.
 * Both compile the same shader pair, and every field is final, so a changed config needs a new
 * instance.
 */
package app.render;

import app.sonar.ui.ModeConfigs;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.live.R;

import java.nio.FloatBuffer;
import java.util.HashMap;

import util.AccessibilityUtils;

public final class CircleGuide {
    public final FloatBuffer vertexBuffer;
    public final int program;
    public final float[] color;
    public final int vertexCount; // 顶点数

    public CircleGuide() {
        this.color = new float[]{0.7f, 0.7f, 0.7f, 1f};
        // Two points, the six floats below, read as xyz triples.
        this.vertexCount = 2;

        // 初始化基础线段顶点数据
        this.vertexBuffer = AccessibilityUtils.createFloatBuffer(new float[]{
                // 中心点
                0.0f, 0.0f, 0.0f,
                // 上方顶点（x=0，y=1）
                0.0f, 1.0f, 0.0f
        });

        // 编译着色器
        this.program = AccessibilityUtils.createProgram(AccessibilityUtils.loadShader(R.raw.baseline_vsh),
                AccessibilityUtils.loadShader(R.raw.range_line));
    }

    public CircleGuide(ConfigBean config) {
        // 1. 获取扇区角度（上下限均为 angle/2）
        String sonarType = config.getType();
        HashMap modeConfigs = ModeConfigs.modeConfigs;
        // The LiveFlasher type uses a fixed 20°, giving bounds of -10° and +10°; every other type
        // takes its angle from ModeConfigs.
        float angleDegrees = "KEY_LIVEMINI_LIVEFLASHER".equals(sonarType) ? 20.0f : ModeConfigs.getAngle(sonarType);

        // 计算左右边界角度（±angle/2）
        float startAngle = (float) Math.toRadians(-angleDegrees / 2.0f);
        float endAngle = (float) Math.toRadians(angleDegrees / 2.0f);

        // 2. 配置边数
        final int edges = 270;
        // Dividing by edges-1 puts the first point at startAngle and the last exactly at endAngle;
        // a 20° span gives steps of 20/269 ≈ 0.0744°.
        float stepAngle = (endAngle - startAngle) / (edges - 1);

        // 3. 生成顶点数据（半径 1/√2 的圆弧）
        float[] vertices = new float[(edges * 3)];
        for (int i = 0; i < edges; i++) {
            double angle = startAngle + i * stepAngle;
            // Sin drives x and cos drives y, so angle 0 points along +y. Dividing by √2 gives
            // radius ≈ 0.7071.
            float x = (float) (Math.sin(angle) / Math.sqrt(2));
            float y = (float) (Math.cos(angle) / Math.sqrt(2));
            vertices[i * 3] = x;
            vertices[i * 3 + 1] = y;
            vertices[i * 3 + 2] = 0.0f; // z=0
        }

        // 4. 初始化渲染资源
        this.color = new float[]{1f, 1f, 1f, config.getGridBrightness()};
        this.vertexBuffer = AccessibilityUtils.createFloatBuffer(vertices);

        // 5. 顶点数
        this.vertexCount = edges;

        // 6. 编译着色器
        this.program = AccessibilityUtils.createProgram(AccessibilityUtils.loadShader(R.raw.baseline_vsh),
                AccessibilityUtils.loadShader(R.raw.range_line));
    }
}
