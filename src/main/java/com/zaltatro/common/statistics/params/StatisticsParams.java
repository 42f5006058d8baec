package com.zaltatro.common.statistics.params;

/** What a sign-in or registration statistic tells: where the user came from, how they signed in, and the refusal's code. */
public class StatisticsParams {
    private String entrance;
    private int loginWay;
    private int errorCode;

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
