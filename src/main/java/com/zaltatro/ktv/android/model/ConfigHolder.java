/*
 * Keeps the Android Configuration given at construction in a private field.
 */
package com.zaltatro.ktv.android.model;

import android.content.res.Configuration;

public class ConfigHolder {
    private Configuration config;

    public ConfigHolder(Configuration config) {
        this.config = config;
    }
}
