/*
 * Holds two user flags and a frequency index that Gson maps to JSON by their @SerializedName keys;
 * UserDTO extends it, so these keys also appear in every UserDTO.
 */
package com.caltelio.common.model.sonar;

import com.google.gson.annotations.SerializedName;

public class UserAioDTO {
    @SerializedName("aScanEnable")
    private boolean aScanEnable;

    @SerializedName("txFreqIndex")
    private int txFreqIndex;

    /**
     * The field keeps its is prefix, so the JSON key is isVddEn; the setter name setVddEn does not
     * affect the key, because Gson reads fields.
     */
    @SerializedName("isVddEn")
    private boolean isVddEn;


    public boolean isAScanEnable() {
        return aScanEnable;
    }
    public boolean isVddEn() {
        return isVddEn;
    }
    public int getTxFreqIndex() {
        return txFreqIndex;
    }

    public void setAScanEnable(boolean aScanEnable) {
        this.aScanEnable = aScanEnable;
    }
    public void setVddEn(boolean vddEn) {
        this.isVddEn = vddEn;
    }
    public void setTxFreqIndex(int txFreqIndex) {
        this.txFreqIndex = txFreqIndex;
    }
}
