package app.sonar;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.caltelio.aio.model.AioSonarMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Waterfall image of one AIO beam. Every sweep becomes one or more rows of colour-mapped pixels in
 * a history ring; the rows on screen (moved back by historyOffset while the user drags) are copied
 * into an RGBA buffer, uploaded as a texture and drawn over the whole view. Vertical views scroll
 * down the screen with the beam across; the others scroll right to left with the beam downwards.
 */
public final class AioSonarRenderer {
    private static final String TAG = "AioSonarRenderer";
    /** The history keeps this many screens of rows for dragging back. */
    private static final int HISTORY_SCREENS = 3;

    private static final String VERTEX_SHADER =
            "attribute vec2 aPos;\n"
            + "uniform float uVertical;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  vec2 t = (aPos + 1.0) * 0.5;\n"
            // texture s runs along the beam, t from the newest row to the oldest
            + "  vTex = uVertical > 0.5 ? vec2(t.x, 1.0 - t.y) : vec2(1.0 - t.y, 1.0 - t.x);\n"
            + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() { gl_FragColor = texture2D(uTex, vTex); }\n";

    public final Context context;
    public final AioSonarMode mode;
    public int viewWidth;
    public int viewHeight;
    public float range;
    public float simulatorRange;
    public final boolean isVertical;
    /** Samples per row; 0 until the first sweep arrives. */
    public int dataLength;
    /** Rows the history ring holds. */
    public int initialLength;
    /** Rows the view is moved back into the history (0 = newest at the edge). */
    public float historyOffset;
    /** ARGB rows, dataLength pixels each; row (newestRow - k) is k rows old. */
    public int[] history = new int[0];
    public int storedRows;
    public int newestRow = -1;
    /** Rows of the visible window in RGBA bytes, newest first: what the texture upload reads. */
    public ByteBuffer pixels = ByteBuffer.allocateDirect(0);
    private int program;
    private int texture;
    private final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    public AioSonarRenderer(Context context, int width, int height, AioSonarMode mode, Float range,
                            boolean isVertical) {
        this.context = context;
        this.viewWidth = width;
        this.viewHeight = height;
        this.mode = mode;
        this.range = range != null ? range : 0f;
        this.simulatorRange = this.range;
        this.isVertical = isVertical;
        this.initialLength = Math.max(1, visibleRows() * HISTORY_SCREENS);
    }

    /** Rows on screen: the view's extent along the scroll direction. */
    public int visibleRows() {
        return Math.max(1, isVertical ? viewHeight : viewWidth);
    }

    public float getMaxOffset() {
        return Math.max(0, storedRows - visibleRows());
    }

    /** Drops the history and sizes the ring for length rows of the present sweep length. */
    public void resizeHistory(int length, boolean vertical) {
        initialLength = Math.max(length, visibleRows() * HISTORY_SCREENS);
        history = new int[initialLength * dataLength];
        storedRows = 0;
        newestRow = -1;
        historyOffset = 0f;
    }

    /**
     * Turns each line into decimation rows, blending from the line before it, and draws. A sample
     * (unsigned, times rawScale) becomes dB plus bs, capped at maxDb; gain offset and dynamic range
     * map that onto the colour map; indexes under the noise threshold are black. Side view holds
     * both sides one after the other: the first side is mirrored so both run out from the centre.
     */
    public void updateData(short[] previous, List<short[]> lines, float[] colorMap, int decimation,
                           int noiseRejectThreshold, float maxDb, float dbOffset, float bs,
                           float dynaRange, float rawScale, float range, boolean isSide,
                           boolean aScanEnable, boolean flipped) {
        if (lines.isEmpty()) return;
        if (range != this.range) {
            this.range = range;
            this.simulatorRange = range;
            storedRows = 0;
            newestRow = -1;
        }
        int length = lines.get(0).length;
        if (length != dataLength || history.length != initialLength * length) {
            dataLength = length;
            resizeHistory(initialLength, isVertical);
        }
        short[] prev = previous != null && previous.length == length ? previous : lines.get(0);
        // More rows than the history holds would only overwrite themselves.
        int rows = Math.max(1, Math.min(decimation, initialLength));
        for (short[] line : lines) {
            if (line.length != length) continue;
            for (int r = 1; r <= rows; r++) {
                float t = (float) r / rows;
                newestRow = (newestRow + 1) % initialLength;
                int base = newestRow * length;
                for (int i = 0; i < length; i++) {
                    float v = (prev[i] & 0xFFFF) * (1f - t) + (line[i] & 0xFFFF) * t;
                    int col = isSide ? (i < length / 2 ? length / 2 - 1 - i : i) : i;
                    if (flipped) col = length - 1 - col;
                    history[base + col] = colour(v * rawScale, colorMap, noiseRejectThreshold, maxDb,
                            dbOffset, bs, dynaRange);
                }
                storedRows = Math.min(storedRows + 1, initialLength);
            }
            prev = line;
        }
        fillPixels(aScanEnable);
        draw();
    }

    static int colour(float value, float[] colorMap, int cutoff, float maxDb, float gainDb, float bs,
                      float dynaRange) {
        double db = Math.min(20.0 * Math.log10(Math.max(value, 1f)) + bs, maxDb);
        double level = Math.max(0.0, Math.min(1.0, (db - gainDb) / Math.max(dynaRange, 1f)));
        int index = (int) (level * 255.0);
        if (index < cutoff) index = 0;
        if (colorMap == null || colorMap.length < (index + 1) * 4) {
            return 0xFF000000 | index << 16 | index << 8 | index;
        }
        int r = Math.round(colorMap[index * 4] * 255f);
        int g = Math.round(colorMap[index * 4 + 1] * 255f);
        int b = Math.round(colorMap[index * 4 + 2] * 255f);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Copies the visible rows, newest first, into the RGBA upload buffer. With the A-scan on, the
     * first eighth of the window repeats the newest row as a strip.
     */
    void fillPixels(boolean aScanEnable) {
        int rows = visibleRows();
        int size = rows * dataLength * 4;
        if (pixels.capacity() != size) {
            pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        pixels.clear();
        int offset = (int) historyOffset;
        int strip = aScanEnable ? rows / 8 : 0;
        for (int k = 0; k < rows; k++) {
            int age = k < strip ? 0 : k + offset;
            boolean present = storedRows > 0 && age < storedRows;
            int base = present ? ((newestRow - age) % initialLength + initialLength) % initialLength * dataLength : 0;
            for (int i = 0; i < dataLength; i++) {
                int argb = present ? history[base + i] : 0xFF000000;
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) 0xFF);
            }
        }
        pixels.flip();
    }

    /** Empties the history for a new range and draws the empty (black) window. */
    public void clearAndDraw(float range) {
        this.range = range;
        this.simulatorRange = range;
        Arrays.fill(history, 0);
        storedRows = 0;
        newestRow = -1;
        historyOffset = 0f;
        fillPixels(false);
        draw();
    }

    /** Uploads the window and draws it; needs the GL thread. Draws nothing when GL gives no program. */
    void draw() {
        if (dataLength == 0) return;
        if (program == 0) program = buildProgram();
        if (program == 0) return;
        if (texture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, dataLength, visibleRows(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVertical"), isVertical ? 1f : 0f);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        quad.position(0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
    }

    private static int buildProgram() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vs == 0 || fs == 0) return 0;
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(p));
            GLES20.glDeleteProgram(p);
            return 0;
        }
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public void release() {
        if (texture != 0) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        if (program != 0) GLES20.glDeleteProgram(program);
        texture = 0;
        program = 0;
    }
}
