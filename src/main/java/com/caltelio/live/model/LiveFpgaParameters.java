/*
 * Builds, once in the constructor, the byte payloads sent to the FPGA from a config bean and
 * client ID, and exposes each through a getter and setter. init looks up the engineer parameters,
 * the coefficient layout and the raw coefficient bytes for the config type. It then picks one
 * pulse-length index for range and one for depth. From these it packs bit fields into ints, slices
 * coefficient segments and rescales some of them. The pixel resolution from SonarMath drives both
 * the point-shift scaling and the low-pass coefficient cap. Fields ending in D use the depth index
 * and their partners the range index; nothing is rebuilt if the config later changes.
 */
package com.caltelio.live.model;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SoundSpeedCache;
import app.sonar.ui.UnitUtils;

import app.sonar3.SonarMath;
import app.sonar3.SonarUtils;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.EnginnerDTO;

import util.AccessibilityUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * FPGA参数生成器
 * 根据配置生成FPGA所需的各种参数
 */
public class LiveFpgaParameters {
    private static final String TAG = "LiveFpgaParameters";

    /**
     * Each payload is filled once by init: most come from intArrayToBytes of one or two packed
     * ints, and the coefficient ones are slices of the client's raw hex data.
     */
    private byte[] reset;
    private byte[] localaddress;
    private byte[] probeposition;
    private byte[] coememorybank;
    private byte[] coememorybank2;
    private byte[] plslength;
    private byte[] plslengthD;
    private byte[] txenable;
    private byte[] txpower;
    private byte[] afeparam;
    private byte[] tgcgain;
    private byte[] rxparam;

    private byte[] pointshfit;
    private byte[] pointshfitD;
    private byte[] ddscoe;
    private byte[] mbpfcoe;
    private byte[] lpfCoe;
    private byte[] txwfm;     // 范围
    private byte[] txwfmD;    // 深度
    private byte[] calibration;
    private byte[] fpscontrol;
    private byte[] userid;
    /**
     * Read only during init, so later changes to this bean do not update any payload.
     */
    private ConfigBean configBean;
    private String clientId;

    /**
     * Both fields must be assigned before init runs, since init reads them; every payload is ready
     * when the constructor returns.
     */
    public LiveFpgaParameters(String clientId, ConfigBean configBean) {
        this.configBean = configBean;
        this.clientId = clientId;
        init();
    }

    /**
     * Expects min ≤ max; for example clamp(1500, 0, 1023) gives 1023 and clamp(-3, 0, 1023) gives
     * 0.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 获取AFE参数值
     * @param afeDTO AFE参数DTO
     * @return AFE参数值
     */
    private int getAfeVaule(EnginnerDTO.AfeDTO afeDTO) {

        // Packs the settings into one int by OR: lnaGain unshifted, pgaGain at bit 2, lfnSup at
        // bit 3, lnaHpf at bit 4, afeAdcPdn at bit 8 and afeChPdn at bit 16. A value wider than
        // its slot overlaps the next field; lnaGain 1 and pgaGain 1 with the rest 0 give 0x5.
        int lnaGain = afeDTO.getLnaGain();
        int pgaGain = afeDTO.getPgaGain();
        int lnaHpf = afeDTO.getLnaHpf();
        int lfnSup = afeDTO.getLfnSup();
        int afeChPdn = afeDTO.getAfeChPdn();
        int afeAdcPdn = afeDTO.getAfeAdcPdn();
        int  result = 0X00000000;
        result |= lnaGain;
        result |= afeChPdn << 16;
        result |= (afeAdcPdn << 8);
        result |= (lnaHpf << 4);
        result |= (lfnSup << 3);
        result |= (pgaGain << 2);
        return  result;
    }

    /**
     * 获取校准参数字节数组
     * @param imuOrientation IMU方向
     * @return 校准参数字节数组
     */
    private byte[] getCalibrationBytes(int imuOrientation ) {

        // Only the low two bits of the orientation are kept and moved to bits 4–5 of the first
        // byte, so 2 gives 0x20 and 5 gives 0x10; the other three bytes are zero.
        return new byte[]{
                (byte) ((imuOrientation & 0x03) << 4),
                0,
                0,
                0
        };
    }
    private byte[] getCoeMemoryBytes(CoeConfig.CoeDTO coeDTO, byte[] data, int range) {

        // The base address is a hex string, so "10" starts at byte 16. Segments lie back to back:
        // with lengths [4, 8], segment 0 is bytes 16–19 and segment 1 is bytes 20–27. Every
        // segment up to segCount is copied before the one at range is returned. An index past the
        // list, or data shorter than the layout, throws.
        int start = Integer.parseInt(coeDTO.getFileBaseAddr(), 16);
        int segCount = coeDTO.getSegCount();
        List<Integer> segLength = coeDTO.getSegLength();

        List<byte[]> listBuf = new ArrayList<>();
        for (int i = 0; i < segCount; i++) {
            int len = segLength.get(i);
            byte[] buf = new byte[len];
            System.arraycopy(data,start,buf,0,len);
            listBuf.add(buf);
            start += len;
        }

        return listBuf.get(range);
    }

    /**
     * 获取脉冲长度值
     * @param coeDTO COE配置DTO
     * @param range 脉冲长度索引
     * @return 脉冲长度值
     */
    private int getPlsLengthValue(CoeConfig.CoeDTO coeDTO, int range) {

        // Puts dcmCoe in bit 20 and up and ORs in dcmCoe × 4 × segment length below it. For
        // example, dcmCoe 2 and length 100 give 0x200000 | 800 = 2097952. The product must stay
        // under 2^20 or it mixes into the upper field.
        int dcmCoe = coeDTO.getSegTxdcmCoe().get(range);
        int length = coeDTO.getSegLength().get(range);
        return ( dcmCoe << 20) | (dcmCoe * 4 * length);
    }

    /**
     * 获取深度对应的脉冲长度值
     * @param coeDTO COE配置DTO
     * @param range 脉冲长度索引
     * @return 脉冲长度值
     */
    private int getPlsLengthValueD(CoeConfig.CoeDTO coeDTO, int range) {

        // Same packing as getPlsLengthValue; init passes the depth index here.
        int dcmCoe = coeDTO.getSegTxdcmCoe().get(range);
        int length = coeDTO.getSegLength().get(range);
        return ( dcmCoe << 20) | (dcmCoe * 4 * length);
    }

    /**
     * 获取探头位置值
     * @param probePositionDTO 探头位置DTO
     * @return 探头位置值
     */
    private int getProbePositionValue(EnginnerDTO.ProbePositionDTO probePositionDTO) {
        // Adds p0, p2 shifted by 8 and p1 shifted by 9, so all three equal to 1 give 1 + 256 + 512
        // = 769. Because it adds, an oversized field carries into its neighbour.
        int p0 = probePositionDTO.getP0();
        int p1 = probePositionDTO.getP1();
        int p2 = probePositionDTO.getP2();
        return  p0 + ((p2 << 8) + (p1 << 9));
    }

    private int getTgcGainValue(String clientId, String modeKey, EnginnerDTO.TgcGainDTO tgcGainDTO) {

        // The result holds the start gain in the low ten bits, the stop gain times 1024 and the
        // clamped step times 1024².
        int defaultGain = tgcGainDTO.getStartGain();
        int slop = tgcGainDTO.getStopGain();

        // Twice the configured range, divided by the speed from SoundSpeedCache and then by a
        // fixed constant, rounded up. For example, range 10 and speed 1500 give ceil(833.3) = 834.
        double sampleCount = Math.ceil(configBean.getRange() * 2.0f / SoundSpeedCache.getSpeed(clientId, modeKey) / 0.000016f);
        // Gain change per sample, times stepScale and 32, rounded up. Start 100, stop 500,
        // stepScale 1 and 834 samples give ceil(15.35) = 16. A stop below start makes a negative
        // step that the clamp turns to 0, and anything above 1023 is held at 1023.
        int stepSize = (int) Math.ceil((float) (tgcGainDTO.getStepScale() * (slop - defaultGain) / sampleCount) * 32.0f);
        int step = clamp(stepSize, 0, 1023);
        // With the numbers above: 100 + 500·1024 + 16·1048576 = 17289316. Start and stop gains are
        // not clamped, so values of 1024 or more spill into the next field.
        return defaultGain + (slop * 1024) + (step * (1024 * 1024));
    }

    /**
     * 获取传输使能值
     * @param txParamDTO TX参数DTO
     * @return 传输使能值
     */
    private int getTxEnableValue(EnginnerDTO.TxParamDTO txParamDTO, Boolean txEn) {

        // Bit 0 is the txEn argument, bit 1 is channel 1, bit 2 is channel 2 and bit 8 is power
        // enable; all four set gives 0x107. A null txEn fails on unboxing, and init passes true.
        boolean txPwrEn = txParamDTO.getTxPwrEn();
        boolean txCh1En = txParamDTO.getTxCh1En();
        boolean txCh2En = txParamDTO.getTxCh2En();

        int result = 0x00;
        result |= (txEn ? 1 : 0) ;
        result |= (txCh2En ? 1 : 0) << 2;
        result |= (txCh1En ? 1 : 0) << 1;;
        result |= (txPwrEn ? 1 : 0) << 8;
        return result;
    }

    private byte[] getUseridBytes(String clientId) {
        // Two specific client IDs map to 6 and 8, and every other ID falls back to 10. A null
        // clientId throws from the string switch.
        int id = 10;
        switch (clientId) {
            case "192.168.20.2:10260": id = 8; break;
            case "192.168.10.2:10260": id = 6; break;
        }
        return intArrayToBytes(new int[]{id});
    }
    private void init() {
        // Order matters below: the range and depth indexes and the pixel resolution must exist
        // before the payloads that use them.
        String type = configBean.getType();
        EnginnerDTO enginnerParam = DefaultParameters.getEnginnerParam(type);
        CoeConfig coeConfig = LiveDefaultParameters.getCoeConfig(type);
        byte[] coeData = DynamicParameters.getHexData(clientId, type);

        float range = configBean.getRange();
        float depth = configBean.getDepth();

        // Both lookups share one upper-bound table, and each index chooses a pulse length and a
        // coefficient segment.
        int indexRange =  SonarUtils.findLevelIndex(range, SonarUtils.buildTargetEnhance(configBean).getPulseLengthUpperBound());
        int indexDepth =  SonarUtils.findLevelIndex(depth, SonarUtils.buildTargetEnhance(configBean).getPulseLengthUpperBound());

        if ("KEY_MODE_LIVEMINI".equals(ModeConfigs.getModeKey(type))) {
            // LIVEMINI 模式下脉冲长度索引最大为 14
            if (indexRange > 14) indexRange = 14;
            if (indexDepth > 14) indexDepth = 14;
        }

        reset = intArrayToBytes(new int[]{1});
        // Octets are stored in reverse, so w.x.y.z becomes bytes z, y, x, w. A part that is not a
        // number stops the loop, leaving that slot and the ones after it zero.
        String[] addressArr = AccessibilityUtils.getIpAddress().split("\\.");
        int[] address = new int[4];
        try {
            for (int ipIndex = 3; ipIndex >= 0; ipIndex--) {
                address[3 - ipIndex] = Integer.parseInt(addressArr[ipIndex]);
            }
        } catch (NumberFormatException e) {
            // ignore
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        // Single-byte puts ignore the buffer's byte order, so the array keeps the reversed octet
        // order built above.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int a: address) {
            byteBuffer.put((byte) a);
        }
        localaddress = byteBuffer.array();

        probeposition = intArrayToBytes(new int[]{getProbePositionValue(enginnerParam.getProbePosition())});
        // The two bank payloads are fixed values, 0 and 1.
        coememorybank = intArrayToBytes(new int[]{0b00000000});
        coememorybank2 = intArrayToBytes(new int[]{0b00000001});
        plslength = intArrayToBytes(new int[]{getPlsLengthValue(coeConfig.getTxWfm(), indexRange)});
        plslengthD = intArrayToBytes(new int[]{getPlsLengthValueD(coeConfig.getTxWfm(), indexDepth)});

        txenable = intArrayToBytes(new int[]{getTxEnableValue(enginnerParam.getTxParam(), true)});
        txpower = intArrayToBytes(new int[]{4});
        // The AFE payload is two ints: the packed AFE value followed by the constant 1.
        afeparam = intArrayToBytes(new int[]{getAfeVaule(enginnerParam.getAfe()), 1});
        tgcgain = intArrayToBytes(new int[]{getTgcGainValue(clientId, type, enginnerParam.getTgcGain())});
        int pixelResolution = SonarMath.getPixelResolution(clientId, configBean);
        // rxparam pairs the pixel resolution with the row count. The same resolution also scales
        // the point shifts and caps the low-pass coefficients below.
        rxparam = intArrayToBytes(new int[]{pixelResolution, SonarMath.getRows2(clientId, type)});

        // Slice the segment for the index first, then divide every 16-bit entry by the pixel
        // resolution; the range and depth copies differ only in the index.
        pointshfit = getCoeMemoryBytes(coeConfig.getPointsShift(), coeData, indexRange);
        pointshfit = calcPointShift(pointshfit, pixelResolution);

        pointshfitD = getCoeMemoryBytes(coeConfig.getPointsShift(), coeData, indexDepth);
        pointshfitD = calcPointShift(pointshfitD, pixelResolution);

        // The DDS, MBPF and LPF coefficients always use segment 0, whatever the range or depth.
        ddscoe = getCoeMemoryBytes(coeConfig.getDdsCoe(), coeData, 0);
        mbpfcoe = getCoeMemoryBytes(coeConfig.getMbpfCoe(), coeData, 0);

        lpfCoe = getCoeMemoryBytes(coeConfig.getLpfCoe(), coeData, 0);
        lpfCoe = applyLpfFsFilter(lpfCoe, pixelResolution);

        txwfm = getCoeMemoryBytes(coeConfig.getTxWfm(), coeData, indexRange);
        txwfmD = getCoeMemoryBytes(coeConfig.getTxWfm(), coeData, indexDepth);

        calibration = getCalibrationBytes(enginnerParam.getImuOrientation());
        enginnerParam.getFpsControlUs();
        fpscontrol = intArrayToBytes(new int[]{enginnerParam.getFpsControlUs()});
        userid = getUseridBytes(clientId);
    }

    /**
     * Thirty-eight values from 2 to 31.6 in steps of 0.8. applyLpfFsFilter scales them by 1000 and
     * uses the index of the last one not above the sampling rate as a cap.
     */
    private static final double[] LPF_FS_ARRAY = {2, 2.8, 3.6, 4.4, 5.2, 6, 6.8, 7.6, 8.4, 9.2, 10, 10.8, 11.6, 12.4, 13.2, 14, 14.8, 15.6, 16.4, 17.2, 18, 18.8, 19.6, 20.4, 21.2, 22, 22.8, 23.6, 24.4, 25.2, 26, 26.8, 27.6, 28.4, 29.2, 30, 30.8, 31.6};

    private byte[] applyLpfFsFilter(byte[] lpfCoe, int rxParam) {

        if (lpfCoe == null || lpfCoe.length == 0) {
            return lpfCoe;
        }

        // 表中数值乘以 1000 后再与采样率比较
        double[] lpfFsHzArray = new double[LPF_FS_ARRAY.length];
        for (int i = 0; i < LPF_FS_ARRAY.length; i++) {
            lpfFsHzArray[i] = LPF_FS_ARRAY[i] * 1000;
        }

        int maxIndex = lpfFsHzArray.length - 1;
        // For example, rxParam 4 gives 8000 and rxParam 1 gives 32000.
        double samplingRateHz = 32000.0 / rxParam;
        int result;
        int lpfIndex = 0;

        // At 2000 or below, which includes any negative rxParam, the input array itself is
        // returned unchanged.
        if (samplingRateHz <= lpfFsHzArray[0]) {
            return lpfCoe;
        }
        // Above 31600 the cap is the last index, 37. Otherwise it is the index of the last entry
        // not above the rate, so 8000 gives index 7 (entry 7600).
        if (samplingRateHz > lpfFsHzArray[maxIndex]) {
            result = maxIndex;
        } else {
            for (int i = 0; i < lpfFsHzArray.length && lpfFsHzArray[i] <= samplingRateHz; i++) {
                lpfIndex = i;
            }
            result = lpfIndex;
        }

        // 每个字节的值不超过选定的索引
        byte[] resultBytes = new byte[lpfCoe.length];
        // Bytes are read unsigned and cut down to the cap into a new array, so with cap 7 a byte
        // of 200 becomes 7 and a byte of 3 stays 3.
        for (int i = 0; i < lpfCoe.length; i++) {
            int value = lpfCoe[i] & 0xFF;
            if (value > result) {
                value = result;
            }
            resultBytes[i] = (byte) value;
        }
        return resultBytes;
    }

    private byte[] intArrayToBytes(int[] intArray) {
        return UnitUtils.toLittleEndianBytes(intArray);
    }

    /**
     * Reads the input as little-endian unsigned 16-bit pairs, multiplies each by 1/rxParam,
     * rounds, and writes it back in the same layout. Bytes 0x10, 0x27 are 10000, and rxParam 4
     * gives 2500, stored as 0xC4, 0x09. The length must be even, since each step reads two bytes.
     */
    public byte[] calcPointShift(byte[] points, int rxParam) {

        float expectedRatio = 1 / (float) rxParam;
        List<Byte> pointList = new ArrayList<>(points.length);
        for (int index = 0; index < points.length; index = index + 2) {
            int low = points[0 + index] & 0xFF;
            int high = points[0 + index + 1] & 0xFF;
            int value = (high << 8 | (low & 0xFF)) & 0xFFFF;

            value = Math.round(value * expectedRatio);
            byte lowByte = (byte) (value & 0xFF);
            byte highByte = (byte) ((value >> 8) & 0xFF);

            pointList.add(lowByte);
            pointList.add(highByte);
        }

        byte[] result = new byte[pointList.size()];
        int i = 0;
        for (byte b: pointList) {
            result[i++] = b;
        }
        return result;
    }

    // Getters
    public byte[] getAfeparam() { return afeparam; }
    /**
     * Getters return the held arrays themselves, so a caller who writes into one changes what
     * later readers see.
     */
    public byte[] getCalibration() { return calibration; }
    public byte[] getCoememorybank() { return coememorybank; }
    public byte[] getCoememorybank2() { return coememorybank2; }
    public byte[] getDdscoe() { return ddscoe; }
    public byte[] getFpscontrol() { return fpscontrol; }
    public byte[] getLocaladdress() { return localaddress; }
    public byte[] getLpfCoe() { return lpfCoe; }
    public byte[] getMbpfcoe() { return mbpfcoe; }
    public byte[] getPlslength() { return plslength; }
    public byte[] getPlslengthD() { return plslengthD; }
    public byte[] getPointshfit() { return pointshfit; }
    public byte[] getPointshfitD() { return pointshfitD; }
    public byte[] getProbeposition() { return probeposition; }
    public byte[] getReset() { return reset; }
    public byte[] getRxparam() { return rxparam; }
    public byte[] getTgcgain() { return tgcgain; }
    public byte[] getTxenable() { return txenable; }
    public byte[] getTxpower() { return txpower; }
    public byte[] getTxwfm() { return txwfm; }
    public byte[] getTxwfmD() { return txwfmD; }
    public byte[] getUserid() { return userid; }

    // Setters
    public void setAfeparam(byte[] afeparam) { this.afeparam = afeparam; }
    /**
     * Setters replace a payload as given, with no check of length or content, and rebuild nothing
     * else.
     */
    public void setCalibration(byte[] calibration) { this.calibration = calibration; }
    public void setCoememorybank(byte[] coememorybank) { this.coememorybank = coememorybank; }
    public void setCoememorybank2(byte[] coememorybank2) { this.coememorybank2 = coememorybank2; }
    public void setDdscoe(byte[] ddscoe) { this.ddscoe = ddscoe; }
    public void setFpscontrol(byte[] fpscontrol) { this.fpscontrol = fpscontrol; }
    public void setLocaladdress(byte[] localaddress) { this.localaddress = localaddress; }
    public void setLpfCoe(byte[] lpfCoe) { this.lpfCoe = lpfCoe; }
    public void setMbpfcoe(byte[] mbpfcoe) { this.mbpfcoe = mbpfcoe; }
    public void setPlslength(byte[] plslength) { this.plslength = plslength; }
    public void setPlslengthD(byte[] plslengthD) { this.plslengthD = plslengthD; }
    public void setPointshfit(byte[] pointshfit) { this.pointshfit = pointshfit; }
    public void setPointshfitD(byte[] pointshfitD) { this.pointshfitD = pointshfitD; }
    public void setProbeposition(byte[] probeposition) { this.probeposition = probeposition; }
    public void setReset(byte[] reset) { this.reset = reset; }
    public void setRxparam(byte[] rxparam) { this.rxparam = rxparam; }
    public void setTgcgain(byte[] tgcgain) { this.tgcgain = tgcgain; }
    public void setTxenable(byte[] txenable) { this.txenable = txenable; }
    public void setTxpower(byte[] txpower) { this.txpower = txpower; }
    public void setTxwfm(byte[] txwfm) { this.txwfm = txwfm; }
    public void setTxwfmD(byte[] txwfmD) { this.txwfmD = txwfmD; }
    public void setUserid(byte[] userid) { this.userid = userid; }
}
