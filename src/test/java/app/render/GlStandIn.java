package app.render;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GL stand-in for tests: there is no GL context on the JVM, so these shadows hand out object
 * names, report every shader and program as built, keep what the code uploads to textures, and
 * back mapped buffers with plain memory (writes are kept, reads return {@link #readBack}).
 */
public final class GlStandIn {
    static int names;
    static int boundTexture;
    /** Last data uploaded to each texture name. */
    public static final Map<Integer, Buffer> textures = new HashMap<>();
    /** Memory handed out by the last write mapping. */
    public static ByteBuffer written;
    /** What a read mapping returns. */
    public static ByteBuffer readBack;

    public static void reset() {
        textures.clear();
        written = null;
        readBack = null;
    }

    @Implements(GLES20.class)
    public static class Gles20 {
        @Implementation
        protected static int glCreateShader(int type) {
            return ++names;
        }

        @Implementation
        protected static int glCreateProgram() {
            return ++names;
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
            params[offset] = 1;
        }

        @Implementation
        protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
            params[offset] = 1;
        }

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset) {
            for (int i = 0; i < n; i++) {
                ids[offset + i] = ++names;
            }
        }

        @Implementation
        protected static void glGenBuffers(int n, int[] ids, int offset) {
            glGenTextures(n, ids, offset);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTexture = texture;
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                           int border, int format, int type, Buffer pixels) {
            textures.put(boundTexture, pixels);
        }
    }

    @Implements(GLES30.class)
    public static class Gles30 {
        @Implementation
        protected static Buffer glMapBufferRange(int target, int offset, int length, int access) {
            if ((access & GLES30.GL_MAP_READ_BIT) != 0) {
                return readBack;
            }
            written = ByteBuffer.allocateDirect(length).order(ByteOrder.nativeOrder());
            return written;
        }

        @Implementation
        protected static boolean glUnmapBuffer(int target) {
            return true;
        }
    }
}
