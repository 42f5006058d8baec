package com.zaltatro.android.app.player.entity;

/** What a check before an action found: its code (0 allowed; the checker names the others). */
public class CheckResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
