/*
 * Describes one entry of a layout list in one of two shapes. One is a custom combination of up to
 * three SplitObj parts, with a layout type and a custom name. The other is a single part built
 * from a view type and an image URL string. The constructor that is used decides isCusteomCombo,
 * and that flag is what tells the two shapes apart.
 */
package com.caltelio.sonar.model;

import com.caltelio.common.model.SplitObj;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if the SplitObj objects it holds can be serialized too,
 * because they are ordinary instance fields.
 */
public class TypeBean implements Serializable{
    /**
     * Neither constructor sets this, so it stays null until setClientId is called.
     */
    private String clientId;
    private String layoutType;
    private String customNameStr;
    private SplitObj splitObj1;
    private SplitObj splitObj2;
    private SplitObj splitObj3;
    private boolean isCusteomCombo;

    public TypeBean(String layoutType, String customNameStr, SplitObj splitObj1, SplitObj splitObj2, SplitObj splitObj3) {
        this.layoutType = layoutType;
        this.customNameStr = customNameStr;
        this.splitObj1 = splitObj1;
        this.splitObj2 = splitObj2;
        this.splitObj3 = splitObj3;
        // Only this constructor marks the entry as a combination. The two-argument constructor
        // leaves the flag false.
        isCusteomCombo = true;
    }

    public TypeBean(String viewType, String imgUrlStr) {
        // Everything except splitObj1 stays null here, including layoutType and customNameStr, so
        // their getters return null for entries built this way.
        splitObj1 = new SplitObj(viewType, imgUrlStr);
    }

    public String getClientId() {
        return clientId;
    }

    public String getCustomNameStr() {
        return customNameStr;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public SplitObj getSplitObj1() {
        return splitObj1;
    }

    public SplitObj getSplitObj2() {
        return splitObj2;
    }

    public SplitObj getSplitObj3() {
        return splitObj3;
    }

    public boolean isCusteomCombo() {
        return isCusteomCombo;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCusteomCombo(boolean custeomCombo) {
        isCusteomCombo = custeomCombo;
    }

    public void setCustomNameStr(String customNameStr) {
        this.customNameStr = customNameStr;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setSplitObj1(SplitObj splitObj1) {
        this.splitObj1 = splitObj1;
    }

    public void setSplitObj2(SplitObj splitObj2) {
        this.splitObj2 = splitObj2;
    }

    public void setSplitObj3(SplitObj splitObj3) {
        this.splitObj3 = splitObj3;
    }
}
