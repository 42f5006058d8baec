package com.zaltatro.common.statistics.code;

/** One result code of a feature's run, for its statistics: the feature (type) and its code (see StatisticsCodes). */
public class CodeStatistics {
    private final int type;
    private int code;

    public CodeStatistics(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
