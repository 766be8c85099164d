/*
 * Describes one tab: the Fragment it shows, its title text, an int icon id, and whether a dot
 * marker should be shown.
 */
package com.caltelio.sonar.model;

import androidx.fragment.app.Fragment;

public class TabBean {

    private Fragment fragment;
    private String title;
    private int iconId;
    /**
     * The constructor does not set this, so every new tab starts with showDot false until
     * setShowDot(true) is called.
     */
    private boolean showDot;

    public TabBean(Fragment fragment, String title, int iconId) {
        this.fragment = fragment;
        this.title = title;
        this.iconId = iconId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
