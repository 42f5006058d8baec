/*
 * Each constant's enabled flag is drawn once, when the enum class initializes, and is true with
 * about a 5% chance; BUSINESS and STATISTICS share code 80025.
 */
package com.zaltatro.svapm.core.apm;

public enum ApmType {

    BUSINESS(80025, ApmUtils.randomPick(5f)),
    STATISTICS(80025, ApmUtils.randomPick(5f)),
    KEEPLIVE(46002, ApmUtils.randomPick(5f));

    private int code;
    //该类型APM数据是否打开
    private boolean enabled;

    ApmType(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCode() {
        return code;
    }
}
