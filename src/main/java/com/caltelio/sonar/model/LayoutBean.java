/*
 * Pairs a text tag with an int image value. Both are set in the constructor and can be replaced
 * through the setters.
 */
package com.caltelio.sonar.model;

public class LayoutBean {
    private String tag;
    private int img;

    public LayoutBean(String tag, int img) {
        this.tag = tag;
        this.img = img;
    }

    public int getImg() {
        return img;
    }

    public String getTag() {
        return tag;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
