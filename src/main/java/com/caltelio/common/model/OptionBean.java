/*
 * Describes one option entry: a tag, an int or string key, a text value, an optional Boolean flag,
 * an icon and a url, plus a nested list of child options with an expanded state. Each constructor
 * fills a different subset, and everything else keeps its default until a setter runs. Because the
 * class is Serializable, an instance can be serialized only when its subList and the entries in it
 * are serializable too.
 */
package com.caltelio.common.model;

import java.io.Serializable;
import java.util.List;

public class OptionBean implements Serializable {
    private String tag;
    /**
     * Boxed, so it stays null unless a constructor or setFlag gives it a value; unboxing a null
     * isFlag() result into a boolean throws NullPointerException.
     */
    private Boolean flag;
    private String keyS;
    /**
     * key (int) and keyS (String) are separate fields, and no constructor sets both of them.
     */
    private int key;
    private int icon;
    private String value;
    /**
     * Child entries; null until setSubList runs, and the getter returns the stored list itself.
     */
    private List<OptionBean> subList;
    private String url;
    private boolean showDot;
    private float bindData;
    private boolean expanded;

    public OptionBean(String tag, int key, String value) {
        this.tag = tag;
        this.key = key;
        this.value = value;
    }

    /**
     * The only constructor that sets keyS; its boolean argument is boxed into flag.
     */
    public OptionBean(String tag, String keyS, String value, boolean b) {
        this.tag = tag;
        this.keyS = keyS;
        this.value = value;
        this.flag = b;
    }


    /**
     * A literal true or false as the third argument selects this overload, while an int third
     * argument selects the icon overload instead.
     */
    public OptionBean(String tag, int key, Boolean flag) {
        this.tag = tag;
        this.key = key;
        this.flag = flag;
    }

    public OptionBean(String tag, int key, int icon) {
        this.tag = tag;
        this.key = key;
        this.icon = icon;
    }

    public OptionBean(String tag, int key, int icon, String url) {
        this.tag = tag;
        this.key = key;
        this.icon = icon;
        this.url = url;
    }

    public OptionBean(String tag, int key) {
        this.tag = tag;
        this.key = key;
    }

    /**
     * Sets only the tag, so key and icon stay 0 and the other references stay null.
     */
    public OptionBean(String tag) {
        this.tag = tag;
    }

    public float getBindData() {
        return bindData;
    }

    public int getIcon() {
        return icon;
    }

    public int getKey() {
        return key;
    }

    public String getKeyS() {
        return keyS;
    }

    public List<OptionBean> getSubList() {
        return subList;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Boolean isFlag() {
        return flag;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setBindData(float bindData) {
        this.bindData = bindData;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setKeyS(String keyS) {
        this.keyS = keyS;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setSubList(List<OptionBean> subList) {
        this.subList = subList;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
