/*
 * Exposes the AIO sonar display as an AioDataService that ARouter can find by its path. Parameter
 * queries map a view-type key to an AioSonarMode and read that mode's NrtParameters from the
 * shared AioDefaultParameters object, falling back to its current set. View calls go to one
 * FalsherRangeView, which createFlasherRangeView must build first. Rendering uses one
 * SonarShaderPipeline, built by initFlasher or onSurfaceChanged before draw, setSimulatorRange or
 * release. Each draw takes the newest sample batch, uploads it, runs an update pass and then a
 * smooth pass that fill an n×1 float texture, and draws instanced geometry that samples it; draw
 * and release issue GL calls, so they need a current GL context.
 */
package com.caltelio.aio.model

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLES31
import android.view.View
import android.view.ViewGroup
import config.ConfigCache
import app.device.ListenerRegistryB
import app.sonar.SonarShaderPipeline
import app.support.AppUtils
import G2.MenuHelper
import util.AccessibilityUtils as DimensionUtils
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.NrtParameters
import com.caltelio.aio.view.FalsherRangeView
import com.caltelio.common.iprovider.AioDataService
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.sonar.EnginnerDTO
import com.alibaba.android.arouter.facade.annotation.Route
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

@Route(path = "/aio/AioDataServiceImpl")
class AioDataServiceImpl : AioDataService {
    /**
     * Lateinit, so reading it before initFlasher or onSurfaceChanged throws; that is why
     * onSurfaceChanged checks isInitialized before it releases.
     */
    private lateinit var mFlasher: SonarShaderPipeline
    /**
     * Refers to the AioDefaultParameters object itself, so the rev and parameter state read and
     * written here are shared with every other user of that object.
     */
    private val aioParameters = AioDefaultParameters

    /**
     * Set only by createFlasherRangeView; setDepthVisible, setRange, setCenterValue and
     * rangeViewPosition throw if it has not been built yet.
     */
    private lateinit var flasherRangeView: FalsherRangeView
    override fun init(context: Context) {
    }

    override fun initDefaultParameters() {
        AioDefaultParameters.initParam()
    }

    override fun createFlasherRangeView(context: Context): View {
        // Each call replaces the held view, so later forwarding calls reach only the newest one.
        flasherRangeView = FalsherRangeView(context, null)
        return flasherRangeView
    }

    override fun initFlasher(context: Context, viewWidth: Int, viewHeight: Int) {
        mFlasher = SonarShaderPipeline(context, viewWidth, viewHeight)
    }

    override fun rangeViewPosition(container: View) {
        val context = flasherRangeView.context
        // The cast requires the view to already sit in a parent whose layout params are
        // MarginLayoutParams; without a parent the params are null and the cast throws.
        val lp = flasherRangeView.layoutParams as ViewGroup.MarginLayoutParams
        // The same margin goes on all four sides: the screen scale plus 40, converted from dp to
        // pixels.
        val margin = DimensionUtils.dpToPx(MenuHelper.getScaleForScreen(context!!) + 40f, context)
        lp.setMargins(margin, margin, margin, margin)
        flasherRangeView.layoutParams = lp

        // Deferred with post because the container's width and height are only known after layout;
        // compact layouts lift the view by 20 dp, others by 10 dp.
        container.post {
            val p = DimensionUtils.dp(
                if (MenuHelper.isCompactLayout(
                        context!!,
                        container.width * 2,
                        container.height
                    )
                ) 20f else 10f, context
            )
            flasherRangeView.translationY = -p
        }
    }

    /**
     * Any key other than the three listed, null included, falls back to the current NRT set, and
     * the call throws when no set is selected.
     */
    override fun getDefaultRange(viewtype: String?): Double {
        when (viewtype) {
            "KEY_BEAM_DOWN" -> return aioParameters.getNrtParameters(AioSonarMode.AIO_DOWN_VIEW)
                .getDefaultRange()

            "KEY_BEAM_TRADITIONAL" -> return aioParameters.getNrtParameters(AioSonarMode.TRADITIONAL_VIEW)
                .getDefaultRange()

            "KEY_BEAM_SIDE" -> return aioParameters.getNrtParameters(AioSonarMode.SIDE_VIEW)
                .getDefaultRange()
        }

        val nrt = aioParameters.getCurrentNrtParam() ?: throw Exception("unknown viewtype")

        return nrt.getDefaultRange()
    }

    override fun getFreqArray(viewtype: String?): List<String> {
        when (viewtype) {
            "KEY_BEAM_DOWN" -> {
                return aioParameters.getNrtParameters(AioSonarMode.AIO_DOWN_VIEW)
                    .getTxFreqArray()
            }

            "KEY_BEAM_TRADITIONAL" -> {
                return aioParameters.getNrtParameters(AioSonarMode.TRADITIONAL_VIEW)
                    .getTxFreqArray()
            }

            "KEY_BEAM_SIDE" -> {
                return aioParameters.getNrtParameters(AioSonarMode.SIDE_VIEW)
                    .getTxFreqArray()
            }
        }
        // Same fallback as getDefaultRange: an unknown key with no current set ends in the
        // exception below.
        val nrtParam = aioParameters.getCurrentNrtParam()
        var freqArray: List<String>? = null
        if (nrtParam != null) {
            freqArray = nrtParam.getTxFreqArray()
        }
        if (freqArray != null) {
            return freqArray
        } else {
            throw Exception("unknown viewType")
        }
    }

    override fun setDepthVisible(visibility: Int) {
        flasherRangeView.setDepthVisible(visibility)
    }

    override fun setRange(range: Float) {
        flasherRangeView.setRange(range)
    }

    override fun setCurrentRev(rev: Int) {
        aioParameters.setCurrentRev(rev)
    }

    override fun getCurrentRev(): Int {
        return aioParameters.getCurrentRev()
    }

    override fun onSurfaceChanged(context: Context, width: Int, height: Int) {
        // Replaces the pipeline so that it matches the new surface size; the old one stops taking
        // samples.
        if (this::mFlasher.isInitialized) release()
        mFlasher = SonarShaderPipeline(context, width, height)
    }

    /**
     * Stored as the pipeline's gain; in simulator mode draw divides it by the configured range to
     * get the ring scale.
     */
    override fun setSimulatorRange(range: Float) {
        mFlasher.gain = range
    }

    /**
     * The opt-in is needed for asUShortArray on the sample batch.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override fun draw() {
        val liveFlasherBean = ConfigCache.getInstance()
            .getConfig("KEY_LIVEMINI_LIVEFLASHER")
        val enginnerParam: EnginnerDTO =
            DefaultParameters.getEnginnerParam("KEY_LIVEMINI_LIVEFLASHER")
        val softGain = liveFlasherBean.getSoftGain()
        val fMaxDynaRangeDB: Float = enginnerParam.getMaxDynamicRange()
        // Worked example: softGain 50 gives 50*140/100 = 70, and adding -70 gives 0, so dataOffset
        // is 48; softGain 100 gives 48 - 70 = -22.
        val dataOffset: Float = 48 - ((softGain * 140 / 100.0f) + (-70))
        // Contrast as a share of the maximum dynamic range: 100 percent of 96 dB gives 96, and 50
        // percent gives 48.
        val contrastParam = liveFlasherBean.getContrastPercent() * fMaxDynaRangeDB / 100.0f

        val dataSource: Map<String, Float>? = enginnerParam.getRawDataScale()

        // Scale stored under the "455 kHz" key; a missing map and a missing key both give 1. It
        // feeds the image dataCount uniform and is not the pipeline's sampleCount field, which
        // holds a texture id.
        val sampleCount = if (dataSource != null) {
            dataSource["455 kHz"] ?: 1f
        } else {
            1f
        }

        val range = liveFlasherBean.getRange()
        // 尝试从队列中取出一个新的样本批次
        val newSample = mFlasher.sampleQueue.poll()
        if (newSample != null) {
            // 如果有新数据，则更新渲染器持有的样本
            mFlasher.sampleArray = newSample
        }
        liveFlasherBean.getNoiseRejectThreshold()
        DefaultParameters.getEnginnerParam("KEY_LIVEMINI_LIVEFLASHER").extractColumns
        val sampleBatch = mFlasher.sampleArray
        // The threshold is truncated to Int, multiplied by extractColumns and halved with integer
        // division: threshold 3 and 7 columns give 21 / 2 = 10.
        val newFlasherWidth =
            liveFlasherBean.getNoiseRejectThreshold().toInt() * DefaultParameters.getEnginnerParam("KEY_LIVEMINI_LIVEFLASHER").extractColumns / 2
        val bs = enginnerParam.getBs()
        sampleBatch.asUShortArray().toString()
        // 样本按无符号 16 位转为 Int
        val pixelData = sampleBatch.map { it.toUShort().toInt() }.toIntArray()
        // Four bytes per sample: 1000 samples upload 4000 bytes.
        val bufferSize = pixelData.size * Int.SIZE_BYTES // 原始数据的总字节数

        GLES20.glBindBuffer(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            mFlasher.pixelBuffer
        ) // 1. 绑定输入 SSBO，准备开始上传
        // The whole batch is uploaded again on every frame. The buffer is direct and in native
        // order so GL can read it, and position(0) makes GL read from the first int.
        GLES20.glBufferData(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            bufferSize,
            ByteBuffer.allocateDirect(bufferSize)
                .order(ByteOrder.nativeOrder())
                .asIntBuffer().apply {
                    put(pixelData)
                    position(0)
                },
            GLES20.GL_STATIC_DRAW
        ) // 2. 开辟存储空间并上传数据

        val n = sampleBatch.size
        // bufferOffset holds the sample count the GPU objects were sized for, so the output
        // buffers and the texture are rebuilt only when n changes. For n = 1000, dataBuffer gets
        // 16000 bytes (four floats per sample), paramBuffer 4000 bytes and indexBuffer 40000 bytes
        // (ten floats per sample).
        if (n != mFlasher.bufferOffset) {
            mFlasher.bufferOffset = n
            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, mFlasher.dataBuffer)
            GLES20.glBufferData(
                GLES31.GL_SHADER_STORAGE_BUFFER,
                n * 4 * Float.SIZE_BYTES,
                null,
                GLES20.GL_DYNAMIC_DRAW
            )

            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, mFlasher.paramBuffer)
            GLES20.glBufferData(
                GLES31.GL_SHADER_STORAGE_BUFFER,
                n * Int.SIZE_BYTES,
                null,
                GLES20.GL_DYNAMIC_DRAW
            )
            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, mFlasher.indexBuffer)
            GLES20.glBufferData(
                GLES31.GL_SHADER_STORAGE_BUFFER,
                n * (2 + 4 + 4) * Float.SIZE_BYTES,
                null,
                GLES20.GL_DYNAMIC_DRAW
            )

            // 解绑
            GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0)

            // The old texture has to be deleted because glTexStorage2D storage is immutable and
            // cannot be resized; a value of 0 means no texture exists yet.
            if (mFlasher.sampleCount != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(mFlasher.sampleCount), 0)
            }
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)


            mFlasher.sampleCount = textures[0]
            GLES20.glBindTexture(GLES31.GL_TEXTURE_2D, mFlasher.sampleCount)
            // One R32F texel per sample, in a single row with one mip level.
            GLES31.glTexStorage2D(GLES20.GL_TEXTURE_2D, 1, GLES30.GL_R32F, n, 1)

            // 设置纹理参数
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE
            )
        }
        val workgroupSize = 256
        // Ceiling division: 1000 samples need (1000 + 255) / 256 = 4 groups, which is 1024
        // invocations, so n is passed alongside as a uniform.
        val numGroups = (n + workgroupSize - 1) / workgroupSize
        GLES20.glUseProgram(mFlasher.updateProgram)

        // The three bindings of the update pass; each index must match the binding qualifier in
        // the shader.
        GLES31.glBindBufferBase(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            0,
            mFlasher.pixelBuffer
        ) // binding = 0 在 Shader 中定义 in
        GLES31.glBindBufferBase(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            1,
            mFlasher.dataBuffer
        ) // binding = 1 在 Shader 中定义 out
        GLES31.glBindBufferBase(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            2,
            mFlasher.paramBuffer
        ) // binding = 2 在 Shader 中定义 param
        val nUniformLocation = GLES20.glGetUniformLocation(mFlasher.updateProgram, "dataLength")
        GLES31.glUniform1ui(nUniformLocation, n)

        GLES31.glDispatchCompute(numGroups, 1, 1)
        // Without this barrier the smooth pass could read paramBuffer before the update pass has
        // finished writing it.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_STORAGE_BARRIER_BIT) // 等待 SSBO 写入完成
        GLES20.glUseProgram(mFlasher.smoothProgram)
        // The smooth pass reads paramBuffer at binding 0 and writes into the n×1 texture through
        // image unit 1.
        GLES31.glBindBufferBase(
            GLES31.GL_SHADER_STORAGE_BUFFER,
            0,
            mFlasher.paramBuffer
        ) // binding = 0 在 Shader 中定义 in
        // 绑定到图像单元 1，并设置为可写
        GLES31.glBindImageTexture(
            1,
            mFlasher.sampleCount,
            0,
            false,
            0,
            0x88B9, // GL_WRITE_ONLY
            GLES30.GL_R32F
        )

        val locn =
            GLES20.glGetUniformLocation(mFlasher.smoothProgram, "uDataLength") // n 是uint类型
        GLES31.glUniform1ui(locn, n)

        GLES31.glDispatchCompute(numGroups, 1, 1)
        // Covers SSBO writes, image writes and the texture fetch in the draw below, which samples
        // the texture just written.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_STORAGE_BARRIER_BIT or GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT or GLES31.GL_TEXTURE_FETCH_BARRIER_BIT)


        val dataTexXSize = sampleBatch.size.toFloat()
        val aioRotateStructRender = mFlasher.width
        val halfWidth = aioRotateStructRender / 2
        GLES20.glUseProgram(mFlasher.program)

        // 1. 获取 "uDataTex" 在shader中的位置
        val uDataTexLoc = GLES20.glGetUniformLocation(mFlasher.program, "uDataTex") // 2. 激活纹理单元0

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0) // 3. 绑定数据纹理

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFlasher.sampleCount) // 4. 告诉shader的sampler2D变量使用的是0号纹理单元

        GLES20.glUniform1i(uDataTexLoc, 0)

        val colourMapLoc = GLES20.glGetUniformLocation(mFlasher.program, "colorMap")

        // Loaded on every frame. glUniform4fv with a count of 256 reads 1024 floats, so the
        // returned array must hold at least that many.
        val currentColorMapFloats = AppUtils.loadColorMap("ice.csv")

        GLES20.glUniform4fv(colourMapLoc, 256, currentColorMapFloats, 0)

        // Worked example: width 1200 and height 800 give halfWidth 600, a minimum of 600 and a
        // value of 300; structurePixelHeight is that value less 40 dp in pixels.
        val radiusValResult: Float = min(halfWidth, mFlasher.height) / 2f
        val structurePixelHeight = radiusValResult - DimensionUtils.dpToPx(40f, mFlasher.context)
        // Ring circumference in pixels, never below 2048: a height of 200 gives about 1256, so
        // 2048 is used.
        val radiusTexXSize =
            Math.max(
                (Math.PI * 2 * structurePixelHeight).toInt(),
                1024 *
                        2
            ).toFloat()

        val context = mFlasher.context
        // Capped at structurePixelHeight, so inRepeatScale below is never negative.
        val p = min(structurePixelHeight, DimensionUtils.dp(MenuHelper.getScaleForScreen(context).toFloat(), context))

        val inRepeatScale: Float = structurePixelHeight - p
        val radius: Float = p

        // In simulator mode the gain (14 when unset) is divided by the configured range: a gain of
        // 14 over a range of 7 gives 2, and a range of 0 gives Infinity. Outside simulator mode
        // the scale stays 1.
        val repeat =
            if (mFlasher.globalConfig.getSimulator()) (mFlasher.gain ?: 14.0f) / range else 1.0f

        val ringUniforms = mFlasher.updateAndSmoothUniforms

        val baseCenterY = mFlasher.height / 2f
        // Takes the larger of the structure height plus 60 dp and the vertical centre plus 10 dp.
        val base = Math.max(structurePixelHeight + DimensionUtils.dpToPx(60f, context), baseCenterY + DimensionUtils.dpToPx(10.0f, context))

        val res = floatArrayOf(
            radiusTexXSize,
            inRepeatScale,
            radius,
            halfWidth / 2f,
            base,
            mFlasher.width.toFloat(),
            mFlasher.height.toFloat()
        )

        // The slots are filled by position, not by name: dataCountLoc gets the ring texture width,
        // repeatLoc the sample count, scaleLoc the repeat factor, radiusLoc the inner scale,
        // thicknessLoc the thickness, centerLoc a quarter of the width together with base, and
        // viewportLoc the full surface size.
        GLES20.glUniform1f(ringUniforms.dataCountLoc, res[0])
        GLES20.glUniform1f(ringUniforms.repeatLoc, dataTexXSize)
        GLES20.glUniform1f(ringUniforms.scaleLoc, repeat)
        GLES20.glUniform1f(ringUniforms.radiusLoc, res[1])
        GLES20.glUniform1f(ringUniforms.thicknessLoc, res[2])
        GLES20.glUniform2f(ringUniforms.centerLoc, res[3], res[4])
        GLES20.glUniform2f(ringUniforms.viewportLoc, res[5], res[6])

        val imageUniforms = mFlasher.imageUniforms

        // These image slots also carry values other than their names suggest: the 455 kHz scale,
        // the radius truncated to a whole number, the noise width, the contrast, the dynamic
        // range, the offset and bs.
        GLES20.glUniform1f(imageUniforms.dataCountLoc, sampleCount)
        GLES20.glUniform1f(imageUniforms.repeatLoc, radius.toInt().toFloat())

        GLES20.glUniform1f(
            imageUniforms.scaleLoc,
            newFlasherWidth.toFloat()
        )

        GLES20.glUniform1f(
            imageUniforms.radiusLoc,
            contrastParam
        )

        GLES20.glUniform1f(
            imageUniforms.thicknessLoc,
            fMaxDynaRangeDB
        )

        GLES20.glUniform1f(imageUniforms.centerLoc, dataOffset)

        GLES20.glUniform1f(imageUniforms.viewportLoc, bs)

        // 绘制 (数据段数, 实例数/波束数)
        GLES20.glEnable(0x8642) // GL_PROGRAM_POINT_SIZE

        // Draws res[0] vertices per instance and one instance per whole pixel of radius; a radius
        // under 1 gives zero instances, so nothing is drawn.
        GLES31.glDrawArraysInstanced(0, 0, res[0].toInt(), radius.toInt())
    }

    /**
     * Removes the pipeline from the listener registry and then frees its GPU objects, so mFlasher
     * must be initialized. Zeroing pixelBuffer and sampleCount means a repeated call passes 0 for
     * them, which GL ignores.
     */
    override fun release() {
        val flasher = mFlasher
        ListenerRegistryB.getInstance().listeners.remove(flasher)
        // bufferIds must hold at least three ids.
        GLES20.glDeleteBuffers(3, flasher.bufferIds, 0)
        GLES20.glDeleteBuffers(1, intArrayOf(flasher.pixelBuffer), 0)
        flasher.pixelBuffer = 0
        val p = flasher.sampleCount
        if (p != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(p), 0)
            flasher.sampleCount = 0
        }

        GLES20.glDeleteProgram(flasher.smoothProgram)
        GLES20.glDeleteProgram(flasher.program)
        GLES20.glDeleteProgram(flasher.updateProgram)
    }

    override fun setCenterValue(value: String) {
        flasherRangeView.setCenterValue(value)
    }

    companion object {
        private val TAG = "AioDataServiceImpl"

        /** The deferred part of rangeViewPosition: lifts the dial once the container has a size. */
        @JvmStatic
        fun onRangeViewLaidOut(service: AioDataServiceImpl, context: Context, container: View) {
            // The width is doubled before the compactness check, as in rangeViewPosition; compact
            // gives a 20 dp lift, otherwise 10 dp.
            val compact = MenuHelper.isCompactLayout(context, container.width * 2, container.height)
            service.flasherRangeView.translationY = -DimensionUtils.dp(if (compact) 20f else 10f, context)
        }
    }
}

/**
 * Private wrappers that give these properties getter and setter call syntax inside this file; they
 * add no logic.
 */
private fun NrtParameters.getDefaultRange(): Double = defaultRange
private fun NrtParameters.getTxFreqArray(): List<String> = txFreqArray
private fun AioDefaultParameters.getCurrentNrtParam(): NrtParameters? = currentNrtParam
private fun AioDefaultParameters.getCurrentRev(): Int = currentRev
private fun AioDefaultParameters.setCurrentRev(rev: Int) { currentRev = rev }
private fun FalsherRangeView.setCenterValue(value: String) { centerValue = value }
