/*
 * Gson reads JSON into this model of coefficient settings. It has five named sections, and each
 * section is a CoeDTO. The @SerializedName keys tie each field to its snake_case JSON name, so
 * renaming a Java field does not change how the JSON binds. Any section missing from the JSON
 * stays null, so callers must check the result of each getter before they use it.
 */
package com.caltelio.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoeConfig {

    /**
     * Any rename of the JSON keys must match the config files, or Gson silently leaves the field
     * null.
     */
    @SerializedName("dds_coe")
    private CoeDTO ddsCoe;
    @SerializedName("lpf_coe")
    private CoeDTO lpfCoe;
    @SerializedName("mbpf_coe")
    private CoeDTO mbpfCoe;
    @SerializedName("points_shift")
    private CoeDTO pointsShift;
    @SerializedName("tx_wfm")
    private CoeDTO txWfm;

    public CoeDTO getDdsCoe() {
        return ddsCoe;
    }

    public CoeDTO getLpfCoe() {
        return lpfCoe;
    }

    public CoeDTO getMbpfCoe() {
        return mbpfCoe;
    }

    public CoeDTO getPointsShift() {
        return pointsShift;
    }

    public CoeDTO getTxWfm() {
        return txWfm;
    }

    public void setDdsCoe(CoeDTO ddsCoe) {
        this.ddsCoe = ddsCoe;
    }

    public void setLpfCoe(CoeDTO lpfCoe) {
        this.lpfCoe = lpfCoe;
    }

    public void setMbpfCoe(CoeDTO mbpfCoe) {
        this.mbpfCoe = mbpfCoe;
    }

    public void setPointsShift(CoeDTO pointsShift) {
        this.pointsShift = pointsShift;
    }

    public void setTxWfm(CoeDTO txWfm) {
        this.txWfm = txWfm;
    }

    /**
     * One coefficient section, with string addresses, a segment count and two per-segment integer
     * lists, all bound by their JSON keys.
     */
    public static class CoeDTO {
        @SerializedName("file_base_addr")
        private String fileBaseAddr;
        @SerializedName("fpga_base_addr")
        private String fpgaBaseAddr;
        /**
         * The type is boxed Integer, so an absent "seg_count" reads as null rather than 0, and
         * unboxing it without a check throws.
         */
        @SerializedName("seg_count")
        private Integer segCount;
        /**
         * No rule here ties segLength's size to segCount; whoever reads the lists must check that
         * they agree.
         */
        @SerializedName("seg_length")
        private List<Integer> segLength;
        @SerializedName("seg_txdcm_coe")
        private List<Integer> segTxdcmCoe;

        public String getFileBaseAddr() {
            return fileBaseAddr;
        }

        public String getFpgaBaseAddr() {
            return fpgaBaseAddr;
        }

        public Integer getSegCount() {
            return segCount;
        }

        public List<Integer> getSegLength() {
            return segLength;
        }

        public List<Integer> getSegTxdcmCoe() {
            return segTxdcmCoe;
        }

        public void setFileBaseAddr(String fileBaseAddr) {
            this.fileBaseAddr = fileBaseAddr;
        }

        public void setFpgaBaseAddr(String fpgaBaseAddr) {
            this.fpgaBaseAddr = fpgaBaseAddr;
        }

        public void setSegCount(Integer segCount) {
            this.segCount = segCount;
        }

        public void setSegLength(List<Integer> segLength) {
            this.segLength = segLength;
        }

        public void setSegTxdcmCoe(List<Integer> segTxdcmCoe) {
            this.segTxdcmCoe = segTxdcmCoe;
        }
    }
}
