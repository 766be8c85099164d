/*
 * Holds engineer-level sonar settings as a tree of plain objects that Gson fills from JSON and
 * writes back to JSON, each field matched by the exact key in its @SerializedName. The top-level
 * class adds its fields to those inherited from EnginnerAioDTO, and each nested static class
 * models one nested JSON object, reached through the matching top-level field. Gson sets the
 * fields directly by reflection, so the getters and setters are only for Java callers and do no
 * checking or conversion. A key missing from the JSON leaves its field at the Java default: null
 * for objects, lists and maps, 0 for numbers and false for booleans.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Gson also reads and writes the fields declared in EnginnerAioDTO, and it throws when building
 * its adapter if a field added here reuses a JSON key already used in that superclass.
 */
public class EnginnerDTO extends EnginnerAioDTO {

    /**
     * Each nested settings object stays null when its key is absent, so callers of getAfe,
     * getTxParam and the other object getters must check for null before reading inner values.
     */
    @SerializedName("afe")
    private AfeDTO afe;

    @SerializedName("tx_param")
    private TxParamDTO txParam;

    @SerializedName("sector_seam")
    private SectorSeamDTO sectorSeam;

    /**
     * A missing key and an explicit false both end up as false here, so the two cases cannot be
     * told apart after parsing.
     */
    @SerializedName("sensor_read_enable")
    private boolean sensorReadEnable;

    @SerializedName("probe_position")
    private ProbePositionDTO probePosition;

    /**
     * Gson reads this into an int and rejects a fractional or out-of-range number, for example 1.5
     * or 3000000000, with a JsonSyntaxException that fails the whole parse.
     */
    @SerializedName("imu_orientation")
    private int imuOrientation;

    /**
     * Any JSON number is accepted here; an integer such as 8 is stored as 8.0f.
     */
    @SerializedName("beam_counts")
    private float beamCounts;

    @SerializedName("extract_columns")
    private int extractColumns;

    /**
     * Unlike the snake_case keys around it, this key is camelCase; JSON keys must match exactly,
     * case included, or the field stays 0.
     */
    @SerializedName("fpsControlUs")
    private int fpsControlUs;

    @SerializedName("max_dynamic_range")
    private float maxDynamicRange;

    @SerializedName("bs")
    private float bs;

    /**
     * Values are boxed Float, so a JSON null value becomes a null entry, and unboxing it to float
     * throws a NullPointerException.
     */
    @SerializedName("pulse_length_upper_bound")
    private Map<String, Float> pulseLengthUpperBound;

    /**
     * Entries keep the order of the JSON array; beamIndex is neither checked for range nor
     * deduplicated, so two entries with the same index are both kept.
     */
    @SerializedName("bw_gain")
    private List<BwGainDTO> bwGain;

    @SerializedName("tvg")
    private TvgSettings tvg;

    @SerializedName("tgc_gain")
    private TgcGainDTO tgcGain ;

    @SerializedName("bottom_detection")
    private BottomDetectionDTO bottomDetection;

    /**
     * The Java field names differ from the upper-case JSON keys, so a Java field can be renamed
     * freely, but editing an annotation string changes which key is read and written.
     */
    public static class AfeDTO {
        @SerializedName("AFE_ADC_PDN")
        private int afeAdcPdn;
        @SerializedName("AFE_CH_PDN")
        private int afeChPdn;
        @SerializedName("LFN_SUP")
        private int lfnSup;
        @SerializedName("LNA_GAIN")
        private int lnaGain;
        @SerializedName("LNA_HPF")
        private int lnaHpf;
        @SerializedName("PGA_GAIN")
        private int pgaGain;

        public int getAfeAdcPdn() {
            return afeAdcPdn;
        }

        public int getAfeChPdn() {
            return afeChPdn;
        }

        public int getLfnSup() {
            return lfnSup;
        }

        public int getLnaGain() {
            return lnaGain;
        }

        public int getLnaHpf() {
            return lnaHpf;
        }

        public int getPgaGain() {
            return pgaGain;
        }

        public void setAfeAdcPdn(int afeAdcPdn) {
            this.afeAdcPdn = afeAdcPdn;
        }

        public void setAfeChPdn(int afeChPdn) {
            this.afeChPdn = afeChPdn;
        }

        public void setLfnSup(int lfnSup) {
            this.lfnSup = lfnSup;
        }

        public void setLnaGain(int lnaGain) {
            this.lnaGain = lnaGain;
        }

        public void setLnaHpf(int lnaHpf) {
            this.lnaHpf = lnaHpf;
        }

        public void setPgaGain(int pgaGain) {
            this.pgaGain = pgaGain;
        }
    }

    /**
     * The boolean getters use the get prefix rather than is; Gson ignores method names, so this
     * has no effect on the JSON.
     */
    public static class TxParamDTO {
        @SerializedName("txCh1En")
        private boolean txCh1En;
        @SerializedName("txCh2En")
        private boolean txCh2En;
        @SerializedName("txPwrEn")
        private boolean txPwrEn;
        @SerializedName("txWfmSel")
        private int txWfmSel;

        public boolean getTxCh1En() {
            return txCh1En;
        }

        public boolean getTxCh2En() {
            return txCh2En;
        }

        public boolean getTxPwrEn() {
            return txPwrEn;
        }

        public int getTxWfmSel() {
            return txWfmSel;
        }

        public void setTxCh1En(boolean txCh1En) {
            this.txCh1En = txCh1En;
        }

        public void setTxCh2En(boolean txCh2En) {
            this.txCh2En = txCh2En;
        }

        public void setTxPwrEn(boolean txPwrEn) {
            this.txPwrEn = txPwrEn;
        }

        public void setTxWfmSel(int txWfmSel) {
            this.txWfmSel = txWfmSel;
        }
    }

    /**
     * The three weights are stored as given, with no range or sum checked.
     */
    public static class SectorSeamDTO {
        @SerializedName("neighborWeight")
        private float neighborWeight;
        @SerializedName("overlapWeight1")
        private float overlapWeight1;
        @SerializedName("overlapWeight2")
        private float overlapWeight2;

        public float getNeighborWeight() {
            return neighborWeight;
        }

        public float getOverlapWeight1() {
            return overlapWeight1;
        }

        public float getOverlapWeight2() {
            return overlapWeight2;
        }

        public void setNeighborWeight(float neighborWeight) {
            this.neighborWeight = neighborWeight;
        }

        public void setOverlapWeight1(float overlapWeight1) {
            this.overlapWeight1 = overlapWeight1;
        }

        public void setOverlapWeight2(float overlapWeight2) {
            this.overlapWeight2 = overlapWeight2;
        }
    }

    /**
     * Each of the three values defaults to 0 when its key is absent.
     */
    public static class ProbePositionDTO {
        @SerializedName("p0")
        private int p0;
        @SerializedName("p1")
        private int p1;
        @SerializedName("p2")
        private int p2;

        public int getP0() {
            return p0;
        }

        public int getP1() {
            return p1;
        }

        public int getP2() {
            return p2;
        }

        public void setP0(int p0) {
            this.p0 = p0;
        }

        public void setP1(int p1) {
            this.p1 = p1;
        }

        public void setP2(int p2) {
            this.p2 = p2;
        }
    }

    /**
     * One element of the bw_gain array, pairing a gain with the index it is keyed by in the JSON.
     */
    public static class BwGainDTO {
        @SerializedName("beamGain")
        private float beamGain;
        @SerializedName("beamIndex")
        private int beamIndex;

        public float getBeamGain() {
            return beamGain;
        }

        public int getBeamIndex() {
            return beamIndex;
        }

        public void setBeamGain(float beamGain) {
            this.beamGain = beamGain;
        }

        public void setBeamIndex(int beamIndex) {
            this.beamIndex = beamIndex;
        }
    }

    /**
     * All nine values are floats stored as given; nothing here checks that minTvg lies below
     * maxTvg or that the offsets are in any order.
     */
    public static class TvgSettings {
        @SerializedName("kneeRatio")
        private float kneeRatio;
        @SerializedName("kneeTvg")
        private float kneeTvg;
        @SerializedName("maxRange")
        private float maxRange;
        @SerializedName("maxTvg")
        private float maxTvg;
        @SerializedName("minTvg")
        private float minTvg;
        @SerializedName("tvgOffsetHigh")
        private float tvgOffsetHigh;
        @SerializedName("tvgOffsetLow")
        private float tvgOffsetLow;
        @SerializedName("tvgOffsetMedium")
        private float tvgOffsetMedium;
        @SerializedName("tvgOffsetOff")
        private float tvgOffsetOff;

        public float getKneeRatio() {
            return kneeRatio;
        }

        public float getKneeTvg() {
            return kneeTvg;
        }

        public float getMaxRange() {
            return maxRange;
        }

        public float getMaxTvg() {
            return maxTvg;
        }

        public float getMinTvg() {
            return minTvg;
        }

        public float getTvgOffsetHigh() {
            return tvgOffsetHigh;
        }

        public float getTvgOffsetLow() {
            return tvgOffsetLow;
        }

        public float getTvgOffsetMedium() {
            return tvgOffsetMedium;
        }

        public float getTvgOffsetOff() {
            return tvgOffsetOff;
        }

        public void setKneeRatio(float kneeRatio) {
            this.kneeRatio = kneeRatio;
        }

        public void setKneeTvg(float kneeTvg) {
            this.kneeTvg = kneeTvg;
        }

        public void setMaxRange(float maxRange) {
            this.maxRange = maxRange;
        }

        public void setMaxTvg(float maxTvg) {
            this.maxTvg = maxTvg;
        }

        public void setMinTvg(float minTvg) {
            this.minTvg = minTvg;
        }

        public void setTvgOffsetHigh(float tvgOffsetHigh) {
            this.tvgOffsetHigh = tvgOffsetHigh;
        }

        public void setTvgOffsetLow(float tvgOffsetLow) {
            this.tvgOffsetLow = tvgOffsetLow;
        }

        public void setTvgOffsetMedium(float tvgOffsetMedium) {
            this.tvgOffsetMedium = tvgOffsetMedium;
        }

        public void setTvgOffsetOff(float tvgOffsetOff) {
            this.tvgOffsetOff = tvgOffsetOff;
        }
    }

    /**
     * The start and stop gains are ints, so fractional JSON values for them fail the parse, while
     * stepScale accepts fractions.
     */
    public static class TgcGainDTO {
        @SerializedName("startGain")
        private int startGain;
        @SerializedName("stepScale")
        private float stepScale;
        @SerializedName("stopGain")
        private int stopGain;

        public int getStartGain() {
            return startGain;
        }

        public float getStepScale() {
            return stepScale;
        }

        public int getStopGain() {
            return stopGain;
        }

        public void setStartGain(int startGain) {
            this.startGain = startGain;
        }

        public void setStepScale(float stepScale) {
            this.stepScale = stepScale;
        }

        public void setStopGain(int stopGain) {
            this.stopGain = stopGain;
        }
    }

    /**
     * Mixes int, float and boolean fields; the int ones (window sizes, counts, steps) reject
     * fractional JSON numbers, and none of the values is range-checked here.
     */
    public static class BottomDetectionDTO {
        @SerializedName("boundaryRatio")
        private float boundaryRatio;
        @SerializedName("centroidThreshold")
        private float centroidThreshold;
        @SerializedName("decimationStep")
        private int decimationStep;
        @SerializedName("dpCandidatesPerCol")
        private int dpCandidatesPerCol;
        @SerializedName("dpSmoothWeight")
        private float dpSmoothWeight;
        @SerializedName("drawLayer")
        private boolean drawLayer;
        @SerializedName("enableBottomDetect")
        private boolean enableBottomDetect;
        @SerializedName("frameCount")
        private int frameCount;
        @SerializedName("maxAutoDepth")
        private float maxAutoDepth;
        @SerializedName("medfiltWindow")
        private int medfiltWindow;
        @SerializedName("noiseFactor")
        private float noiseFactor;
        @SerializedName("precision")
        private float precision;
        @SerializedName("signalThreshold")
        private int signalThreshold;
        @SerializedName("structureLengthInMeters")
        private int structureLengthInMeters;
        @SerializedName("validRatio")
        private float validRatio;
        @SerializedName("windowSize")
        private int windowSize;

        public float getBoundaryRatio() {
            return boundaryRatio;
        }

        public float getCentroidThreshold() {
            return centroidThreshold;
        }

        public int getDecimationStep() {
            return decimationStep;
        }

        public int getDpCandidatesPerCol() {
            return dpCandidatesPerCol;
        }

        public float getDpSmoothWeight() {
            return dpSmoothWeight;
        }

        public boolean getDrawLayer() {
            return drawLayer;
        }

        public boolean getEnableBottomDetect() {
            return enableBottomDetect;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public float getMaxAutoDepth() {
            return maxAutoDepth;
        }

        public int getMedfiltWindow() {
            return medfiltWindow;
        }

        public float getNoiseFactor() {
            return noiseFactor;
        }

        public float getPrecision() {
            return precision;
        }

        public int getSignalThreshold() {
            return signalThreshold;
        }

        public int getStructureLengthInMeters() {
            return structureLengthInMeters;
        }

        public float getValidRatio() {
            return validRatio;
        }

        public int getWindowSize() {
            return windowSize;
        }

        public void setBoundaryRatio(float boundaryRatio) {
            this.boundaryRatio = boundaryRatio;
        }

        public void setCentroidThreshold(float centroidThreshold) {
            this.centroidThreshold = centroidThreshold;
        }

        public void setDecimationStep(int decimationStep) {
            this.decimationStep = decimationStep;
        }

        public void setDpCandidatesPerCol(int dpCandidatesPerCol) {
            this.dpCandidatesPerCol = dpCandidatesPerCol;
        }

        public void setDpSmoothWeight(float dpSmoothWeight) {
            this.dpSmoothWeight = dpSmoothWeight;
        }

        public void setDrawLayer(boolean drawLayer) {
            this.drawLayer = drawLayer;
        }

        public void setEnableBottomDetect(boolean enableBottomDetect) {
            this.enableBottomDetect = enableBottomDetect;
        }

        public void setFrameCount(int frameCount) {
            this.frameCount = frameCount;
        }

        public void setMaxAutoDepth(float maxAutoDepth) {
            this.maxAutoDepth = maxAutoDepth;
        }

        public void setMedfiltWindow(int medfiltWindow) {
            this.medfiltWindow = medfiltWindow;
        }

        public void setNoiseFactor(float noiseFactor) {
            this.noiseFactor = noiseFactor;
        }

        public void setPrecision(float precision) {
            this.precision = precision;
        }

        public void setSignalThreshold(int signalThreshold) {
            this.signalThreshold = signalThreshold;
        }

        public void setStructureLengthInMeters(int structureLengthInMeters) {
            this.structureLengthInMeters = structureLengthInMeters;
        }

        public void setValidRatio(float validRatio) {
            this.validRatio = validRatio;
        }

        public void setWindowSize(int windowSize) {
            this.windowSize = windowSize;
        }
    }

    /**
     * Getters return the stored references, so a caller that edits the returned List or Map, or a
     * nested object, changes this DTO in place.
     */
    public AfeDTO getAfe(){return afe;};
    public float getBeamCounts(){return beamCounts;};
    public BottomDetectionDTO getBottomDetection(){return bottomDetection;};
    public float getBs(){return bs;};
    public List<BwGainDTO> getBwGain(){return bwGain;};
    public int getExtractColumns(){return extractColumns;};
    public int getFpsControlUs(){return fpsControlUs;};
    public int getImuOrientation(){return imuOrientation;};
    public float getMaxDynamicRange(){return maxDynamicRange;};
    public ProbePositionDTO getProbePosition(){return probePosition;};
    public Map<String, Float>  getPulseLengthUpperBound(){return pulseLengthUpperBound;};
    public SectorSeamDTO getSectorSeam(){return sectorSeam;};
    public boolean getSensorReadEnable(){return sensorReadEnable;};
    public TgcGainDTO getTgcGain(){return tgcGain ;};
    public TvgSettings getTvg(){return tvg;};
    public TxParamDTO getTxParam(){return txParam;};

    /**
     * Setters store the reference they are given without copying and accept null; by default Gson
     * leaves null fields out of the JSON it writes.
     */
    public void setAfe(AfeDTO afe){ this.afe = afe;};
    public void setBeamCounts(float beamCounts){this.beamCounts = beamCounts;};
    public void setBottomDetection(BottomDetectionDTO bottomDetection){this.bottomDetection =bottomDetection;};
    public void setBs(float bs){this.bs = bs;};
    public void setBwGain(List<BwGainDTO> bwGain){this.bwGain = bwGain;};
    public void setExtractColumns(int extractColumns){this.extractColumns= extractColumns;};
    public void setFpsControlUs(int fpsControlUs){this.fpsControlUs = fpsControlUs;};
    public void setImuOrientation(int  imuOrientation){this.imuOrientation =  imuOrientation;};
    public void setMaxDynamicRange(float maxDynamicRange){this.maxDynamicRange = maxDynamicRange;};
    public void setProbePosition(ProbePositionDTO probePosition){this.probePosition = probePosition;};
    public void setPulseLengthUpperBound(Map<String, Float> pulseLengthUpperBound){this.pulseLengthUpperBound = pulseLengthUpperBound;};
    public void setSectorSeam(SectorSeamDTO sectorSeam){ this.sectorSeam = sectorSeam;};
    public void setSensorReadEnable(boolean sensorReadEnable){this.sensorReadEnable= sensorReadEnable ;};
    public void setTgcGain(TgcGainDTO tgcGain){this.tgcGain = tgcGain;};
    public void setTvg(TvgSettings tvg){this.tvg = tvg;};
    public void setTxParam(TxParamDTO txParam){this.txParam = txParam;};
}
