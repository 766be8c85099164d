/*
 * Holds a view-type string together with a float array colour. The constructor and setter store
 * the array reference as given, and the getter returns that same array.
 */
package com.caltelio.live.model;

public class BgColor {
    private String viewType;
    private float[] color;
    public BgColor(String viewType, float[] color) {
        this.viewType = viewType;
        this.color = color;
    }

    public float[] getColor() {
        return color;
    }

    public String getViewType() {
        return viewType;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
