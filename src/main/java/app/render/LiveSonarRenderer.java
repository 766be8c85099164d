/*
 * Turns each indexed sonar frame for one channel into a colored sector image on the GPU and draws
 * that image. onIndexedData keeps only the newest matching frame in dataQueue. render must run on
 * the thread that owns the GL context: it drains the GL work queued through postTask, uploads the
 * frame into one of two input storage buffers, dispatches a compute program that writes
 * colorOutputTexture, and then draws that texture with a second program. Event-bus config changes
 * rebuild the color map, beam gain and TVG arrays wherever the event arrives, and defer the GPU
 * upload as GlTask objects that the next render runs. The constructor allocates the GL objects and
 * registers the listeners; close unregisters them and deletes the GPU objects.
 */
package app.render;

import app.sonar.binding.MultiTypeHolder;

import app.device.DialogCallback;
import app.device.PacketListener;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.MotionDetector;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.ViewBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarMotionState;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.caltelio.live.model.BgColor;
import com.caltelio.live.model.InterferenceParam;
import com.caltelio.live.model.TextureSizeBean;

import app.sonar3.SonarChannel;
import app.sonar3.SonarMath;
import app.sonar3.SonarUtils;

import app.support.AppUtils;

import util.AccessibilityUtils;

import config.ConfigCache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receives frames as a PacketListener and frees its GL objects as an AutoCloseable. Every GL call
 * here, including the ones in the constructor and in close, needs a current OpenGL ES 3.1 context
 * on the calling thread, because compute shaders and storage buffers are used.
 */
public final class LiveSonarRenderer implements PacketListener, AutoCloseable {
    /**
     * Sector opening angle in degrees from ModeConfigs for the channel type. It is sent as uAngle
     * and also sets the texture width through the chord factor 2·sin(angle/2).
     */
    public final float angle;
    /**
     * Equals angle, except for the LIVEFLASHER type, where it is fixed at 20; it is uploaded as
     * uCropAngle.
     */
    public final float cropAngle;
    /**
     * Period of frameCounter, taken from the bottom-detection parameters. onIndexedData takes
     * frameCounter modulo this value, and bottomBufferA is sized to hold this many slices.
     */
    public final int frameCount;
    public final ConfigBean config;
    /**
     * Sent to the draw program as uComb and isL, each as 0 or 1; combined is also copied into
     * bottomDetector.alternate.
     */
    public final boolean combined;
    public final boolean isLeft;
    /**
     * This and the following *Loc fields are uniform locations looked up once in the constructor.
     * A value of -1 means the linked program has no uniform of that name, and GL silently ignores
     * glUniform calls with -1.
     */
    public final int enableBottomDetectLoc;
    public final int combLoc;
    public final int isLeftLoc;
    public final int renderRatioLoc;
    public final int interferenceEnabledLoc;
    /**
     * Rotation sent as uDefaultAngle. For an angle of 90, the mini forward type gets 90/2 - 7.5 =
     * 37.5, the live and livelite forward types get -(180 - 90)/2 = -45, and every other type gets
     * 0.
     */
    public final float defaultAngle;
    public final int colorMapLoc;
    public final int bwGainLoc;
    public final int noiseRejectThresholdLoc;
    public final int softGainLoc;
    public final int contrastLoc;
    public final int maxDynamicRangeLoc;
    public final int bsLoc;
    public final int outputColsLoc;
    public final int outputRowsLoc;
    public final int inputColsLoc;
    public final int inputRowsLoc;
    public final int angleLoc;
    public final int viewWidthLoc;
    public final int defaultAngleLoc;
    public final int installAngleLoc;
    public final int pitchAngleLoc;
    public final int interferenceThresholdLoc;
    public final int interferenceRatioLoc;
    public final int overlapWeight1Loc;
    public final int overlapWeight2Loc;
    public final int neighborWeightLoc;
    public final int typeLoc;
    public final int currentFrameLoc;
    public final int sampleIntervalLoc;
    public final int sampleStartColLoc;
    public final int sampleEndColLoc;
    public final int maxSampleColsLoc;
    public final int accumEnabledLoc;
    public final int accumFrameIndexLoc;
    public final int accumWeightsLoc;
    public final int mvpMatrixLoc;
    public final int renderColsLoc;
    public final int renderRowsLoc;
    public final int renderViewWidthLoc;
    public final int colorTextureLoc;
    /**
     * Device address that incoming packets, and 3004 config events, must match before they are
     * used.
     */
    public final String channelId;
    /**
     * Size of colorOutputTexture. It also fixes the compute dispatch grid, the output and spectrum
     * buffer sizes and the bottom-detection sector columns, so it cannot change after
     * construction.
     */
    public final int textureWidth;
    public final int textureHeight;
    public final GlobalConfigBean globalConfig;
    public final int renderProgram;
    /**
     * Starts at 1 and is uploaded as uRatio on every draw.
     */
    public float renderRatio;
    /**
     * Volatile so that an array replaced by loadColorMap on an event thread is seen by the GL
     * thread that later uploads it.
     */
    public volatile float[][] colorMap;
    public int cropAngleLoc;
    public final int instanceCount;
    /**
     * Chord of the sector on a unit circle, 2·sin(angle/2); an angle of 90 gives about 1.414. The
     * mini forward type overrides it to 1.0, and it goes to both programs as uViewWidth.
     */
    public float viewWidth;
    /**
     * TVG curve from SonarMath, uploaded into tvgBufferId, which render binds at storage binding
     * 7.
     */
    public float[] tvgGain;
    /**
     * Beam compensation table, one texel per entry in bwGainTexture. It stays null when the
     * engineering parameters have no BwGain, and then the texture upload is skipped.
     */
    public float[] bwGainArray;

    /**
     * Set first in close so that render and onIndexedData return at once after release.
     */
    public volatile boolean released;
    /**
     * Frame dimensions. The input buffers hold rows*cols ints, and render rejects any frame whose
     * length differs; a 3004 event or simulator mode can change both values after construction.
     */
    public int rows;
    public int cols;
    /**
     * Number of sampled columns across the sector, (sectorEnd - sectorStart)/sampleInterval + 1;
     * it sizes the bottom buffers and is sent as uMaxSampleCols.
     */
    public final int sampleCount;
    /**
     * 1 for the live mode key, 2 for the livelite key, -1 for every other key; sent to the compute
     * shader as uType.
     */
    public int displayMode;
    /**
     * Compute program that turns a raw frame into colorOutputTexture; renderProgram is the
     * separate program that draws that texture.
     */
    public final int program;
    public final int colorMapTexture;
    public final int colorOutputTexture;
    public final int bwGainTexture;
    /**
     * Two storage buffers for raw frames, used in turn as inputIndex alternates after each upload.
     */
    public final int[] inputBuffers;
    /**
     * Ping-pong pair: the buffer at outputIndex is bound at binding 2, and the other one, written
     * by the previous dispatch, at binding 3.
     */
    public final int[] outputBuffers;

    /**
     * Makes the 8010 event fire only for the first matching frame this renderer receives.
     */
    public boolean firstDataSent;
    // 底部检测相关字段
    public int bottomDetectEnabled;

    /**
     * Holds the bottom-detection settings copied in the constructor; close shuts down its
     * executor.
     */
    public final SonarChannel bottomDetector;

    /**
     * bottomBufferA holds frameCount slices of sampleCount × textureHeight floats and is bound at
     * 5; bottomBufferB holds one slice and is bound at 6.
     */
    public int bottomBufferA;
    public int bottomBufferB;

    // 底部检测相关字段
    public int frameCounter;

    /**
     * Four floats per output texel, bound at storage binding 9.
     */
    public int spectrumBuffer;

    // TVG增益缓冲区
    public int tvgBufferId;

    // 采样参数
    public final int sampleInterval = 4;  // 抽稀率
    /**
     * Columns at 3/8 and 5/8 of textureWidth, so the sampled band is the middle quarter of the
     * image; it is read every sampleInterval columns.
     */
    public final int sectorStart;
    public final int sectorEnd;

    /**
     * Each index is always 0 or 1, choosing which buffer of its pair this frame uses.
     */
    public int inputIndex = 0;
    public int outputIndex = 0;

    // 累加相关成员变量
    public int accumFrameIndex = 0;
    /**
     * Both are set by uploadUniforms from the motion state and the range. When accumulation is
     * off, the weights keep their last values and are still uploaded.
     */
    public boolean accumEnabled = false;
    public float[] accumWeights = new float[4];

    /**
     * Holds at most one frame, because onIndexedData clears the queue and then offers under the
     * same lock that render polls under. taskQueue holds Runnables that render runs on the GL
     * thread.
     */
    public final ConcurrentLinkedQueue dataQueue = new ConcurrentLinkedQueue();
    public final ConcurrentLinkedQueue taskQueue = new ConcurrentLinkedQueue();

    /**
     * The order of steps matters: rows and cols come before the simulator override and the
     * input-buffer sizing, the color map loads before its texture upload, texture sizes come
     * before the sector math, and listener registration is last.
     */
    public LiveSonarRenderer(ConfigBean config, String channelId, boolean combined, boolean isLeft) {
        this.displayMode = -1;
        this.released = false;
        this.firstDataSent = false;
        this.renderRatio = 1.0F;
        this.config = config;
        this.combined = combined;
        this.isLeft = isLeft;
        this.channelId = channelId;
        this.globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        // The simulator override in adjustForSimulator may replace these defaults.
        this.rows = SonarMath.getRows2(channelId, config.getType());
        this.cols = ModeConfigs.getCol(config.getType());
        this.adjustForSimulator();
        // Fills colorMap now; the GPU copy is made further down by updateColorMapTexture once the
        // texture exists.
        this.loadColorMap();
        int mode = -1;

        // With no BwGain, bwGainArray stays null and updateBwGainTexture leaves bwGainTexture
        // unfilled.
        EnginnerDTO enginnerParam = DefaultParameters.getEnginnerParam(config.getType());
        // 根据Bwgain生成波束补偿数组
        if (enginnerParam.getBwGain() != null) {
            this.bwGainArray = SonarUtils.buildBeamGainTable(config, enginnerParam.getBwGain());
        }

        // Keys other than the two listed leave mode at -1.
        switch (ModeConfigs.getModeKey(config.getType())) {
            case "KEY_MODE_LIVE":
                mode = 1;
                break;
            case "KEY_MODE_LIVELITE":
                mode = 2;
                break;
        }

        this.displayMode = mode;

        int resolution = MultiTypeHolder.getInstance().getGlobalConfig().getResolution();
        String channelType = config.getType();

        WindowManager wm = (WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // Scales the configured resolution by the screen aspect. For example, a resolution of 1000
        // on a 2400×1080 screen gives 1000 × 2.222 = 2222.
        int sreenResolution = (int) (resolution * ((float) screenWidth / screenHeight));
        double angle = ModeConfigs.getAngle(channelType);
        int textWidth, textHeight;

        // Height is the chosen resolution times √2, and width is height × 2·sin(angle/2). For
        // example, a resolution of 1000 and an angle of 90 give a height of 1414 and a width of
        // (int)(1414 × 1.414) = 1999. The mini forward type uses a square texture.
        if ("KEY_LIVEMINI_PANORAMIC".equals(channelType)) {
            textHeight = (int) (sreenResolution * Math.sqrt(2.0D));
            textWidth = (int) (textHeight * 2 * Math.sin(Math.toRadians(angle) / 2.0D));
        } else if ("KEY_LIVEMINI_FORWARD".equals(channelType)) {
            textHeight = (int) (sreenResolution * Math.sqrt(2.0D));
            textWidth = textHeight;
        } else {
            textHeight = (int) (resolution * Math.sqrt(2.0D));
            textWidth = (int) (textHeight * 2 * Math.sin(Math.toRadians(angle) / 2.0D));
        }

        // 根据屏幕尺寸调整纹理分辨率
        TextureSizeBean sizeBean = new TextureSizeBean(textWidth, textHeight);
        sizeBean.getTextureWidth();
        sizeBean.getTextureHeight();
        this.textureWidth = sizeBean.getTextureWidth();
        this.textureHeight = sizeBean.getTextureHeight();

        // The mini forward case below overrides this value with 1.0.
        this.viewWidth = (float) (Math.sin(Math.toRadians(ModeConfigs.getAngle(config.getType())) / 2.0D) * 2.0D);
        this.angle = ModeConfigs.getAngle(config.getType());
        this.cropAngle = "KEY_LIVEMINI_LIVEFLASHER".equals(config.getType()) ? 20.0F : ModeConfigs.getAngle(config.getType());

        String channel = config.getType();
        switch (channel) {            case "KEY_LIVEMINI_FORWARD":
            this.defaultAngle = ModeConfigs.getAngle(config.getType()) / 2.0F - 7.5F;
            this.viewWidth = 1.0F;
            break;
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVE_FORWARD":
                this.defaultAngle = -(180.0F - ModeConfigs.getAngle(config.getType())) / 2.0F;
                break;
            default:
                this.defaultAngle = 0.0F;
        }
        // 计算着色器源码
        String computeShaderSrc = AccessibilityUtils.readRawText(2131755008);
        int shader = GLES20.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        GLES20.glShaderSource(shader, computeShaderSrc);
        GLES20.glCompileShader(shader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader);
        GLES20.glLinkProgram(program);
        // Deleting the shader after linking only flags it; GL keeps it alive while it is attached
        // to the program.
        GLES20.glDeleteShader(shader);
        this.program = program;
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Log.e("e", "Compute program link error: " + GLES20.glGetProgramInfoLog(this.program));
        }
        // Each input buffer holds rows*cols 4-byte ints, with undefined contents until the first
        // upload.
        this.inputBuffers = new int[2];
        GLES20.glGenBuffers(2, this.inputBuffers, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, this.inputBuffers[i]);
            GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, this.rows * this.cols * 4, null, GLES20.GL_STREAM_DRAW);
        }
        // Texture order: output image, color map, beam gain.
        int[] textures = new int[3];
        GLES20.glGenTextures(3, textures, 0);
        this.colorOutputTexture = textures[0];
        this.colorMapTexture = textures[1];
        this.bwGainTexture = textures[2];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.colorOutputTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // 分配纹理存储空间（GPU 内存）
        GLES30.glTexStorage2D(GLES20.GL_TEXTURE_2D, 1, GLES30.GL_RGBA16F, this.textureWidth, this.textureHeight);
        // Both uploads depend on colorMap and bwGainArray, which were built earlier in this
        // constructor.
        this.updateColorMapTexture();
        this.updateBwGainTexture();
        // Four bytes per output texel; a 1999×1414 texture gives 11,306,344 bytes per buffer.
        int outputSize = this.textureWidth * this.textureHeight * 4;
        this.outputBuffers = new int[2];
        GLES20.glGenBuffers(2, this.outputBuffers, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, this.outputBuffers[i]);
            GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, outputSize, null, GLES20.GL_DYNAMIC_DRAW);
        }
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);  // 解绑
        // Without bottom detection, bottomDetectEnabled stays 0 and is sent as uEnableBottomDetect
        // = 0.
        EnginnerDTO.BottomDetectionDTO bottomDetection = DefaultParameters
                .getEnginnerParam(config.getType()).getBottomDetection();
        if (bottomDetection.getEnableBottomDetect()) {
            bottomDetectEnabled = 1;  // 启用
        }
        // Example: a textureWidth of 2000 gives fullCols 250, a sector from 750 to 1250, and a
        // sampleCount of 500/4 + 1 = 126.
        int fullCols = this.textureWidth / 8;
        this.sectorStart = fullCols * 3;
        this.sectorEnd = fullCols * 5;
        this.sampleCount = (this.sectorEnd - this.sectorStart) / this.sampleInterval + 1;
        this.frameCount = bottomDetection.getFrameCount();
        int bufferSize = this.sampleCount * this.textureHeight;
        int[] bottomBuffers = new int[2];
        GLES20.glGenBuffers(2, bottomBuffers, 0);
        this.bottomBufferA = bottomBuffers[0];
        this.bottomBufferB = bottomBuffers[1];
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, this.bottomBufferA);
        // allocateDirect zero-fills the memory, so both bottom buffers start as all zeros on the
        // GPU.
        FloatBuffer bottomDataBufferA = ByteBuffer.allocateDirect(bufferSize * frameCount * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        bottomDataBufferA.position(0);
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, bottomDataBufferA.capacity() * 4, bottomDataBufferA, GLES30.GL_DYNAMIC_COPY);
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, this.bottomBufferB);
        FloatBuffer bottomDataBufferB = ByteBuffer.allocateDirect(bufferSize * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        bottomDataBufferB.position(0);
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, bottomDataBufferB.capacity() * 4, bottomDataBufferB, GLES30.GL_DYNAMIC_COPY);
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
        // The detector is always created, but its limits and thresholds are filled only when
        // detection is enabled. startCol receives textureHeight, beamCount receives sampleCount
        // and rows receives the frame row count.
        this.bottomDetector = new SonarChannel();
        String channelType2 = config.getType();
        boolean isCombined = this.combined;
        int textureHeight = this.textureHeight;
        int sampleCount = this.sampleCount;
        int maxRows = this.rows;
        this.bottomDetector.type = channelType2;
        this.bottomDetector.name = channelId;
        this.bottomDetector.alternate = isCombined;
        EnginnerDTO.BottomDetectionDTO detectionParams = DefaultParameters.getEnginnerParam(channelType2).getBottomDetection();
        boolean detectEnabled;
        if (detectionParams != null && detectionParams.getEnableBottomDetect()) {
            detectEnabled = true;
        } else {
            detectEnabled = false;
        }
        this.bottomDetector.enabled = detectEnabled;
        if (this.bottomDetector.enabled) {
            EventBus.getDefault().post(new MessageEvent(8014, 0.0F, channelId));
            this.bottomDetector.startCol = textureHeight;
            this.bottomDetector.beamCount = sampleCount;
            this.bottomDetector.rows = maxRows;
            this.bottomDetector.sampleCount = SonarMath.getSampleCount(channelId, channelType2);
            this.bottomDetector.startRow = detectionParams.getSignalThreshold();
            this.bottomDetector.index = detectionParams.getDecimationStep();
            this.bottomDetector.offset = detectionParams.getNoiseFactor();
            this.bottomDetector.scale = detectionParams.getBoundaryRatio();
            this.bottomDetector.ratio = detectionParams.getValidRatio();
            this.bottomDetector.gain = detectionParams.getCentroidThreshold();
            this.bottomDetector.config = ConfigCache.getInstance().get(channelType2);
            this.bottomDetector.depth = 0.0F;
            // Called after every field is set, and again by the 3004 handler after rows change.
            this.bottomDetector.updateLimits();
        }
        // If the curve is null or empty, createTvgBuffer returns early and tvgBufferId stays 0, so
        // binding 7 is bound to no buffer.
        this.tvgGain = SonarMath.getTvgCurve(channelId, config);
        this.createTvgBuffer();
        int[] spectrumBuffers = new int[1];
        GLES20.glGenBuffers(1, spectrumBuffers, 0);
        this.spectrumBuffer = spectrumBuffers[0];
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, this.spectrumBuffer);
        // Four floats of 4 bytes per texel; a 1999×1414 texture gives about 45 MB.
        int spectrumBufferSize = this.textureWidth * this.textureHeight * 4 * 4;
        ByteBuffer spectrumBufferData = ByteBuffer.allocateDirect(spectrumBufferSize).order(ByteOrder.nativeOrder());
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, spectrumBufferSize, spectrumBufferData, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
        // Locations come from the linked compute program; any name the shader lacks yields -1.
        this.colorMapLoc = GLES20.glGetUniformLocation(this.program, "uColorMap");
        this.bwGainLoc = GLES20.glGetUniformLocation(this.program, "uBwGain");
        this.noiseRejectThresholdLoc = GLES20.glGetUniformLocation(this.program, "uNoiseRejectThreshold");
        this.softGainLoc = GLES20.glGetUniformLocation(this.program, "uSoftGain");
        this.contrastLoc = GLES20.glGetUniformLocation(this.program, "uContrastPercent");
        this.maxDynamicRangeLoc = GLES20.glGetUniformLocation(this.program, "uMaxDynamicRange");
        this.bsLoc = GLES20.glGetUniformLocation(this.program, "uBs");
        this.outputColsLoc = GLES20.glGetUniformLocation(this.program, "uOutputCols");
        this.outputRowsLoc = GLES20.glGetUniformLocation(this.program, "uOutputRows");
        this.inputColsLoc = GLES20.glGetUniformLocation(this.program, "uInputCols");
        this.inputRowsLoc = GLES20.glGetUniformLocation(this.program, "uInputRows");
        this.angleLoc = GLES20.glGetUniformLocation(this.program, "uAngle");
        this.cropAngleLoc = GLES20.glGetUniformLocation(this.program, "uCropAngle");
        this.viewWidthLoc = GLES20.glGetUniformLocation(this.program, "uViewWidth");
        this.defaultAngleLoc = GLES20.glGetUniformLocation(this.program, "uDefaultAngle");
        this.installAngleLoc = GLES20.glGetUniformLocation(this.program, "uInstallAngle");
        this.pitchAngleLoc = GLES20.glGetUniformLocation(this.program, "uPitchAngle");
        this.overlapWeight1Loc = GLES20.glGetUniformLocation(this.program, "overlapWeight1");
        this.overlapWeight2Loc = GLES20.glGetUniformLocation(this.program, "overlapWeight2");
        this.neighborWeightLoc = GLES20.glGetUniformLocation(this.program, "neighborWeight");
        this.typeLoc = GLES20.glGetUniformLocation(this.program, "uType");
        this.interferenceThresholdLoc = GLES20.glGetUniformLocation(this.program, "uInterferenceThreshold");
        this.interferenceRatioLoc = GLES20.glGetUniformLocation(this.program, "uInterferenceRatio");
        this.interferenceEnabledLoc = GLES20.glGetUniformLocation(this.program, "uInterferenceEnabled");
        this.enableBottomDetectLoc = GLES20.glGetUniformLocation(this.program, "uEnableBottomDetect");
        this.currentFrameLoc = GLES20.glGetUniformLocation(this.program, "uCurrentFrame");
        this.sampleIntervalLoc = GLES20.glGetUniformLocation(this.program, "uSampleInterval");
        this.sampleStartColLoc = GLES20.glGetUniformLocation(this.program, "uSampleStartCol");
        this.sampleEndColLoc = GLES20.glGetUniformLocation(this.program, "uSampleEndCol");
        this.maxSampleColsLoc = GLES20.glGetUniformLocation(this.program, "uMaxSampleCols");
        this.accumEnabledLoc = GLES20.glGetUniformLocation(this.program, "uAccumEnabled");
        this.accumFrameIndexLoc = GLES20.glGetUniformLocation(this.program, "uAccumFrameIndex");
        this.accumWeightsLoc = GLES20.glGetUniformLocation(this.program, "uAccumWeights");
        this.cropAngleLoc = GLES20.glGetUniformLocation(this.program, "uCropAngle");

        // 渲染相关
        this.instanceCount = 1;
        // 顶点着色器与片段着色器源码
        String vertexShader = AccessibilityUtils.readRawText(2131755012);
        String fragmentShader = AccessibilityUtils.readRawText(2131755010);
        this.renderProgram = AccessibilityUtils.createProgram(vertexShader, fragmentShader);
        int glError;
        // glGetError returns one error flag per call, so the loop clears every pending flag left
        // after createProgram and logs each one.
        while ((glError = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("e", "LiveSonar2 initRenderResources createProgram: glError 0x" + Integer.toHexString(glError));
        }
        GLES20.glUseProgram(this.renderProgram);
        this.mvpMatrixLoc = GLES20.glGetUniformLocation(this.renderProgram, "uMVPMatrix");
        this.colorTextureLoc = GLES20.glGetUniformLocation(this.renderProgram, "uColorTexture");
        this.renderViewWidthLoc = GLES20.glGetUniformLocation(this.renderProgram, "uViewWidth");
        this.renderRowsLoc = GLES20.glGetUniformLocation(this.renderProgram, "uRows");
        this.renderColsLoc = GLES20.glGetUniformLocation(this.renderProgram, "uCols");
        this.renderRatioLoc = GLES20.glGetUniformLocation(this.renderProgram, "uRatio");
        this.combLoc = GLES20.glGetUniformLocation(this.renderProgram, "uComb");
        this.isLeftLoc = GLES20.glGetUniformLocation(this.renderProgram, "isL");

        // Leaves no program current, so construction does not change the caller's GL state.
        GLES20.glUseProgram(0);
        // Registration comes last, so packets and events arrive only after every field is set.
        DialogCallback.getInstance().listeners.add(this);
        EventBus.getDefault().register(this);
    }

    /**
     * In simulator mode, cols comes from the channel's bound bean, and rows is forced to 1024 when
     * cols is 180 or 45; any other column count keeps the current rows value.
     */
    public final void adjustForSimulator() {
        GlobalConfigBean globalConfig = this.globalConfig;
        if (globalConfig.getSimulator()) {
            int beanCols = ViewBinder.getInstance().getBean(this.channelId).getCols();
            this.cols = beanCols;
            if (beanCols == 180 || beanCols == 45) {
                this.rows = 1024;
            }
        }
    }

    @Override
    public final void onIndexedData(String address, String type, int[] data) {
        if (this.released) {
            Log.e("e", "data == null");
            return;
        }

        if (type.equals(this.config.getType()) && address.equals(this.channelId)) {
            if (!this.firstDataSent) {
                this.firstDataSent = true;
                EventBus.getDefault().post(new MessageEvent(8010, type));
            }

            // Clearing and offering under the lock that render polls under means render only ever
            // sees the newest frame; dropped frames are never uploaded.
            synchronized (this.dataQueue) {
                this.dataQueue.clear();
                this.dataQueue.offer(data);
            }

            // With a frameCount of 5, the counter runs 1, 2, 3, 4 and a GlTask with code 3 is
            // queued; after that, the task is queued on every 5th frame.
            this.frameCounter = (this.frameCounter + 1) % this.frameCount;
            if (this.frameCounter == this.frameCount - 1) {
                this.postTask(new GlTask(this, 3));
            }
        }
    }

    @Override
    public final void close() {
        // Set before anything is freed, so render and onIndexedData stop using the GL objects.
        released = true;
        DialogCallback.getInstance().listeners.remove(this);
        EventBus.getDefault().unregister(this);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (renderProgram != 0) {
            GLES20.glDeleteProgram(renderProgram);
        }
        int[] buffers = outputBuffers;
        int[] inputBuffers = this.inputBuffers;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        if (colorOutputTexture != 0) {
            int[] textures = new int[]{colorOutputTexture};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        if (colorMapTexture != 0) {
            int[] textures = new int[]{colorMapTexture};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        if (bwGainTexture != 0) {
            int[] textures = new int[]{bwGainTexture};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        // Zeroing the arrays and the buffer fields after deletion makes a second close skip these
        // buffers.
        if (inputBuffers[0] != 0) {
            GLES20.glDeleteBuffers(2, inputBuffers, 0);
            Arrays.fill(inputBuffers, 0);
        }
        if (buffers[0] != 0) {
            GLES20.glDeleteBuffers(2, buffers, 0);
            Arrays.fill(buffers, 0);
        }
        // 释放底部检测缓冲区
        if (bottomBufferA != 0) {
            int[] buffersToDelete = new int[]{bottomBufferA, bottomBufferB};
            GLES20.glDeleteBuffers(2, buffersToDelete, 0);
            bottomBufferA = 0;
            bottomBufferB = 0;
        }
        if (spectrumBuffer != 0) {
            int[] buffersToDelete = new int[]{spectrumBuffer};
            GLES20.glDeleteBuffers(1, buffersToDelete, 0);
            spectrumBuffer = 0;
        }
        if (tvgBufferId != 0) {
            int[] buffersToDelete = new int[]{tvgBufferId};
            GLES20.glDeleteBuffers(1, buffersToDelete, 0);
            tvgBufferId = 0;
        }
        // 释放底部检测器资源
        if (bottomDetector != null) {
            // 关闭底部检测器的executor
            if (bottomDetector.executor != null && !bottomDetector.executor.isShutdown()) {
                bottomDetector.executor.shutdown();
            }
        }
    }

    /**
     * Runs on the GL thread. It first applies the queued GL tasks, then processes at most one new
     * frame, then always draws colorOutputTexture, so with no new data the last image is drawn
     * again.
     */
    public final void render(final float[] mvpMatrix) {
        if (released) {
            return;
        }

        // Queued tasks run before the dispatch, so color map, gain and TVG updates made by config
        // events are on the GPU before the next frame is processed.
        while (!this.taskQueue.isEmpty()) {
            Runnable task = (Runnable) this.taskQueue.poll();
            if (task != null) {
                task.run();
            }
        }

        int[] matrixData;
        synchronized (this.dataQueue) {
            matrixData = null;
            if (!this.dataQueue.isEmpty()) {
                matrixData = (int[]) this.dataQueue.poll();
            }
        }

        if (matrixData != null) {
            int outputBuffer = this.outputBuffers[this.outputIndex];
            int inputBuffer = this.inputBuffers[this.inputIndex];

            // A frame whose length is not rows*cols is logged and skipped, for example frames
            // still at the old size after a 3004 event changes rows.
            if (matrixData.length != this.rows * this.cols) {
                Log.e("e", this.config.getType() + "-Invalid data length: " + matrixData.length + "-ROWS:" + this.rows);
            } else {
                int[] tmp = new int[1];
                int[] previousBindingPointBuffer = new int[1];
                int[] previousBinding = new int[1];

                // Saves the current program, storage binding 0 and the active texture unit so that
                // the finally block can restore them for the caller.
                GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, tmp, 0);
                GLES30.glGetIntegeri_v(GLES31.GL_SHADER_STORAGE_BUFFER_BINDING, 0, previousBindingPointBuffer, 0);
                GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, previousBinding, 0);

                try {
                    GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, inputBuffer);

                    // Maps the bound input buffer for exactly the frame's byte range, then copies
                    // the ints in native byte order so that the shader reads them as written.
                    ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(
                            0x90D2, 0, matrixData.length * 4, 10
                    );

                    // If mapping fails, the dispatch still runs on whatever the input buffer
                    // already held.
                    if (buffer != null) {
                        buffer.order(ByteOrder.nativeOrder());
                        buffer.asIntBuffer().put(matrixData, 0, matrixData.length);
                        GLES30.glUnmapBuffer(GLES31.GL_SHADER_STORAGE_BUFFER);
                    } else {
                        Log.e("e", "PBO mapping failed!");
                    }

                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 0, inputBuffer);
                    // The next frame goes into the other input buffer.
                    this.inputIndex = (this.inputIndex + 1) % 2;

                    GLES20.glUseProgram(this.program);
                    // Binding 2 receives this dispatch's output, and binding 3 the buffer the
                    // previous dispatch wrote.
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 2, outputBuffer);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 3, this.outputBuffers[1 - this.outputIndex]);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 5, this.bottomBufferA);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 6, this.bottomBufferB);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 7, this.tvgBufferId);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 9, this.spectrumBuffer);

                    // Advanced before uploadUniforms, so the first dispatch sends 1, and the
                    // values then cycle 2, 3, 0, 1.
                    this.accumFrameIndex = (this.accumFrameIndex + 1) % 4;

                    // ===== 第七步：绑定图像单元（Image Unit） =====
                    // 第一个参数: 1 = image unit 1
                    // 第二个参数: mColorOutputTexture = 颜色输出纹理（GPU 显存）
                    GLES31.glBindImageTexture(
                            1,                          // image unit index
                            this.colorOutputTexture,    // texture id
                            0,                          // level
                            false,                      // layered (2D 纹理用 false)
                            0,                          // layer
                            0x88B9,                     // access (WRITE_ONLY)
                            0x881A                      // format (RGBA16F)
                    );

                    // ===== 第八步：绑定颜色映射纹理（用于映射颜色） =====
                    // 激活纹理单元 GL_TEXTURE0
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

                    // 绑定 mColorMapTexture（颜色映射表）
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.colorMapTexture);

                    // 设置 sampler uniform = 0（对应 GL_TEXTURE0）
                    GLES20.glUniform1i(this.colorMapLoc, 0);

                    // 激活纹理单元 GL_TEXTURE1
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

                    // 绑定 mBwGainTexture（波束增益表）
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.bwGainTexture);

                    // 设置 sampler uniform = 1（对应 GL_TEXTURE1）
                    GLES20.glUniform1i(this.bwGainLoc, 1);

                    // ===== 第九步：上传所有 uniform 参数 =====
                    // noiseRejectThreshold, softGain, contrast 等控制图像质量的参数
                    this.uploadUniforms();

                    // ===== 第十步：计算调度参数 =====
                    int localSizeX = 16;
                    // Rounding up covers widths that are not multiples of 16. For example, a width
                    // of 1000 needs 63 groups, which cover 1008 columns, 8 past the edge.
                    int localSizeY = 16;

                    // 需要的 work groups 数量
                    // 例如：textureWidth=2048, localSizeX=16
                    // 那么需要 2048/16 = 128 个 work groups
                    int workGroupsX = (int) Math.ceil(this.textureWidth / (double) localSizeX);

                    // 例如：textureHeight=128, localSizeY=16
                    // 那么需要 128/16 = 8 个 work groups
                    int workGroupsY = (int) Math.ceil(this.textureHeight / (double) localSizeY);

                    // ===== 第十一步：派发 Compute Shader 任务（GPU 并行计算）=====
                    // 这里会启动 (workGroupsX * workGroupsY) 个 work groups
                    // 总 invocations = workGroupsX * workGroupsY * localSizeX * localSizeY
                    // 对应 texture 的所有像素点
                    GLES31.glDispatchCompute(workGroupsX, workGroupsY, 1);
                    // Flipped after the dispatch so that this output is bound at binding 3 on the
                    // next frame.
                    this.outputIndex = 1 - this.outputIndex;
                } finally {
                    // 清理：恢复之前的绑定状态
                    GLES20.glActiveTexture(previousBinding[0]);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 0, previousBindingPointBuffer[0]);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 2, 0);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 3, 0);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 5, 0);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 6, 0);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 7, 0);
                    GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 9, 0);
                    GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
                    GLES20.glUseProgram(tmp[0]);
                }
            }
        }
        // This draw path runs on every call, with or without a new frame.
        int[] currentProgram = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0);

        try {
            // The memory barrier sits between the compute dispatch and the draw, so the draw reads
            // the texture after the shader writes.
            GLES31.glMemoryBarrier(8);
            GLES20.glUseProgram(this.renderProgram);
            this.uploadRenderUniforms(mvpMatrix);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.colorOutputTexture);
            GLES20.glUniform1i(this.colorTextureLoc, 0);
            // Draws 4 vertices for instanceCount instances, using uniforms that
            // uploadRenderUniforms set while renderProgram is current.
            GLES30.glDrawArraysInstanced(5, 0, 4, this.instanceCount);
        } finally {
            // Puts back the caller's program even if drawing throws.
            GLES20.glUseProgram(currentProgram[0]);
        }
    }

    /**
     * Rebuilds tvgBufferId from tvgGain and must run on the GL thread; reloadTvg reaches it
     * through a queued task. A null or empty curve leaves the old buffer in place.
     */
    public final void createTvgBuffer() {
        if (tvgGain == null || tvgGain.length == 0) {
            Log.e("e", "tvgGainArray is null or empty, skipping TVG buffer creation");
            return;
        }

        // 如果已存在，先删除
        if (tvgBufferId != 0) {
            // The old buffer is deleted before a new one is generated, so repeated reloads do not
            // accumulate buffers.
            int[] buffers = new int[]{tvgBufferId};
            GLES20.glDeleteBuffers(1, buffers, 0);
            tvgBufferId = 0;
        }

        // 生成新的Buffer Object
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        tvgBufferId = buffers[0];

        // 绑定到GL_SHADER_STORAGE_BUFFER目标
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, tvgBufferId);

        // 将FloatArray转换为ByteBuffer
        ByteBuffer tvgByteBuffer = ByteBuffer.allocateDirect(tvgGain.length * 4)
                .order(ByteOrder.nativeOrder());
        FloatBuffer tvgFloatBuffer = tvgByteBuffer.asFloatBuffer();
        tvgFloatBuffer.put(tvgGain);
        // put advanced the position to the end, so the position is reset to 0 for glBufferData to
        // read from the first float.
        tvgFloatBuffer.position(0);

        // 上传数据到Buffer Object
        // GL_STATIC_DRAW表示数据只上传一次，但可以被GPU使用多次
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, tvgGain.length * 4,
                tvgFloatBuffer, 0x88E4); // GL_STATIC_DRAW

        // 解绑
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
    }

    /**
     * Reads RGBA float quads from the CSV named by the config. Each group of 4 floats becomes one
     * entry, so 1024 floats give 256 colors.
     */
    public final void loadColorMap() {
        float[] colorMapData = AppUtils.loadColorMap(this.config.getColorMapSrcFile() + ".csv");
        // Bad data leaves an empty map and posts no event; updateColorMapTexture then uploads 256
        // zero texels.
        if (colorMapData == null || colorMapData.length % 4 != 0) {
            Log.e("b", "Invalid color map data");
            this.colorMap = new float[0][0];
            return;
        } else {
            int size = colorMapData.length / 4;
            this.colorMap = new float[size][4];

            for (int i = 0; i < size; i++) {
                System.arraycopy(colorMapData, i * 4, this.colorMap[i], 0, 4);

            }
        }
        Arrays.toString(colorMap[0]);
        // Posts the first map entry as the background color for this channel type.
        EventBus.getDefault().post(new MessageEvent(7014, new BgColor(this.config.getType(), this.colorMap[0])));

    }

    /**
     * Called from any thread; the task runs at the start of the next render call.
     */
    public final void postTask(Runnable task) {
        this.taskQueue.offer(task);
    }

    @Subscribe
    public void onConfigUpdate(MessageEvent event) {
        ConfigBean config = this.config;
        if (!config.getType().equals(event.getStr()) && !"KEY_LIVEMINI_COMBO".equals(event.getStr())) {
            return;
        } else {
            int eventCode = event.getCode();
            switch (eventCode) {
                case 3004:
                    String channelId = event.getClientId();
                    // 3004 also has to name this renderer's channel id.
                    if (!this.channelId.equals(channelId)) {
                        return;
                    }
                    // Rows are recomputed and the simulator override is reapplied before the
                    // detector limits are refreshed; the GL side is deferred to a GlTask with code
                    // 1.
                    this.rows = SonarMath.getRows2(this.channelId, config.getType());
                    this.adjustForSimulator();
                    this.bottomDetector.updateLimits();
                    this.postTask(new GlTask(this, 1));
                    return;
                case 7003:
                    // The map is rebuilt here; the texture upload waits for the GL thread through
                    // a GlTask with code 0.
                    this.loadColorMap();
                    this.postTask(new GlTask(this, 0));
                    return;
                case 7007:
                    EnginnerDTO bwGainparam = DefaultParameters.getEnginnerParam(config.getType());
                    if (bwGainparam.getBwGain() != null) {
                        // 7007 rebuilds the beam gain and also reloads the TVG curve, queuing two
                        // tasks.
                        this.bwGainArray = SonarUtils.buildBeamGainTable(config, bwGainparam.getBwGain());
                    }
                    this.postTask(new GlTask(this, 2));
                    this.reloadTvg();
                    return;
                case 7016:
                    EnginnerDTO params = DefaultParameters.getEnginnerParam(config.getType());
                    if (params.getBwGain() != null) {
                        this.bwGainArray = SonarUtils.buildBeamGainTable(config, params.getBwGain());
                    }
                    this.postTask(new GlTask(this, 4));
                    return;
                case 6004:
                case 7002:
                    this.reloadTvg();
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Writes the per-frame compute uniforms, so it must be called while the compute program is
     * current; render calls it after glUseProgram(program).
     */
    public final void uploadUniforms() {
        ConfigBean config = this.config;
        EnginnerDTO params = DefaultParameters.getEnginnerParam(config.getType());
        InterferenceParam interferenceParam = new InterferenceParam(false);
        String interferenceLevel = config.getInterferenceLevel();
        // High gives a threshold of 5 and a ratio of 2, Low gives 10 and 3; Off or any other level
        // leaves interference rejection disabled.
        switch (interferenceLevel) {
            case "High":
                interferenceParam = new InterferenceParam(true, 5.0F, 2.0F);
                break;
            case "Low":
                interferenceParam = new InterferenceParam(true, 10.0F, 3.0F);
                break;
            case "Off":
                interferenceParam = new InterferenceParam(false);
                break;
        }
        float pitchAngle;
        // With stabilization on, pitch inside ±1.5 counts as 0. For example, 1.2 sends 0, while
        // 2.0 is sent as is.
        if (!config.getIsStabilization()) {
            pitchAngle = 0.0F;
        } else {
            float angle = SonarTypeHandler.getInstance().getFpgaSensor(this.channelId).getPitch();
            boolean inRange = angle >= -1.5F && angle <= 1.5F;
            pitchAngle = inRange ? 0.0F : angle;
        }
        GLES20.glUniform1f(this.noiseRejectThresholdLoc, config.getNoiseRejectThreshold());
        GLES20.glUniform1f(this.softGainLoc, config.getSoftGain());
        GLES20.glUniform1f(this.contrastLoc, config.getContrastPercent());
        GLES20.glUniform1f(this.maxDynamicRangeLoc, params.getMaxDynamicRange());
        GLES20.glUniform1f(this.bsLoc, params.getBs());
        GLES20.glUniform1i(this.outputColsLoc, this.textureWidth);
        GLES20.glUniform1i(this.outputRowsLoc, this.textureHeight);
        GLES20.glUniform1i(this.inputColsLoc, this.cols);
        GLES20.glUniform1i(this.inputRowsLoc, this.rows);
        GLES20.glUniform1f(this.angleLoc, this.angle);
        GLES20.glUniform1f(this.cropAngleLoc, this.cropAngle);
        GLES20.glUniform1f(this.viewWidthLoc, this.viewWidth);
        GLES20.glUniform1f(this.defaultAngleLoc, this.defaultAngle);
        GLES20.glUniform1f(this.installAngleLoc, config.getInstallAngle());
        GLES20.glUniform1f(this.pitchAngleLoc, pitchAngle);
        float weight = params.getSectorSeam().getOverlapWeight1();
        GLES20.glUniform1f(this.overlapWeight1Loc, weight);
        weight = params.getSectorSeam().getOverlapWeight2();
        GLES20.glUniform1f(this.overlapWeight2Loc, weight);
        weight = params.getSectorSeam().getNeighborWeight();
        GLES20.glUniform1f(this.neighborWeightLoc, weight);
        GLES20.glUniform1i(this.typeLoc, this.displayMode);
        GLES20.glUniform1f(this.interferenceThresholdLoc, interferenceParam.getInterferenceThreshold());
        GLES20.glUniform1f(this.interferenceRatioLoc, interferenceParam.getInterferenceRatio());
        GLES20.glUniform1i(this.interferenceEnabledLoc, interferenceParam.isAntiInterferenceEnabled() ? 1 : 0);
        GLES20.glUniform1i(this.enableBottomDetectLoc, this.bottomDetectEnabled);
        // uCurrentFrame follows the same counter that decides when onIndexedData queues the code 3
        // task.
        GLES20.glUniform1i(this.currentFrameLoc, this.frameCounter);
        GLES20.glUniform1i(this.sampleIntervalLoc, this.sampleInterval);
        GLES20.glUniform1i(this.sampleStartColLoc, this.sectorStart);
        GLES20.glUniform1i(this.sampleEndColLoc, this.sectorEnd);
        GLES20.glUniform1i(this.maxSampleColsLoc, this.sampleCount);
        MotionDetector detector = SonarMotionClassifierManager.getInstance().getClassifier(this.channelId);
        SonarMotionState currentMotionState;
        // The STATIC and DYNAMIC fishing modes force the motion state; otherwise the detector's
        // state is used, and each change of state is posted once as event 6006.
        if (detector != null) {
            String fishingMode = config.getFishingMode();
            if ("STATIC".equals(fishingMode)) {
                currentMotionState = SonarMotionState.STATIONARY;
            } else if ("DYNAMIC".equals(fishingMode)) {
                currentMotionState = SonarMotionState.MOVING;
            } else {
                currentMotionState = detector.state;
                if (currentMotionState != detector.motionState) {
                    detector.motionState = currentMotionState;
                    EventBus.getDefault().post(new MessageEvent(6006, detector.motionState));
                }

                currentMotionState = detector.state;
            }
        } else {
            currentMotionState = SonarMotionState.STATIONARY;
        }

        float range = config.getRange();
        byte accumLevel;
        // A stationary range of 30 gives level 3 with weights {0.8, 0.4, 0.3, 0}; moving at a
        // range of 15 gives level 2. Level 1, for long or moving ranges, turns accumulation off.
        if (currentMotionState == SonarMotionState.STATIONARY) {
            if (range <= 20.0F) {
                accumLevel = 4;
            }
            else if (range <= 40.0F) {
                accumLevel = 3;
            } else if (range <= 60.0F) {
                accumLevel = 2;
            } else {
                accumLevel = 1;
            }
        } else if (range <= 20.0F) {
            accumLevel = 2;
        } else {
            accumLevel = 1;
        }

        if (accumLevel <= 1) {
            this.accumEnabled = false;
        } else {
            this.accumEnabled = true;

            float[] weights;
            switch (accumLevel) {
                case 4:
                    weights = new float[]{0.8F, 0.4F, 0.3F, 0.2F};
                    break;
                case 3:
                    weights = new float[]{0.8F, 0.4F, 0.3F, 0.0F};
                    break;
                case 2:
                    weights = new float[]{0.8F, 0.4F, 0.0F, 0.0F};
                    break;
                default:
                    weights = new float[]{1.0F, 0.0F, 0.0F, 0.0F};
            }

            this.accumWeights = weights;
        }

        GLES20.glUniform1i(this.accumEnabledLoc, this.accumEnabled ? 1 : 0);
        GLES20.glUniform1i(this.accumFrameIndexLoc, this.accumFrameIndex);
        GLES20.glUniform1fv(this.accumWeightsLoc, 4, this.accumWeights, 0);
    }

    /**
     * The caller must have renderProgram current. The draw program always receives 2 for both
     * uRows and uCols.
     */
    public final void uploadRenderUniforms(final float[] mvpMatrix) {
        GLES20.glUniformMatrix4fv(this.mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(this.renderViewWidthLoc, this.viewWidth);
        GLES20.glUniform1i(this.renderRowsLoc, 2);
        GLES20.glUniform1i(this.renderColsLoc, 2);
        GLES20.glUniform1i(this.combLoc, this.combined ? 1 : 0);
        GLES20.glUniform1i(this.isLeftLoc, this.isLeft ? 1 : 0);
        GLES20.glUniform1f(this.renderRatioLoc, this.renderRatio);
    }

    /**
     * Uploads bwGainArray as a single-row R32F texture as wide as the array. Nearest filtering
     * makes each beam read its exact gain, with no blending from neighbouring beams. The upload is
     * skipped while the array is null.
     */
    public final void updateBwGainTexture() {
        if (bwGainTexture != 0 && bwGainArray != null) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(bwGainArray.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();

            for (float v : bwGainArray) {
                buffer.put(v);
            }

            buffer.position(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bwGainTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_R32F, this.bwGainArray.length, 1, 0, GLES30.GL_RED, GLES20.GL_FLOAT, buffer);
        }
    }

    public final void updateColorMapTexture() {
        if (this.colorMapTexture == 0) {
            Log.e("e", "mColorMapTexture is 0, cannot update");
        } else {
            // Holds exactly 256 RGBA float texels (4096 bytes), zero-filled, so a map with fewer
            // entries leaves the remaining texels zero; colorMap must not exceed 256 entries.
            FloatBuffer buffer = ByteBuffer.allocateDirect(256 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

            for (float[] color : this.colorMap) {
                buffer.put(color[0]).put(color[1]).put(color[2]).put(color[3]);
            }

            buffer.position(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.colorMapTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The texture is always 256×1, whatever the map size.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA32F, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_FLOAT, buffer);
        }
    }

    /**
     * Recomputes the curve on the caller's thread and defers the buffer rebuild to the GL thread
     * through a GlTask with code 5.
     */
    public final void reloadTvg() {
        this.tvgGain = SonarMath.getTvgCurve(this.channelId, this.config);
        this.postTask(new GlTask(this, 5));
    }
}
