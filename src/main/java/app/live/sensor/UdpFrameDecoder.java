/*
 * Rebuilds frames for one sensor from fixed-size UDP packets. decodePacket reads the 14-bit
 * sequence number and 2-bit segment selector from the header and unpacks signed 16-bit words into
 * a per-thread buffer. When the sequence equals packetCount the packet goes to handleStatus;
 * otherwise it goes to decodeBlock, which fills rows in the current half of a two-buffer frame
 * store. When a frame's last block arrives, publishFrame copies that half, flips frameIndex,
 * dispatches the copy and updates the frame-rate statistics. The constructor sizes every buffer
 * from the model configuration.
 */
package app.live.sensor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import app.device.DialogCallback;
import app.device.ListenerRegistryB;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.MotionDetector;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.SonarTypeHandler;

import app.sonar3.FrameTiming;
import app.sonar3.SonarMath;
import app.sonar3.TimestampHolder;

import app.support.AppUtils;

import android.util.Log;

import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.ModelConfigBean;
import com.caltelio.common.model.SonarMotionState;
import com.caltelio.live.model.DebugInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.ThreadMode;

/**
 * UDP 帧解码器。
 * <p>每实例对应一个传感器，管理独立的解码缓冲区和帧索引。</p>
 */
public final class UdpFrameDecoder {

    private static final String UDP_FRAME_TAG = "d";

    // ADPCM 常量表
    public static final int[] STEP_SIZES = {
            7, 8, 9, 10, 11, 12, 13, 14,
            16, 17, 19, 21, 23, 25, 28, 31,
            34, 37, 41, 45, 50, 55, 60, 66,
            73, 80, 88, 97, 107, 118, 130, 143,
            157, 173, 190, 209, 230, 253, 278, 306,
            337, 371, 408, 449, 494, 544, 598, 658,
            724, 796, 876, 963, 1060, 1166, 1282, 1411,
            1552, 1708, 1878, 2066, 2272, 2499, 2749, 3024,
            3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794,
            32767
    };
    /**
     * Indexed by a nibble's low three bits: codes 0–3 lower the step index by 1, and 4–7 raise it
     * by 2, 4, 6 or 8. STEP_SIZES holds 89 entries, matching the 0–88 clamp used in decodeBlock.
     */
    public static final int[] INDEX_ADJUST = {-1, -1, -1, -1, 2, 4, 6, 8};

    public final String sensorId;
    public final String modelKey;
    /** 由 ModeConfigs.getModeKey 解析的型号模式 */
    public final String modelType;

    // === UDP 帧缓冲管理 ===

    /** 双缓冲当前写入帧索引 (0/1) */
    public final AtomicInteger frameIndex = new AtomicInteger(0);

    /**
     * Two frame buffers of packetCount * col ints each. decodeBlock writes into the one frameIndex
     * selects, and publishFrame copies it out.
     */
    public final int[][] receivedData;

    /** 每个 packet 在帧缓冲中的起始偏移（packet_index * col），构造时预计算 */
    public final int[] rowOffsets;

    public final ThreadLocal<int[]> myThreadLocalTest;  // 每线程一个 int[720] 解码缓冲区
    public int sectorCol = 120;        // 单帧 sector 列数
    public int segmentRow = 19;        // 单 sector 行数
    public final int col;              // 原始列数
    /**
     * packetCount is also the sequence number of the status packet; data rows use 0 to packetCount
     * - 1.
     */
    public final int packetCount;      // UDP 包总数
    // === 帧时间统计 ===
    public final MultiTypeHolder frameTracker = new MultiTypeHolder(14);

    // ==========================================
    // UDP 帧构建
    // ==========================================

    /**
     * 解码单个 UDP 包
     */
    public void decodePacket(byte[] packetData) {
        String type = this.modelKey;

        if (packetData == null) return;
        // 1456 bytes is the 16-byte header plus the 1440 bytes of words that decodeBlock reads.
        // Any other length is logged and dropped.
        if (packetData.length != 1456) {
            Log.e(UDP_FRAME_TAG, "Invalid packet length:" + packetData.length);
            return;
        }

        try {
            // 字节 12-13 (小端序): 低 14 位为 seq，高 2 位为 seq_max
            int seq_and_max = (packetData[12] & 0xFF) | ((packetData[13] & 0xFF) << 8);
            // Example: bytes 0x05 and 0x40 give 0x4005, so seq_max is 1 and seq is 5.
            short seq_max = (short) ((seq_and_max >>> 14) & 0x03);
            short seq = (short) (seq_and_max & 0x3FFF);

            // Only the seq 0, seq_max 0 packet records timing. It sets startNanos if that is still
            // zero and appends the timestamp that publishFrame later measures from.
            if (seq == 0 && seq_max == 0) {
                MultiTypeHolder frame = frameTracker;
                FrameTiming timing = (FrameTiming) frame.secondary;
                if (timing.startNanos == 0) timing.startNanos = System.nanoTime();

                var timestampHolder = new TimestampHolder();
                timestampHolder.timestamp = System.nanoTime();
                ((ArrayList) frame.primary).add(timestampHolder);
            }

            int offset = 16;
            // The per-thread array has 720 slots, but only the first sectorCol are overwritten
            // here.
            int[] packet_1D = myThreadLocalTest.get();
            for (int i = 0; i < sectorCol; i++) {
                // Convert byte to int using little endian: low byte first, then high byte
                int uint16 = (packetData[offset + 1] & 0xFF) << 8 | (packetData[offset] & 0xFF);  // Unsigned 16-bit
                // Example: bytes FE FF give 65534, which becomes -2.
                int int16 = uint16 >= 32768 ? uint16 - 65536 : uint16;  // Signed 16-bit
                packet_1D[i] = int16;
                offset += 2;
            }

            // Any other seq goes to decodeBlock. A seq above packetCount makes the rowOffsets
            // lookup throw, and the catch below logs it.
            int packet_index = packetCount;
            if (seq == packet_index) {
                // 状态包
                handleStatus(packet_1D);
            } else {
                decodeBlock(seq, seq_max, packet_1D, packetData);
            }

            // 帧的最后一个数据包到达后发布整帧
            if (seq == packet_index - segmentRow && seq_max == 1 || ("KEY_LIVEMINI_FORWARD".equals(type) && seq == packet_index - segmentRow && seq_max == 0)) {
                publishFrame();
            }
        } catch (Exception e) {
            Log.e(UDP_FRAME_TAG, type + "-Process error" + e);
        }
    }

    /**
     * 组装帧并分发给 DialogCallback
     */
    public void publishFrame() {
        String type = this.modelKey;
        var fpgaSensor = SonarTypeHandler.getInstance().getFpgaSensor(sensorId);
        if (fpgaSensor != null) fpgaSensor.updateFrameInterval();

        // 取走刚写满的这一帧并翻转双缓冲索引
        var parityToggle = new ParityToggle();
        // The old index is returned atomically, so decodeBlock calls that read frameIndex after
        // this point write into the other buffer.
        int values = frameIndex.getAndUpdate(parityToggle);
        var twoDData = receivedData[values];
        // 值复制一份交给下游
        int[] outFrame;
        outFrame = new int[twoDData.length];
        // Because of the copy, this buffer can be refilled two frames later without changing the
        // array already handed out.
        System.arraycopy(twoDData, 0, outFrame, 0, twoDData.length);
        // The three single-beam types dispatch column sums before the frame. LIVEFLASHER
        // dispatches the frame first and the sums after. Every other type sends only the frame.
        if ("KEY_LIVEMINI_DOWN_SINGLEBEAM".equals(type)
                || "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM".equals(type)
                || "KEY_LIVEMINI_FLASHER_BEAM".equals(type)) {
            short[] extractColumnSums = AppUtils.extractColumnSums(sensorId, type, outFrame, col);
            ListenerRegistryB.getInstance().dispatchColumnSums(type, extractColumnSums);
            DialogCallback.getInstance().dispatchFrame(sensorId, type, outFrame);
        } else if ("KEY_LIVEMINI_LIVEFLASHER".equals(type)) {
            DialogCallback.getInstance().dispatchFrame(sensorId, type, outFrame);
            short[] c1Sums = AppUtils.extractColumnSums(sensorId, type, outFrame, col);
            ListenerRegistryB.getInstance().dispatchColumnSums(type, c1Sums);
        } else {
            DialogCallback.getInstance().dispatchFrame(sensorId, type, outFrame);
        }

        // frameStats;
        MultiTypeHolder stats = frameTracker;
        ArrayList timestampHolders = (ArrayList) stats.primary;
        FrameTiming perf = (FrameTiming) stats.secondary;

        // 帧时间分析
        long currentFrameTime = System.nanoTime();

        // frameTime runs from the newest timestamp added by decodePacket to now. With no
        // timestamps yet, the counters stay unchanged.
        if (!timestampHolders.isEmpty()) {
            int idx = timestampHolders.size() - 1;
            long frameTime = currentFrameTime - ((TimestampHolder) timestampHolders.get(idx)).timestamp;

            perf.frameCount++;
            perf.lastNanos += frameTime;
            if (frameTime > perf.minNanos) perf.minNanos = frameTime;
            if (frameTime < perf.maxNanos) perf.maxNanos = frameTime;
        }

        // 每秒输出一次统计信息
        long elapsed = System.nanoTime() - perf.startNanos;
        // Example: 30 frames over 1.2 s give 30 / 1.2 = 25.0 FPS. The FPS text goes to DebugInfo,
        // and the counters then restart from now.
        if (elapsed >= 1_000_000_000L && perf.frameCount > 0) { // 1 秒 = 10^9 纳秒
            double fps = perf.frameCount / (elapsed / 1_000_000_000.0);
            double avgTime = perf.lastNanos / (double) perf.frameCount;

            String format = String.format("帧率: %.1f FPS", fps);
            String format1 = String.format("帧耗时 - 平均: %.2fms, 最大: %.2fms, 最小: %.2fms",
                    avgTime / 1_000_000.0,
                    perf.minNanos / 1_000_000.0,
                    perf.maxNanos / 1_000_000.0);
            DebugInfo.getInstance().setDebugInfo1("performanceAnalyzer udp" + format);
            // 重置统计
            perf.frameCount = 0;
            perf.lastNanos = 0;
            perf.minNanos = 0;
            perf.maxNanos = Long.MAX_VALUE;
            perf.startNanos = System.nanoTime();

            // 清理旧数据
            if (timestampHolders.size() > 50) {
                timestampHolders.subList(0, timestampHolders.size() - 25).clear();
            }
        }
    }
    // ==========================================
    // ADPCM 解码
    // ==========================================

    private static final double PRESSURE_DIVISOR_LIVE = 163184.64;
    private static final float LIVEMINI_WALL_THICKNESS = 0.4f;
    private static final float STANDARD_WALL_THICKNESS = 0.8f;
    private static final float THERMISTOR_TOP_OHM = 47.0f;
    private static final float THERMISTOR_SUPPLY_V = 1.8f;
    private static final double THERMISTOR_LN_COEFF = 0.00025316455867141485;
    private static final double THERMISTOR_INV_REF_TEMP = 0.0033540164586156607;
    private static final double THERMISTOR_DIVISOR = 0.00198421639;  // Calibration constant for temperature conversion
    private static final float VOLTAGE_FACTOR = 3.0f / 65536.0f;

    /**
     * 处理状态包中的传感器数据：温度、压力、倾角、电压、计数与 IMU，
     * 更新到传感器状态并交给运动检测。
     */
    public void handleStatus(int[] payload) {
        String type = this.modelType;
        if (payload == null || payload.length < 35) {
            Log.e(UDP_FRAME_TAG, "Invalid payload data");
            return;
        }

        int envelope1 = payload[0] & 0xFFFF;
        // Pressure is raw * 49.49 / 163184.64, plus 0.4 for the LIVEMINI mode or 0.8 otherwise.
        // Raw 3297 gives about 1.0 + 0.8 = 1.8.
        int pressureRaw = (payload[1] & 0xFFFF);
        // Tilt is the signed word divided by 100, so 0xFF9C, which is -100, becomes -1.0.
        short tiltZRaw = (short) payload[9];
        // temperature1 is raw / 65536 / 0.00198421639 - 273.15, so raw 39000 gives about 26.8.
        int asicTempRaw = (payload[20] & 0xFFFF);

        // Convert to voltage (full scale = 3V)
        int asicVoltage1Raw = (payload[21] & 0xFFFF);
        int asicVoltage2Raw = (payload[22] & 0xFFFF);
        int asicVoltage3Raw = (payload[23] & 0xFFFF);
        // Word 34 is the high half and word 33 the low half, so 0x0001 and 0x0002 give 65538.
        long counter = (long) (payload[34] & 0xFFFF) << 16 | (payload[33] & 0xFFFF);

        // Pressure conversion
        float pressure = (float) (pressureRaw * 49.49 / PRESSURE_DIVISOR_LIVE + ("KEY_MODE_LIVEMINI".equals(type) ? LIVEMINI_WALL_THICKNESS : STANDARD_WALL_THICKNESS));

        // Tilt sensor conversion (divide by 100 to scale to meaningful value)
        float tiltZ = (tiltZRaw / 100.0f);

        // Temperature = (Value/65536)/0.00198421639 - 273.15

        float temperature1 = (float) ((double) asicTempRaw / 65536.0 / THERMISTOR_DIVISOR - 273.15);
        // Each voltage is raw * 3 / 65536, so 32768 reads as 1.5.
        float voltage1 = (asicVoltage1Raw * VOLTAGE_FACTOR);
        float voltage2 = (asicVoltage2Raw * VOLTAGE_FACTOR);
        float voltage3 = (asicVoltage3Raw * VOLTAGE_FACTOR);

        // Event 5004 is posted on every status packet that reads 85 or higher.
        if (temperature1 >= 85) {
            EventPoster.postEvent(5004, EventBus.getDefault());
        }

        // Thermistor temperature conversion
        float rThermistor = (THERMISTOR_TOP_OHM * (envelope1 / 65536.0f) / (THERMISTOR_SUPPLY_V - (envelope1 / 65536.0f))) / 10.0f;
        // r = 47x / (1.8 - x) / 10 with x = envelope1 / 65536. An envelope1 near 20696 gives x ≈
        // 0.316 and r ≈ 1, so ln r is 0 and the result is 1 / 0.003354 - 273.15 ≈ 25.0.
        float temperature2 = (float) (1.0 / (Math.log(rThermistor) * THERMISTOR_LN_COEFF + THERMISTOR_INV_REF_TEMP) - 273.15f);
        Math.abs(temperature2 - -273.15);

        float offset;
        // A fraction of (temperature1 - temperature2) is subtracted from temperature2: 1/3 or 1/5
        // for LIVEMINI, 1/6 or 1/8 otherwise, with the larger fraction used below 20. Example: 40
        // and 25 outside LIVEMINI give 25 - 15/8 = 23.125.
        if ("KEY_MODE_LIVEMINI".equals(type)) {
            offset = temperature2 < 20 ? (temperature1 - temperature2) / 3 : (temperature1 - temperature2) / 5;
        } else {
            offset = temperature2 < 20 ? (temperature1 - temperature2) / 6 : (temperature1 - temperature2) / 8;
        }
        float adjustedTemperature2 = temperature2 - offset;

        var fpgaSensor = SonarTypeHandler.getInstance().getFpgaSensor(sensorId);
        if (fpgaSensor != null)
            fpgaSensor.updateData(adjustedTemperature2, pressure, tiltZ, temperature1, voltage1, voltage2, voltage3, counter);

        // IMU at payload[12-14] 与 payload[16-18]
        var xRaw1 = payload[12];
        var yRaw1 = payload[13];
        var zRaw1 = payload[14];
        var xRaw2 = payload[16];
        var yRaw2 = payload[17];
        var zRaw2 = payload[18];

        // IMU axes are signed words from 12–14 and 16–18, each divided by 100.
        float x1 = ((short) xRaw1) / 100.0f;
        float y1 = ((short) yRaw1) / 100.0f;
        float z1 = ((short) zRaw1) / 100.0f;
        float x2 = ((short) xRaw2) / 100.0f;
        float y2 = ((short) yRaw2) / 100.0f;
        float z2 = ((short) zRaw2) / 100.0f;

        FpgaSensorBean rawData = SonarTypeHandler.getInstance().getFpgaSensor(sensorId);
        if (rawData != null) rawData.updateDataXYZ(z1, y1, x1, z2, y2, x2);

        // 交给运动检测判定运动状态
        MotionDetector motionDetector = SonarMotionClassifierManager.getInstance().getClassifier(sensorId);
        if (motionDetector != null) {
            motionDetector.update(z2, y2, x2, z1, y1, x1);
            return;
        }
        SonarMotionState state = SonarMotionState.STATIONARY;
    }

    /**
     * 解码一个数据块并重组帧数据
     *
     * @param seq   包序列号 (0-based)
     * @param seqMax 包头高 2 位
     * @param dpcmArr dpcmArr
     * @param originalPacket 原始UDP包数据，用于 ADPCM 解码
     */
    public void decodeBlock(short seq, short seqMax, int[] dpcmArr, byte[] originalPacket) {
        // start selects the column segment within a row: seqMax * sectorCol, so 1 * 120 = 120. A
        // sectorCol of 90 always uses 0.
        int start = seqMax * sectorCol;
        if (sectorCol == 90) start = 0;
        int currIndex = this.frameIndex.get();

        // 当前写入帧
        var ch = this.receivedData[currIndex];

        final int[] rows = rowOffsets;
        final int rowsLen = rows.length;
        // rowBlock = seq * col + start, so this block's raw row lands at row seq, columns start to
        // start + sectorCol - 1.
        final int rowBlock = rows[seq] + start;

        // 差分值写入 seq 行（sectorCol 列）
        for (int channel = 0; channel < sectorCol; channel++) {
            int diffValue = dpcmArr[channel];
            // Values are clamped at 0 and shifted by 1, so each written cell is at least 1: -5
            // becomes 1 and 10 becomes 11.
            if (diffValue < 0) {
                diffValue = 0;
            }
            diffValue++;
            ch[rowBlock + channel] = diffValue;
        }

        // 每个包覆盖1440字节的ADPCM数据
        int bytesPerPacket = 1440;
        int bytesPerSample = 2;
        int headerSize = 16;
        // With sectorCol 120 a word row is 240 bytes, so there are 1440 / 240 = 6 rows. Row 0 is
        // the raw row above. Row 1, from byte 256, yields 2 samples, and rows 2–5 yield 4 each.
        // That makes 18 samples in all, for frame rows seq + 1 to seq + 18.
        int samplesPerPacket = bytesPerPacket / (sectorCol * bytesPerSample);
        int packetDataStart = headerSize + sectorCol * bytesPerSample;  // 固定起始位置
        int sampleRowStride = sectorCol * bytesPerSample;  // 相邻样本字节步长

        // 按列处理（每列独立维护现场值与步长索引）
        for (int col = 0; col < sectorCol; col++) {
            int sample = dpcmArr[col];
            // 步长索引初值取首个 16 位字的低字节
            int uint16AdpcmData = (originalPacket[packetDataStart + col * bytesPerSample + 1] & 0xFF) << 8 | (originalPacket[packetDataStart + col * bytesPerSample] & 0xFF);
            int stepIndex = Math.max(0, Math.min(88, uint16AdpcmData & 0xFF));
            int sampleOffset = 0;

            // 前2个样本取自首个 16 位字的高两个 4 位值
            int[] nibbleShifts = {8, 12};

            for (int i = 0; i < 2; i++) {
                int encodedValue = uint16AdpcmData >> nibbleShifts[i];
                int nibble = encodedValue & 0x07;
                // Example: nibble 0b1011 has magnitude 3 and the sign bit. With step 7 the diff is
                // -(7 * 7 / 2) = -24, and the index moves by INDEX_ADJUST[3] = -1.
                int diff = ((nibble * 2) + 1) * STEP_SIZES[stepIndex] / 2;
                if ((encodedValue & 0x08) != 0) diff = -diff;

                sample += diff;
                sample = Math.max(-32767, Math.min(32767, sample));

                int packetIndex = seq + sampleOffset + 1;
                // Samples past the last frame row still advance sample and stepIndex but are not
                // stored.
                if (packetIndex < rowsLen) {
                    int time = start + col;
                    ch[rows[packetIndex] + time] = Math.max(0, sample) + 1;
                }

                sampleOffset++;

                stepIndex += INDEX_ADJUST[nibble];
                stepIndex = Math.max(0, Math.min(88, stepIndex));
            }

            // 剩余样本从数据块解码
            for (int packetNum = 2; packetNum < samplesPerPacket; packetNum++) {
                // packetNum 2 reads byte 496 + col * 2. packetNum 5 with col 119 ends at byte
                // 1455, the packet's last.
                int dataOffset1 = packetDataStart + (packetNum - 1) * sampleRowStride + col * bytesPerSample;

                uint16AdpcmData = (originalPacket[dataOffset1 + 1] & 0xFF) << 8 |
                        (originalPacket[dataOffset1] & 0xFF);

                // 每个16位数据包含4个4位值
                for (int bitOffset = 0; bitOffset < 16; bitOffset += 4) {
                    int encodedValue = uint16AdpcmData >> bitOffset;
                    int nibble = encodedValue & 0x07;
                    int diff = ((nibble * 2) + 1) * STEP_SIZES[stepIndex] / 2;
                    if ((encodedValue & 0x08) != 0) diff = -diff;

                    sample += diff;
                    sample = Math.max(-32767, Math.min(32767, sample));

                    int packetIndex = seq + sampleOffset + 1;
                    if (packetIndex < rowsLen) {
                        int time = start + col;
                        ch[rows[packetIndex] + time] = Math.max(0, sample) + 1;
                    }

                    sampleOffset++;

                    stepIndex += INDEX_ADJUST[nibble];
                    stepIndex = Math.max(0, Math.min(88, stepIndex));
                }
            }
        }
    }

    // ==========================================
    // EventBus 订阅
    // ==========================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
    }

    public UdpFrameDecoder(String endpoint, String type) {
        this.modelKey = type;
        this.sensorId = endpoint;
        this.modelType = ModeConfigs.getModeKey(type);
        ModelConfigBean fpgaWidthHeight = (ModelConfigBean) ModeConfigs.modeConfigs.get(ModeConfigs.getModeKey(type));
        col = fpgaWidthHeight.getCol();
        sectorCol = fpgaWidthHeight.getSectorCol();
        segmentRow = fpgaWidthHeight.getSegmentRow();
        // packetCount is both the number of frame rows and the status packet's sequence number.
        packetCount = SonarMath.getRows2(endpoint, type);

        // 预计算每个 packet 在帧缓冲中的起始偏移（packet_index * col）
        rowOffsets = new int[packetCount];
        for (int i = 0; i < packetCount; i++) rowOffsets[i] = i * col;

        // 双缓冲帧数据
        receivedData = new int[2][packetCount * col];
        // 每线程一个解码缓冲区，供 decodePacket 复用
        myThreadLocalTest = ThreadLocal.withInitial(new BufferSupplier(0));
        // The guard is needed because greenrobot EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }
}
