/*
 * Serializable pair of strings, hardMode and viewType, set together by the constructor and
 * changeable one at a time through setters; neither value is checked for null.
 */
package com.caltelio.common.model;

import java.io.Serializable;

public class SplitObj implements Serializable {
    private String hardMode;
    private String viewType;

    public SplitObj(String hardMode, String viewType) {
        this.hardMode = hardMode;
        this.viewType = viewType;
    }

    public String getHardMode() {
        return hardMode;
    }

    public String getViewType() {
        return viewType;
    }

    public void setHardMode(String hardMode) {
        this.hardMode = hardMode;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
