package util;

import android.content.Context;
import android.opengl.GLES20;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Static helpers: dp/sp conversion, this unit's LAN IPv4 address and small GL helpers.
 * The line shaders (baseline_vsh, range_line) use the attribute vPosition and the uniforms
 * uMVPMatrix and vColor that prepareDraw sets.
 */
public final class AccessibilityUtils {
    /** When set (tests), the address every caller gets instead of the interface scan. */
    public static volatile String localAddressOverride;

    private AccessibilityUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        return (int) dp(dp, context);
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPx((float) dp, context);
    }

    /** dp to px as a float. */
    public static float dp(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** sp to px as a float. */
    public static float sp(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** px to dp. */
    public static float toDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The theme's value of an attribute, null when the theme has none. */
    public static TypedValue resolveTypedValue(Context context, int attr) {
        return com.google.android.material.resources.MaterialAttributes.resolve(context, attr);
    }

    /** The theme's value of an attribute a view needs; throws naming the view when missing. */
    public static TypedValue resolveViewAttr(Context context, String viewName, int attr) {
        return com.google.android.material.resources.MaterialAttributes.resolveTypedValueOrThrow(context, attr, viewName);
    }

    /** This unit's IPv4 address on the local network, "" when there is none. */
    public static String getIpAddress() {
        String override = localAddressOverride;
        if (override != null) {
            return override;
        }
        String fallback = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        if (address.isSiteLocalAddress()) {
                            return address.getHostAddress();
                        }
                        if (fallback.isEmpty()) {
                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            return fallback;
        }
        return fallback;
    }

    public static String getMasterIp() {
        return getIpAddress();
    }

    public static String getLocalAddress() {
        return getIpAddress();
    }

    /** A direct, native-order float buffer holding the values, positioned at 0. */
    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /** The text of a raw resource (shader source). */
    public static String readRawText(int rawResId) {
        InputStream in = appContext().getResources().openRawResource(rawResId);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + rawResId, e);
        }
        return sb.toString();
    }

    /** The shader source held in a raw resource. */
    public static String loadShader(int rawResId) {
        return readRawText(rawResId);
    }

    /** Compiles and links a vertex and a fragment shader; returns the program id. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Program link failed: " + log);
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * Uses the program, points vPosition at the 3-float vertices, sets uMVPMatrix and vColor, and
     * returns the enabled position attribute (the caller disables it after drawing).
     */
    public static int prepareDraw(int program, FloatBuffer vertices, float[] mvpMatrix, float[] rgba) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, vertices);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vColor"), 1, rgba, 0);
        return position;
    }

    public static int bindProgram(int program, FloatBuffer vertices, float[] mvpMatrix, float[] rgba) {
        return prepareDraw(program, vertices, mvpMatrix, rgba);
    }

    private static Context appContext() {
        return com.caltelio.common.base.App.appContext;
    }
}
