/*
 * Turns incoming sonar sample rows into GL frames for one AioSonarMode and also records them per
 * beam key. Data arrives through onDataReceived or addSamples into a concurrent queue, and a
 * SurfaceRefreshTask is queued on the GL thread whenever the previous frame has finished.
 * onDrawFrame then pulls up to two rows, derives gain, contrast and decimation from imageParams
 * and nrtParams, and passes them to sonarView. Range changes, EventBus config events and surface
 * callbacks all act on the shared sonarView, the colour map and the queue, so release must be
 * called to unregister from EventBus.
 */
package app.sonar

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView

import app.sonar.binding.MultiTypeHolder
import app.sonar4.SonarBase
import app.support.AppUtils

import app.recording.BeamStore
import config.ConfigCache
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.EnvParameters
import com.caltelio.common.model.MessageEvent

import java.util.concurrent.ConcurrentLinkedQueue

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.min
import kotlin.math.roundToInt

class SonarRenderer(
    clientId: String,
    private val context: Context,
    @JvmField val glView: GLSurfaceView,
    private val networkManager: SonarBase,
    private val mode: AioSonarMode,
    private val dualPath: Boolean
) : GLSurfaceView.Renderer {

    /**
     * Created lazily by setRange, onSurfaceChanged or onSurfaceCreated; every draw and range call
     * goes through it with safe calls.
     */
    @JvmField var sonarView: AioSonarRenderer? = null
    /**
     * Last row drawn, passed with the next rows so the view can continue from it; replaced
     * whenever the incoming row length changes.
     */
    @JvmField var previousSamples: ShortArray? = null
    /**
     * Filled by loadColorMap, which onSurfaceCreated and setRange call; onDrawFrame reads it
     * without a check, so a draw before either call throws.
     */
    private lateinit var colorMap: FloatArray

    // 多波束存储（每个渲染器实例独立）
    private val beamStore = BeamStore(clientId)

    /**
     * Range stored by setRangeDeferred while the view has no size yet; onSurfaceChanged applies it
     * and setRange clears it.
     */
    private var pendingRange: Float? = null
    private var range: Float? = null

    // 队列为空时是否需要按当前范围重绘
    @JvmField var pendingRedraw: Boolean = false

    private val defaultParams = AioDefaultParameters

    // 样本队列
    private val sampleQueue = ConcurrentLinkedQueue<ShortArray>()

    // 标记当前帧是否已处理完成
    @Volatile private var frameReady = true

    // Retrieve NRT and image parameters for the given mode
    private val nrtParams = defaultParams.getNrtParameters(mode)
    private val imageParams = defaultParams.getAioImageParameters(mode)

    init {
        // 预先读取全局配置
        MultiTypeHolder.getInstance().globalConfig
        // Events reach onConfigUpdate until release unregisters this instance.
        EventBus.getDefault().register(this)
    }

    /**
     * 设置渲染范围。
     */
    fun setRange(range: Float) {
        this.range = range
        // Before the first surface callback, the view is created at glView's current size and
        // takes range through createView.
        if (sonarView == null) {
            sonarView = createView(glView.width, glView.height)
        } else {
            sonarView?.range = range
            sonarView?.simulatorRange = range
        }
        // 同步加载色图
        loadColorMap()
        // While a frame is drawing, frameReady is false, and onDrawFrame re-queues the refresh
        // itself when rows remain.
        if (frameReady && sampleQueue.size > 0) {
            glView.queueEvent(SurfaceRefreshTask(this, 0))
        }
        pendingRange = null
    }

    fun clearSamples() = sampleQueue.clear()

    fun createView(w: Int, h: Int): AioSonarRenderer {
        // Falls back from the explicit range to a positive nrtParams range, then to 5; for
        // example, no range set and nrtParams.range 0 gives 5f.
        val initialRange = range ?: nrtParams.range.toFloat().takeIf { it > 0 } ?: 5f
        return AioSonarRenderer(context, w, h, mode, initialRange, false)
    }

    fun release() {
        sonarView?.release()
        EventBus.getDefault().unregister(this)
    }

    fun onDataReceived(data: List<List<UShort>>) {
        when (mode) {
            AioSonarMode.SIDE_VIEW -> {
                // Side view joins the first two channel lists end to end into one row; any further
                // lists are ignored, and fewer than two throws.
                val part1 = data[0].toMutableList()
                val part2 = data[1]
                val combined = part1 + part2
                addSamples(combined.map { it.toShort() }.toShortArray())
            }

            else -> {
                // Other modes flatten every list in order; UShort to Short keeps the bits, so
                // values above 32767 become negative.
                val samples = data.flatten()
                val list = ArrayList<Short>(samples.size)
                repeat(samples.size) { i ->
                    list.add(samples[i].toShort())
                }
                addSamples(list.toShortArray())
            }
        }
    }

    fun addSamples(samples: ShortArray) {
        sampleQueue.add(samples)

        val currentSize = sampleQueue.size
        // 队列超过 100 帧时抽稀到 70%
        if (currentSize > 100) synchronized(sampleQueue) {
            val targetSize = (currentSize * 0.7).toInt()
            val needToRemove = currentSize - targetSize

            val newQueue = ConcurrentLinkedQueue<ShortArray>()
            var removedCount = 0

            var index = 0
            for (sample in sampleQueue) {
                if (removedCount < needToRemove && index % 3 == 1) {
                    removedCount++
                } else {
                    newQueue.add(sample)
                }
                if (newQueue.size >= targetSize) break
                index++
            }

            // Tops the new queue up from the head of the old one if the thinning pass kept fewer
            // than targetSize.
            while (newQueue.size < targetSize && sampleQueue.isNotEmpty()) {
                sampleQueue.poll()?.let { newQueue.add(it) }
            }

            synchronized(sampleQueue) {
                sampleQueue.clear()
                sampleQueue.addAll(newQueue)
            }
        }

        if (frameReady && sampleQueue.size > 0) {
            glView.queueEvent(SurfaceRefreshTask(this, 0))
        }


        val currentRange = defaultParams.currentNrtParam?.range
        // 回波存储到 beamStore
        if (dualPath && mode != AioSonarMode.AIO_DOWN_VIEW) return
        val beamKey = when (mode) {
            AioSonarMode.SIDE_VIEW -> "KEY_BEAM_SIDE"
            AioSonarMode.AIO_DOWN_VIEW -> "KEY_BEAM_DOWN"
            AioSonarMode.TRADITIONAL_VIEW -> "KEY_BEAM_TRADITIONAL"
        }
        beamStore.store(samples, beamKey,dualPath)

    }

    fun loadColorMap() {
        val beamKey = when (mode) {
            AioSonarMode.SIDE_VIEW -> "KEY_BEAM_SIDE"
            AioSonarMode.AIO_DOWN_VIEW -> "KEY_BEAM_DOWN"
            AioSonarMode.TRADITIONAL_VIEW -> "KEY_BEAM_TRADITIONAL"
        }
        val config = ConfigCache.getInstance().getConfig(beamKey)
        // Throws if the cache has no config for this beam key; the config also updates imageParams
        // before the colour map is read.
        imageParams.updateWithConfig(config!!)
        val cmName = config.colorMapSrcFile
        colorMap = AppUtils.loadColorMap("$cmName.csv")
    }

    fun setRangeDeferred(r: Float) {
        range = r
        // 如果 GLSurfaceView 已完成测量则立即生效，否则推迟到 onSurfaceChanged
        if (glView.width > 0 && glView.height > 0) {
            // Once the view has been measured, the new range is handed to the GL thread as a task
            // instead of being applied here.
            glView.queueEvent(GainAdjustTask(this, r, 0))
        } else {
            pendingRange = r
        }
    }

    @Subscribe
    fun onConfigUpdate(event: MessageEvent) {
        when (event.code) {
            // Each code triggers a different reset: reload colours, drop queued rows, or drop rows
            // and force a redraw on the GL thread.
            7003 -> loadColorMap()
            7010 -> clearSamples()
            3004 -> {
                clearSamples()
                // 清空后在 GL 线程执行任务并请求重绘
                glView.queueEvent(SurfaceRefreshTask(this, 1))
                glView.requestRender()
            }

            7011 -> {
                val beamKey = when (mode) {
                    AioSonarMode.SIDE_VIEW -> "KEY_BEAM_SIDE"
                    AioSonarMode.AIO_DOWN_VIEW -> "KEY_BEAM_DOWN"
                    AioSonarMode.TRADITIONAL_VIEW -> "KEY_BEAM_TRADITIONAL"
                }
                val config = ConfigCache.getInstance().getConfig(beamKey)
                // Refreshes nrtParams from the cached config and discards queued rows.
                nrtParams.updateWithCurConfig(config!!)
                clearSamples()
            }
        }
    }

    /**
     * 需要在 GLRender 线程中执行。
     */
    override fun onDrawFrame(gl: GL10?) {
        // Blocks other threads from queueing more refresh tasks until this frame ends.
        frameReady = false
        val startGdcTs = System.currentTimeMillis()

        // 每帧从队列中取出至多两行一并渲染
        val q = sampleQueue
        if (q.isEmpty()) {
            if (pendingRedraw) {
                sonarView?.clearAndDraw(nrtParams.range.toFloat())
                pendingRedraw = false
            }
        } else {
            pendingRedraw = false
            val queueSize = q.size
            val allLinesToGetInBack = q.size

            val linesToProcess = mutableListOf<ShortArray>()
            // The range 0..min(size,1) gives at most two iterations; the break stops early if
            // another thread emptied the queue.
            for (i in 0..min(queueSize, 1)) {
                synchronized(q) { q.poll() }?.let { linesToProcess.add(it) } ?: break
            }

            if (linesToProcess.isNotEmpty()) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                if (previousSamples == null || previousSamples!!.size != linesToProcess.first().size) {
                    previousSamples = linesToProcess.first()
                }

                // softGain 50 gives 50*140/100 - 70 = 0, so the offset is 48; softGain 0 gives 48
                // + 70 = 118.
                val dbOffset = (48.0 - (imageParams.softGain * 140.0 / 100.0f - 70.0)).toFloat()
                // For example, a dynamic range of 60 dB at 50% contrast gives a scale of 30.
                val nscale =
                    imageParams.fMaxDynaRangeDB * imageParams.contrastPercent / 100.0f
                // Uses the scale for the current transmit frequency, or 1 when none is listed.
                val hangingSign =
                    imageParams.rawDataScaleDict[nrtParams.getTxFreq()]?.toFloat() ?: 1.0f
                val textureLength = previousSamples!!.size
                val currentRange = nrtParams.range
                // 船速（节 → 米/秒）乘以 ping 间隔得到每帧推进的行数
                val segmentLength = EnvParameters.boatVelocity * 0.5144444 * networkManager.pingIntervalMs(
                    mode,
                    currentRange
                ) * textureLength / (currentRange * 1000.0 * if (dualPath) 2 else 1)
                // Never below 1, even when the boat is stopped.
                val decimation = segmentLength.roundToInt().coerceAtLeast(1)
                val softGain = imageParams.softGain

                sonarView?.updateData(
                    previousSamples!!, linesToProcess, colorMap,
                    decimation, imageParams.noiseRejectThreshold,
                    imageParams.fMaxDynaRangeDB, dbOffset,
                    imageParams.bs, nscale, hangingSign.toFloat(),
                    nrtParams.range.toFloat(),
                    mode == AioSonarMode.SIDE_VIEW,
                    imageParams.aScanEnable,
                    imageParams.flipped
                )
                previousSamples = linesToProcess.last()

                val now = System.currentTimeMillis()
            }
        }
        frameReady = true
        // Keeps draining the queue one frame at a time without waiting for new data.
        if (sampleQueue.isNotEmpty()) {
            glView.queueEvent(SurfaceRefreshTask(this, 0))
        }
    }

    /**
     * 需要在 GLRender 线程中执行。
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        if (sonarView == null) {
            sonarView = createView(width, height)
        } else if (width > 0 && height > 0 &&
            (width != sonarView!!.viewWidth || height != sonarView!!.viewHeight)
        ) {
            sonarView!!.apply {
                viewWidth = width
                viewHeight = height
                // Only a view that already holds data needs its history buffer rebuilt and redrawn
                // at the new size.
                if (dataLength > 0) {
                    // 扇形 ↔ 竖直缓冲区布局随视图宽高变化，必须同步更新
                    resizeHistory(initialLength, isVertical)
                    clearAndDraw(simulatorRange)
                }
            }
        }

        // 处理视图尚未完成测量时推迟的范围设置（此时 sonarView 已创建）
        pendingRange?.let { pr ->
            setRange(pr)
        }
    }

    /**
     * 需要在 GLSurface 线程中执行。
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        loadColorMap()
        // Frames are drawn only when a refresh or requestRender asks for one.
        glView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        // 释放旧 view 资源
        sonarView?.release()
        // Any previous view is released first, then rebuilt at glView's current size.
        sonarView = createView(glView.width, glView.height)
    }

}
