package com.vellario.gttax.bean;

/**
 * EventBus event. Operate type "0" is a back press in the login flow, "a" closes MainActivity.
 */
public class BackEventBean {

    private String operateType;

    public BackEventBean(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateType() {
        return operateType;
    }
}
