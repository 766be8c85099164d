/*
 * Node of an expandable tree of key/value entries, where each node carries either a text value or
 * a boolean value, plus an expanded flag and optional child nodes. Each constructor sets the key
 * and at most one of the two values.
 */
package com.caltelio.common.model;

import java.util.List;

public class OptionEnginnerBean {

    private String key;
    private String value;
    private boolean bvalue;
    private boolean expanded;
    /**
     * Null until setSubItems runs; the list is stored and returned without copying.
     */
    private List<OptionEnginnerBean> subItems;


    public OptionEnginnerBean(String key) {
        this.key = key;
    }

    public OptionEnginnerBean(String key, String value) {
        this.key = key;
        this.value = value;

    }

    /**
     * value stays null here, while the other constructors leave bvalue false.
     */
    public OptionEnginnerBean(String key, boolean bvalue) {
        this.key = key;
        this.bvalue = bvalue;

    }

    public String getKey() {
        return key;
    }

    public List<OptionEnginnerBean> getSubItems() {
        return subItems;
    }

    public String getValue() {
        return value;
    }

    public boolean isBvalue() {
        return bvalue;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setBvalue(boolean bvalue) {
        this.bvalue = bvalue;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubItems(List<OptionEnginnerBean> list) {
        this.subItems = list;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
