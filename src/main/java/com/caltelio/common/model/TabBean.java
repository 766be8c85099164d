/*
 * Serializable description of one tab: a tag string, an int icon value and a selected flag, all
 * mutable.
 */
package com.caltelio.common.model;

import java.io.Serializable;

public class TabBean implements Serializable {
    private String tag;
    private int defaultIcon;
    /**
     * Exposed as isSelected() and setSelected(), so bean tools that derive names from accessors
     * see a property called selected.
     */
    private boolean isSelected;

    public TabBean(String tag, int defaultIcon, boolean isSelected) {
        this.tag = tag;
        this.defaultIcon = defaultIcon;
        this.isSelected = isSelected;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
