/*
 * Groups a title resource id with a list of TypeBean entries. It also holds a client id, which
 * only the setter fills.
 */
package com.caltelio.sonar.model;

import java.util.List;

public class ModelBean {

    private int titleRes;
    private String clientId;
    private List<TypeBean> list;

    public ModelBean(int titleRes, List<TypeBean> list) {
        this.titleRes = titleRes;
        // Keeps the caller's list object itself, not a copy, so later changes to that list show
        // through getList.
        this.list = list;
    }

    public String getClientId() {
        return clientId;
    }

    public List<TypeBean> getList() {
        return list;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setList(List<TypeBean> list) {
        this.list = list;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
