/*
 * Builds the GL objects for GPU sonar processing and collects incoming sample arrays. The
 * constructor generates a pixel buffer and three further buffers, two compute programs from asset
 * shaders and a vertex-plus-fragment program. It then looks up two sets of uniform locations in
 * that program and registers itself with ListenerRegistryB. After registration, each onData call
 * appends an array to sampleQueue. The constructor needs a current GL context, and each compile or
 * link failure it checks throws a RuntimeException carrying the GL log.
 */
package app.sonar;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES31;

import app.device.ListenerRegistryB;
import app.device.SampleListener;
import app.sonar.binding.MultiTypeHolder;
import app.support.AppUtils;

import com.caltelio.common.model.GlobalConfigBean;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SonarShaderPipeline implements SampleListener {
    public int bufferOffset;
    public int sampleCount;
    public final Context context;
    public final int width;
    public final int height;
    /**
     * Starts as null; volatile, so a write from one thread is visible to readers on another.
     */
    public volatile Float gain;
    public final GlobalConfigBean globalConfig;
    public final int[] bufferIds;
    /**
     * Filled by onData. ConcurrentLinkedQueue lets producers add without a lock.
     */
    public final ConcurrentLinkedQueue<short[]> sampleQueue = new ConcurrentLinkedQueue<>();
    public int pixelBuffer;
    public final int dataBuffer;
    public final int paramBuffer;
    public final int indexBuffer;
    public final int updateProgram;
    public final int smoothProgram;
    public final int program;
    public final UniformLocations updateAndSmoothUniforms;
    public final UniformLocations imageUniforms;
    /**
     * Starts empty rather than null.
     */
    public short[] sampleArray = new short[0];

    public SonarShaderPipeline(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.gain = null;
        this.globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        this.bufferIds = new int[3];
        int[] localName = new int[1];
        // One name goes to pixelBuffer; three go to bufferIds, read in data, parameter, index
        // order.
        GLES20.glGenBuffers(1, localName, 0);
        this.pixelBuffer = localName[0];
        GLES20.glGenBuffers(3, this.bufferIds, 0);
        this.dataBuffer = this.bufferIds[0];
        this.paramBuffer = this.bufferIds[1];
        this.indexBuffer = this.bufferIds[2];
        // Both programs are built from a single compute shader each, so they need a GLES 3.1
        // context.
        this.updateProgram = loadShaderProgram("update_and_smooth.glsl");
        this.smoothProgram = loadShaderProgram("vertical_smoothing_texture.glsl");
        String ringShaderSource = AppUtils.readAssetText(context, "ring.glsl");
        String imageShaderSource = AppUtils.readAssetText(context, "sonar_fragment.glsl");
        // A compile failure throws with the shader log before anything is linked.
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, ringShaderSource);
        GLES20.glCompileShader(vertexShader);
        SonarShaderPipeline.checkShaderCompiled(vertexShader);
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShader, imageShaderSource);
        GLES20.glCompileShader(fragmentShader);
        SonarShaderPipeline.checkShaderCompiled(fragmentShader);
        int shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShader);
        GLES20.glAttachShader(shaderProgram, fragmentShader);
        GLES20.glLinkProgram(shaderProgram);
        // Deleting attached shaders after linking only flags them, and the linked program stays
        // usable.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        // A failed link throws, so program is only assigned a linked program.
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Program link error: " + GLES20.glGetProgramInfoLog(shaderProgram));
        }
        this.program = shaderProgram;
        // Both location sets are read from the linked ring program: mode 1 uses the uParams names
        // and mode 0 the uImageParams names.
        this.updateAndSmoothUniforms = new UniformLocations(this.program, 1);
        this.imageUniforms = new UniformLocations(this.program, 0);
        // Registers only once every GL object is built. From here on, onData can fill sampleQueue.
        ListenerRegistryB.getInstance().listeners.add(this);
    }

    /**
     * Compiles one compute shader from the named asset and links it alone into a new program,
     * whose id is returned. On a compile failure it deletes the shader and throws with the log.
     * After linking, the shader is deleted.
     */
    public final int loadShaderProgram(String assetFileName) {
        String shaderSource = AppUtils.readAssetText(this.context, assetFileName);
        int shader = GLES20.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader compile error: " + log);
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(shader);
        return program;
    }

    /**
     * Ignores the type and queues the array reference itself.
     */
    @Override // app.device.SampleListener
    public final void onData(String type, short[] samples) {
        sampleQueue.add(samples);
    }

    /**
     * Throws with the shader's info log when compilation failed; unlike loadShaderProgram, it
     * leaves deleting the shader to nobody.
     */
    public static void checkShaderCompiled(int shader) {
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            throw new RuntimeException("Shader compile error: " + log);
        }
    }
}
