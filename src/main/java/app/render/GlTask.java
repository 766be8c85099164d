/*
 * Runs one GL operation on behalf of a LiveSonarRenderer, picked by the mode fixed at
 * construction. Mode 0 refreshes the color map texture. Mode 1 reallocates the two shader storage
 * input buffers. Modes 2 and 4 refresh the gain texture. Mode 3 copies the bottom detector's sum
 * buffer to the CPU and hands it to that detector's executor. Any other mode falls through to
 * createTvgBuffer. Every branch issues GL calls, so it needs a thread with a current GL context.
 */
package app.render;

import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glBufferData;
import static android.opengl.GLES20.glGenBuffers;
import static android.opengl.GLES30.glMapBufferRange;
import static android.opengl.GLES30.glUnmapBuffer;
import static android.opengl.GLES31.GL_SHADER_STORAGE_BUFFER;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import app.sonar3.SonarChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import tasks.DispatchTask;

public final class GlTask implements Runnable {
    public final int mode;
    public final LiveSonarRenderer owner;

    public GlTask(LiveSonarRenderer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.updateColorMapTexture();
                return;
            case 1:
                int[] inputBuffers = owner.inputBuffers;
                // A nonzero first id means the pair already exists; it is deleted and the ids
                // zeroed before new ones are generated, so the old storage is not left allocated.
                if (inputBuffers[0] != 0) { // 如果已经创建过
                    GLES30.glDeleteBuffers(2, inputBuffers, 0);
                    Arrays.fill(inputBuffers, 0);
                }
                // 每个 float 占 4 字节
                int total = owner.rows * owner.cols * 4;
                glGenBuffers(2, inputBuffers, 0);
                for (int i = 0; i < 2; i++) {
                    glBindBuffer(GL_SHADER_STORAGE_BUFFER, inputBuffers[i]);
                    // A null data pointer only reserves storage and copies nothing; the contents
                    // are written later.
                    glBufferData(GL_SHADER_STORAGE_BUFFER, total, null, GLES20.GL_STREAM_DRAW);
                }
                glBindBuffer(GL_SHADER_STORAGE_BUFFER, GLES20.GL_NONE);
                // The fresh buffers hold nothing yet, so the owner's index restarts at the first
                // one.
                owner.inputIndex = 0;
                return;
            case 2:
            case 4:
                owner.updateBwGainTexture();
                return;
            case 3:
                SonarChannel bottomDetector = owner.bottomDetector;
                int bottomBufferB = owner.bottomBufferB;
                // A readback happens only when the detector is enabled and a buffer id exists.
                if (bottomDetector.enabled && bottomBufferB != 0) {
                    try {
                        System.nanoTime();
                        glBindBuffer(GL_SHADER_STORAGE_BUFFER, bottomBufferB);
                        // The mapped length in bytes, startCol × beamCount × 4, must match the
                        // float count read into sumArray below, or the get would run past the
                        // mapping.
                        ByteBuffer mappedBuffer = (ByteBuffer) glMapBufferRange(GL_SHADER_STORAGE_BUFFER, 0, bottomDetector.startCol * bottomDetector.beamCount * 4, GLES30.GL_MAP_READ_BIT);
                        if (mappedBuffer != null) {
                            // Native byte order is set so the floats decode the way the GPU wrote
                            // them.
                            mappedBuffer.order(ByteOrder.nativeOrder());
                            FloatBuffer floatBuffer = mappedBuffer.asFloatBuffer();
                            float[] sumArray = new float[bottomDetector.startCol * bottomDetector.beamCount];
                            floatBuffer.get(sumArray);
                            // The floats are copied into a Java array before unmapping, because
                            // mapped memory is no longer valid after glUnmapBuffer; the copy then
                            // goes to the detector tagged 5.
                            bottomDetector.executor.submit(new DispatchTask(5, bottomDetector, sumArray));
                            glUnmapBuffer(GL_SHADER_STORAGE_BUFFER);
                            glBindBuffer(GL_SHADER_STORAGE_BUFFER, GLES20.GL_NONE);
                            System.nanoTime();
                        } else {
                            Log.e("a", "Failed to map sliding sum buffer to CPU memory");
                            // Each exit path unbinds the storage buffer, so no later GL call finds
                            // it still bound.
                            glBindBuffer(GL_SHADER_STORAGE_BUFFER, GLES20.GL_NONE);
                        }
                    } catch (Exception e) {
                        Log.e("a", "Error in calculateDepth: " + e.getMessage(), e);
                        glBindBuffer(GL_SHADER_STORAGE_BUFFER, GLES20.GL_NONE);
                    }
                } else if (bottomBufferB == GLES20.GL_NONE) {
                    Log.e("a", "Sliding sum buffer is invalid (ID=0)");
                }
                return;
        }
        // Reached only for modes that no case handles, since every case returns.
        owner.createTvgBuffer();
    }
}
