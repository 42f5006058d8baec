package com.zaltatro.common.statistics.easytrace;

/**
 * One named value of a traced event, as the task system hands it on (a forced task's values, the
 * values a coupon task's conditions are matched against).
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
