package com.zaltatro.framework.musicfees.feeconfig;

/**
 * One value of the fee config, kept as the text that the config JSON delivered.
 */
public class FeeConfigValue {
    private final String value;

    public FeeConfigValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
