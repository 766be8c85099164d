/*
 * Holds a scale factor, horizontal and vertical offset rates and a type tag as a plain mutable
 * value. The no-argument constructor sets identity values: a factor of 1 and zero offsets. It
 * leaves the type null, while the four-argument constructor stores whatever it is given.
 */
package com.caltelio.live.model;

/**
 * 缩放因子
 */
public class ScaleFactor {

    private float scaleFactor; //放大因子
    private float offsetRateX; // 偏移率
    private float offsetRateY;
    private String type; // 类型

    public ScaleFactor() {
        this.scaleFactor = 1.0f; // 默认不缩放
        this.offsetRateX = 0f; // 默认水平偏移为0
        this.offsetRateY = 0f; // 默认垂直偏移为0
    }

    public ScaleFactor(float scaleFactor, float offsetRateX, float offsetRateY, String type) {
        this.scaleFactor = scaleFactor;
        this.offsetRateX = offsetRateX;
        this.offsetRateY = offsetRateY;
        this.type = type;
    }

    public float getOffsetRateX() {
        return offsetRateX;
    }

    public float getOffsetRateY() {
        return offsetRateY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public String getType() {
        return type;
    }

    public void setOffsetRateX(float offsetRateX) {
        this.offsetRateX = offsetRateX;
    }

    public void setOffsetRateY(float offsetRateY) {
        this.offsetRateY = offsetRateY;
    }

    /**
     * No range check, so zero or negative factors are stored as given.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setType(String type) {
        this.type = type;
    }
}
