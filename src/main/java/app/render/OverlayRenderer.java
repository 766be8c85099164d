/*
 * Fills a rectangle spanning x -1..1 and y 0..1 with one color, drawn as a triangle strip. With
 * stabilization on, the color is the latest one received in a BgColor event (code 7014) whose view
 * type matches this config's type. With it off, the fill is opaque black. The shader pair and
 * uniform setup are the same as the grid renderer's.
 */
package app.render;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.opengl.GLES20;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.live.R;
import com.caltelio.live.model.BgColor;

import java.nio.FloatBuffer;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import util.AccessibilityUtils;

public final class OverlayRenderer {
    public final FloatBuffer vertexBuffer;
    public final int program;

    public final ConfigBean config;
    public float ratio = 1.0f;

    public volatile float[] color;

    public OverlayRenderer(ConfigBean config, boolean renderActiveOverlay, boolean renderActiveImage) {
        this.config = config;
        // The fill stays opaque black until a matching event arrives.
        this.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
        // 创建独立的顶点缓冲区
        this.vertexBuffer = AccessibilityUtils.createFloatBuffer(new float[]{
                -1.0f, 0.0f, 0.0f,
                1.0f, 0.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f
        });

        // 创建独立的着色器程序
        this.program = AccessibilityUtils.createProgram(AccessibilityUtils.loadShader(R.raw.baseline_vsh),
                AccessibilityUtils.loadShader(R.raw.range_line));

        // The program must be in use before its uniforms are set.
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uComb"), renderActiveOverlay ? 1 : 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "isL"), renderActiveImage ? 1 : 0);
        EventBus.getDefault().register(this);
    }

    public void draw(float[] mvpMatrix) {
        int posHandle = config.getIsStabilization()
                ? AccessibilityUtils.prepareDraw(program, vertexBuffer, mvpMatrix, color)
                : AccessibilityUtils.prepareDraw(program, vertexBuffer, mvpMatrix, new float[]{0.0f, 0.0f, 0.0f, 1.0f});
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRatio"), ratio);

        // The stride is 3 floats × 4 bytes = 12, matching the tightly packed xyz triples.
        GLES20.glEnableVertexAttribArray(posHandle);
        GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false,
                3 * 4, vertexBuffer);

        // Four strip vertices make two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(posHandle);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfigUpdate(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 7014) {
            Objects.toString(messageEvent.getObject());
            // A null payload, or one for another view type, is ignored; the comparison calls
            // getType on the config, so that type must not be null.
            if (messageEvent.getObject() != null && config.getType().equals(((BgColor) messageEvent.getObject()).getViewType())) {
                // Replacing the volatile array makes the new color visible to the next draw.
                this.color = ((BgColor) messageEvent.getObject()).getColor();
            }
        }
    }
}
