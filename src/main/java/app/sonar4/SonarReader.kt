/*
 * Turns raw sonar frames into 16-bit amplitude samples and assembles multi-fragment sweeps before
 * handing them to data buses and a listener. parseFrame decodes the header, an optional 64-byte
 * sensor block that updates the sensor looked up through SonarTypeHandler, and the little-endian
 * sample payload. handleAioFrame parses each frame twice, once at full rate and once keeping every
 * other sample, while handleFrame parses only at full rate. Both handlers buffer fragments per
 * mode or per side until the count announced in the frames is reached, then emit the sweep, invoke
 * listener and call the callback. modeSinkMap is touched only through the single-thread executor,
 * so adds, flushes and fetchSamples snapshots run in the order they were submitted.
 */
package app.sonar4

import app.sonar.ui.SonarTypeHandler
import bus.DataBus
import com.caltelio.aio.model.AioSonarMode
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.ln

/**
 * 声呐读取器
 *
 * <p>负责解析下位机上报的声呐帧，并转换为可供表层分发的样本结构。</p>
 */
class SonarReader(val sensorId: String) {

    /**
     * Called with a completed sweep's full-rate batches and a view type. The type is 0 for
     * paired-side sweeps and for every handleFrame sweep, 1 for AIO_DOWN_VIEW and 2 for the other
     * single-view modes in handleAioFrame.
     */
    var listener: ((List<*>, Int) -> Unit)? = null

    // 分帧缓存
    val sideViewSamples = ArrayList<List<UShort>>()
    /**
     * Despite its name, this holds the side == 1 fragments in both handlers, paired with
     * sideViewSamples, which holds side == 0.
     */
    val downViewSamples = ArrayList<List<UShort>>()
    /**
     * In handleFrame this holds one list per fragment for modes with a non-zero ordinal, or the
     * two flattened sides for ordinal 0; it is cleared once the sweep is emitted.
     */
    val traditionalSamples = ArrayList<List<*>>()

    // 未降频的帧缓冲区
    val sideViewBatches = ArrayList<List<UShort>>()
    /**
     * Full-rate counterpart of downViewSamples for side == 1 in handleAioFrame; for the listener
     * it is appended after sideViewBatches.
     */
    val downViewBatches = ArrayList<List<UShort>>()

    // 缓冲管理（仅在 executor 线程中读写）
    val modeSinkMap = LinkedHashMap<AioSonarMode, MutableList<List<*>>>()
    /**
     * Receives only handleFrame's completed sweeps; the frames property exposes its flow.
     */
    @JvmField val sampleSink = DataBus()

    // 数据映射表
    @JvmField val resultMap = LinkedHashMap<AioSonarMode, MutableList<List<UShort>>>()

    // 序号跟踪
    var lastLeftCount: Int? = null
    /**
     * Each holds the latest frame count reported for its side. They persist across sweeps, so a
     * sweep completes only when each side's collected fragment count matches these values.
     */
    var lastRightCount: Int? = null

    /**
     * One thread runs submitted tasks in submission order, so any add or flush queued before
     * fetchSamples is visible to it, and modeSinkMap is never touched by two threads at once.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 每种模式对应的数据总线
    val viewSinks: LinkedHashMap<AioSonarMode, DataBus> = linkedMapOf(
        AioSonarMode.SIDE_VIEW to DataBus(),
        AioSonarMode.AIO_DOWN_VIEW to DataBus(),
        AioSonarMode.TRADITIONAL_VIEW to DataBus()
    )

    /**
     * 解析帧载荷
     * @param frameData 待解析的帧数据
     * @param increased 判断是否为降频数据
     * @return PayloadData 解析后的数据结构
     */
    fun parseFrame(frameData: ByteArray, increased: Boolean): PayloadData {
        // 数据长度校验
        if (frameData.size <= 16) {
            // Frames of 16 bytes or fewer have no payload after the header and yield a default
            // PayloadData.
            return PayloadData()
        }

        // 第一部分：包头解析 - 0-15 字节
        val header = frameData.sliceArray(0..15)
        // Kotlin infix calls bind left to right, so this reads (byte 9 and 255) shr 4, then and
        // 15, which is the high nibble. With byte 9 = 0x21, sensorId is 2 and modeEnum is 1.
        val sensorId = (header[9].toInt() and 255 shr 4) and 15
        val modeEnum = header[9].toInt() and 15
        // Both 16-bit header fields are little-endian: byte 12 = 0x05 and byte 13 = 0x00 give
        // sampleCount 5.
        val sampleCount = ((header[13].toInt() and 255) shl 8) or (header[12].toInt() and 255)
        var effectiveLen = (((header[15].toInt() and 255) shl 8) or (header[14].toInt() and 255)) and 65535

        // 第三部分：数据内容解析
        val content: ByteArray
        // Mode 1 frames carry a 64-byte sensor block at bytes 16 to 79 before the samples; other
        // modes start their samples right after the header.
        if (modeEnum == 1) {
            // 第二部分：传感器数据解析
            if (frameData.size <= 80) {
                return PayloadData()
            }
            val sensorInfo = frameData.sliceArray(16 until 80)
            if (sensorInfo.isEmpty()) {
                return PayloadData()
            }
            // Sensor fields are little-endian pairs at block offsets 16 to 23, which are frame
            // offsets 32 to 39. Only the temperature value is left unscaled here because the next
            // steps multiply it by scale.
            val rawTemperature = ((sensorInfo[16].toInt() and 255) or ((sensorInfo[17].toInt() and 255) shl 8)).toFloat()
            val scale = 16f
            val rawAux = ((sensorInfo[18].toInt() and 255) or ((sensorInfo[19].toInt() and 255) shl 8)) * scale
            val rawVoltage = ((sensorInfo[20].toInt() and 255) or ((sensorInfo[21].toInt() and 255) shl 8)) * scale
            val rawChipTemperature = ((sensorInfo[22].toInt() and 255) or ((sensorInfo[23].toInt() and 255) shl 8)) * scale
            val statusByte = sensorInfo[6]
            // A raw value of 4096 gives 4096 * 16 / 65536 = 1.0. A raw 0 makes ln(0) negative
            // infinity, so temperature lands on -273.15. A value of 1.8 or more gives an infinite
            // or negative ln argument, so temperature is -273.15 or NaN. The check below rejects
            // all of these cases, because any comparison with NaN is false.
            val thermistorVoltage = rawTemperature * scale / 65536.0f
            val temperature = 1.0f / (0.00025316456f * ln(47.0f * thermistorVoltage / (1.8f - thermistorVoltage) / 10.0f) + 0.0033540165f) - 273.15f
            // 温度恰为绝对零度时视为无效读数
            val validTemperature: Float? = if (abs(temperature - (-273.15f)) > 0.1f) temperature else null
            val auxValue = rawAux * 49.49f / 163184.64f
            val chipTemperature = rawChipTemperature / 65536.0f / 0.0019842165f - 273.15f
            // A raw value of 4096 gives 4096 * 16 * 3 / 65536 = 3.0.
            val voltage = rawVoltage * 3.0f / 65536.0f
            // When the temperature is rejected, the whole sensor update is skipped, but the frame
            // still goes on to sample extraction.
            if (validTemperature != null) {
                val manager = SonarTypeHandler.getInstance()
                // Uses the reader's constructor sensorId, not the one decoded from the header. A
                // null lookup result means nothing is updated.
                manager.getFpgaSensor(this.sensorId)?.updateData(validTemperature, auxValue, 0.0f, chipTemperature, 0.0f, voltage, 0.0f, 0L)
            }
            content = frameData.sliceArray(80 until frameData.size)
            // 有效长度中包含 64 字节的传感器数据
            effectiveLen -= 64
        } else {
            content = frameData.sliceArray(16 until frameData.size)
        }

        // 数据完整性校验
        if (effectiveLen != content.size) {
            // A length mismatch keeps the header fields but returns no samples, and the handlers
            // do not store fragments without samples.
            return PayloadData(sampleCount, sensorId, modeEnum, emptyList<UShort>())
        }

        // 第四部分：样本提取
        val extractedSamples: MutableList<UShort> = ArrayList()
        // 根据是否降频使用不同的提取步长
        val step: Int = if (increased) 4 else 2

        // 循环提取样本数据
        for (i in 0..content.size - 1 step step) {
            // 提取 16 位无符号幅度值（小端）
            if (i + 1 < content.size) {
                // With 8 content bytes, step 2 reads offsets 0, 2, 4 and 6 for four samples, while
                // step 4 reads 0 and 4 for two, keeping every other sample. An odd trailing byte
                // is skipped by the bounds check.
                val high = content[i].toInt() and 255
                val low = content[i + 1].toInt() and 255
                // content[i] is the low-order byte despite the variable name, so the bytes 0x34
                // then 0x12 give 0x1234.
                val amp = ((low shl 8) or high).toShort().toUShort()
                extractedSamples.add(amp)
            }
        }

        return PayloadData(sampleCount, sensorId, modeEnum, extractedSamples)
    }

    // 快速获取某模式的当前样本快照
    fun fetchSamples(mode: AioSonarMode): List<List<*>> {
        // The read runs on the executor, so it sees every add and flush queued before it. toList
        // copies the list, so later executor tasks do not change the result.
        val future = executor.submit(Callable<List<List<*>>> { modeSinkMap[mode]?.toList() ?: emptyList<List<*>>() })
        return try {
            // future.get blocks the calling thread until the task finishes, even inside the
            // suspend handlers. Any failure, including interruption, returns an empty list.
            future.get()!!
        } catch (e: Exception) {
            emptyList()
        }
    }

    // 处理同时包含降频与完整数据的帧
    suspend fun handleAioFrame(mode: AioSonarMode, frameData: ByteArray, callback: suspend () -> Boolean) {
        // The step-4 parse feeds modeSinkMap and viewSinks, and the step-2 parse feeds the batches
        // passed to listener.
        val decimated = parseFrame(frameData, true)
        val side = decimated.side
        val frameCount = decimated.frameCount
        val samples = decimated.samples
        val frameIndex = decimated.frameIndex
        val full = parseFrame(frameData, false)
        val fullIndex = full.frameIndex
        val fullSamples = full.samples
        when (mode) {
            AioSonarMode.SIDE_VIEW -> {
                if (side == 0) {
                    lastLeftCount = frameCount
                    if (frameIndex != null && samples.isNotEmpty()) {
                        // Fragment index 1 starts a new sweep for this side: it discards the
                        // side's earlier fragments and queues a clear of the mode's sink.
                        if (frameIndex == 1) {
                            sideViewSamples.clear()
                            sideViewBatches.clear()
                            flushMode(mode)
                        }
                        sideViewSamples.add(samples)
                    }
                    if (fullIndex != null && fullSamples.isNotEmpty()) {
                        sideViewBatches.add(fullSamples)
                    }
                }
                if (side == 1) {
                    lastRightCount = frameCount
                    if (frameIndex != null && samples.isNotEmpty()) {
                        if (frameIndex == 1) {
                            downViewSamples.clear()
                            downViewBatches.clear()
                            flushMode(mode)
                        }
                        downViewSamples.add(samples)
                    }
                    if (fullIndex != null && fullSamples.isNotEmpty()) {
                        downViewBatches.add(fullSamples)
                    }
                }
                // The sweep completes only once both sides have reported counts and each side has
                // collected that many non-empty decimated fragments. For example, with counts 3
                // and 3, nothing is emitted until the sixth such fragment arrives.
                val leftCount = lastLeftCount
                val rightCount = lastRightCount
                if (leftCount == null || rightCount == null) {
                    return
                }
                if (leftCount != sideViewSamples.size) {
                    return
                }
                if (rightCount != downViewSamples.size) {
                    return
                }
                val leftFrames = sideViewSamples.flatten()
                // Both adds are queued before fetchSamples, so the snapshot ends with the left
                // then the right flattened list, after whatever the sink still held.
                executor.submit(Runnable { modeSinkMap.getOrPut(mode) { ArrayList() }.add(leftFrames) })
                val rightFrames = downViewSamples.flatten()
                executor.submit(Runnable { modeSinkMap.getOrPut(mode) { ArrayList() }.add(rightFrames) })
                val frames = fetchSamples(mode)
                viewSinks[mode]?.let { it.flow.emit(frames) }
                // The listener receives all left full-rate fragments followed by all right ones,
                // as separate lists rather than flattened.
                val merged = sideViewBatches.toMutableList() + downViewBatches.toMutableList()
                listener?.invoke(merged, 0)
                // lastLeftCount and lastRightCount are not reset here, so the next sweep keeps
                // using them until new fragments overwrite them.
                flushMode(mode)
                sideViewSamples.clear()
                downViewSamples.clear()
                sideViewBatches.clear()
                downViewBatches.clear()
                callback()
                mode.toString()
            }
            else -> {
                if (mode == AioSonarMode.TRADITIONAL_VIEW) {
                    samples.size
                }
                if (frameIndex != null && samples.isNotEmpty()) {
                    if (frameIndex == 1) {
                        // For single-view modes, index 1 clears both the decimated sink and the
                        // mode's resultMap entry.
                        flushMode(mode)
                        resultMap[mode]?.clear()
                    }
                    executor.submit(Runnable { modeSinkMap.getOrPut(mode) { ArrayList() }.add(samples) })
                }
                if (fullIndex != null && fullSamples.isNotEmpty()) {
                    resultMap.getOrPut(mode) { ArrayList() }.add(fullSamples)
                }
                // Only the fragment whose index equals the announced count closes the sweep;
                // earlier fragments just accumulate.
                if (frameIndex != frameCount) {
                    return
                }
                val storedSize = fetchSamples(mode).size
                // A lost or empty decimated fragment leaves the stored count short, and the whole
                // sweep is dropped. For example, a count of 4 with one fragment missing leaves 3
                // stored. The callback still runs below.
                if (frameCount == null || frameCount != storedSize) {
                    flushMode(mode)
                    resultMap[mode]?.clear()
                } else {
                    val frames = fetchSamples(mode)
                    viewSinks[mode]?.let { it.flow.emit(frames) }
                    val collected = resultMap[mode]
                    // The listener is called only when the full-rate fragments also match the
                    // count; the decimated emission above happens either way.
                    if (frameCount == (collected?.toList() ?: emptyList()).size) {
                        val batches = (resultMap[mode]?.toList() ?: emptyList()).toMutableList()
                        val viewType = if (mode == AioSonarMode.AIO_DOWN_VIEW) 1 else 2
                        listener?.invoke(batches, viewType)
                    }
                    flushMode(mode)
                    resultMap[mode]?.clear()
                }
                mode.toString()
                callback()
            }
        }
    }

    // 处理仅包含完整数据的帧
    suspend fun handleFrame(mode: AioSonarMode, frameData: ByteArray, callback: suspend () -> Boolean) {
        // Only full-rate samples are used here, and completed sweeps go to sampleSink rather than
        // viewSinks.
        val payload = parseFrame(frameData, false)
        val frameIndex = payload.frameIndex
        val frameCount = payload.frameCount
        val samples = payload.samples
        // Dispatch is by enum ordinal: ordinal 0 pairs two sides, and every other mode collects
        // one list per fragment.
        when (mode.ordinal) {
            0 -> {
                val side = payload.side
                if (side == 0) {
                    lastLeftCount = frameCount
                    if (frameIndex != null && samples.isNotEmpty()) {
                        // Index 1 clears this side and traditionalSamples, but not the other
                        // side's fragments.
                        if (frameIndex == 1) {
                            sideViewSamples.clear()
                            traditionalSamples.clear()
                        }
                        sideViewSamples.add(samples)
                    }
                } else if (side == 1) {
                    lastRightCount = frameCount
                    if (frameIndex != null && samples.isNotEmpty()) {
                        if (frameIndex == 1) {
                            downViewSamples.clear()
                            traditionalSamples.clear()
                        }
                        downViewSamples.add(samples)
                    }
                }
                val leftCount = lastLeftCount
                val rightCount = lastRightCount
                if (leftCount == null || rightCount == null) {
                    return
                }
                if (leftCount != sideViewSamples.size) {
                    return
                }
                if (rightCount != downViewSamples.size) {
                    return
                }
                // The emitted sweep is a two-element list: the left fragments flattened, then the
                // right fragments flattened.
                traditionalSamples.add(sideViewSamples.flatten())
                traditionalSamples.add(downViewSamples.flatten())
                val snapshot = traditionalSamples.toList()
                sampleSink.flow.emit(snapshot)
                listener?.invoke(traditionalSamples.toMutableList(), 0)
                traditionalSamples.clear()
                sideViewSamples.clear()
                downViewSamples.clear()
                callback()
            }
            else -> {
                if (frameIndex != null && samples.isNotEmpty()) {
                    if (frameIndex == 1) {
                        traditionalSamples.clear()
                    }
                    traditionalSamples.add(samples)
                }
                if (frameIndex != frameCount) {
                    return
                }
                // As in the single-view path above, a short count drops the sweep, and callback is
                // still invoked.
                if (frameCount == null || frameCount != traditionalSamples.size) {
                    traditionalSamples.clear()
                } else {
                    sampleSink.flow.emit(traditionalSamples.toList())
                    listener?.invoke(traditionalSamples.toMutableList(), 0)
                    traditionalSamples.clear()
                }
                callback()
            }
        }
    }

    /** The full-sample sweeps (left and right lists for side view), in arrival order. */
    val frames get() = sampleSink.flow

    // The fragments' names for the two frame handlers; callback is the sweep-complete signal.
    suspend fun processCombPacket(mode: AioSonarMode, frameData: ByteArray, callback: suspend () -> Boolean) =
        handleAioFrame(mode, frameData, callback)

    suspend fun processPacket(mode: AioSonarMode, frameData: ByteArray, callback: suspend () -> Boolean) =
        handleFrame(mode, frameData, callback)

    // 刷新指定模式的缓冲区
    fun flushMode(mode: AioSonarMode) {
        // The clear is queued rather than immediate, so it removes only data added by tasks
        // submitted earlier; adds queued after it survive.
        executor.submit(Runnable { modeSinkMap[mode]?.clear() })
    }
}
