/*
 * Pair of a country code and an administrative area (state or province), set once in the
 * constructor and read through getters, with no setters.
 */
package com.caltelio.common.model;

public class AddressInfo {
    private String countryCode;
    private String admin;//状态或省信息

    public AddressInfo(String countryCode, String admin) {
        this.countryCode = countryCode;
        this.admin = admin;
    }

    public String getAdmin() {
        return admin;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
