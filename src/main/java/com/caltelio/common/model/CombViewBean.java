/*
 * Serializable record for one combined view: a module identifier and name, up to three hardware
 * work modes, three view types, a layout type and a numeric ID. The full constructor fills every
 * field in one call, while the no-argument constructor and the setters let it be filled field by
 * field.
 */
package com.caltelio.common.model;

import java.io.Serializable;

public class CombViewBean implements Serializable {
    /**
     * Fixed version id, so Java serialization still accepts instances written earlier as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    //界面模块的标识
    private String comboId;

    //对应综合设置中的 大的图标名字：Live, AIO, LiveFink
    private String comboName;

    //硬件工作模式1
    private String hardMode1;

    //硬件工作模式2
    private String hardMode2;

    //硬件工作模式3
    private String hardMode3;

    /**
     * Boxed Long so it can be null; the no-argument constructor leaves it null until setID or the
     * full constructor assigns it.
     */
    private Long ID;

    //界面布局
    private String layoutType;

    //视图类型1
    private String viewType1;

    //视图类型2
    private String viewType2;

    //视图类型3
    private String viewType3;

    /**
     * Leaves every field null; callers then fill values through the setters.
     */
    public CombViewBean() {
    }

    /**
     * Parameter order differs from field order: ID comes first and layoutType last, after the
     * three view types, so a call reads like (1L, id, name, m1, m2, m3, v1, v2, v3, layout).
     * Adjacent String arguments can be swapped without any compile error.
     */
    public CombViewBean(Long ID, String comboId, String comboName,
                        String hardMode1, String hardMode2, String hardMode3,
                        String viewType1, String viewType2, String viewType3,  String layoutType) {

        this.ID = ID;
        this.comboId = comboId;
        this.comboName = comboName;
        this.hardMode1 = hardMode1;
        this.hardMode2 = hardMode2;
        this.hardMode3 = hardMode3;
        this.viewType1 = viewType1;
        this.viewType2 = viewType2;
        this.viewType3 = viewType3;
        this.layoutType = layoutType;
    }

    /**
     * Getters and setters pass values through unchanged, with no null or empty-string checks.
     */
    public String getComboId() {
        return comboId;
    }

    public String getComboName() {
        return comboName;
    }

    public String getHardMode1() {
        return hardMode1;
    }

    public String getHardMode2() {
        return hardMode2;
    }

    public String getHardMode3() {
        return hardMode3;
    }

    public Long getID() {
        return ID;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getViewType1() {
        return viewType1;
    }

    public String getViewType2() {
        return viewType2;
    }

    public String getViewType3() {
        return viewType3;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setHardMode1(String hardMode1) {
        this.hardMode1 = hardMode1;
    }

    public void setHardMode2(String hardMode2) {
        this.hardMode2 = hardMode2;
    }

    public void setHardMode3(String hardMode3) {
        this.hardMode3 = hardMode3;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setViewType1(String viewType1) {
        this.viewType1 = viewType1;
    }

    public void setViewType2(String viewType2) {
        this.viewType2 = viewType2;
    }

    public void setViewType3(String viewType3) {
        this.viewType3 = viewType3;
    }
}
