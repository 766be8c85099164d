/*
 * Lists the three multi-terminal modes. Each has a text value equal to its constant name and an
 * Android string resource id for its label.
 */
package com.caltelio.common.model;

import com.caltelio.common.R;

public enum MultiTerminalMode {

    OFF("OFF", R.string.btn_off),
    MASTER("MASTER", R.string.btn_master),
    SLAVE("SLAVE", R.string.btn_slave);
    private String value;
    private int res;

    MultiTerminalMode(String value, int res) {

        this.value = value;
        this.res = res;
    }

    public int getRes() {
        return this.res;
    }

    public String getValue() {
        return this.value;
    }
}
