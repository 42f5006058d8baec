/*
 * Converts string keys into numbers for StreamDataSource.TimeProvider: the int and long readings
 * go through NumberUtils safe parsers, while getElapsedAt parses the string itself and accepts
 * integers or decimals.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.core.util.NumberUtils;

public class ConfigValueProvider implements StreamDataSource.TimeProvider {

    @Override
    public int getElapsed(String key) {
        return NumberUtils.parseIntSafe(key);
    }

    @Override
    public int getElapsedAt(String key, int def) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            // A decimal such as "12.7" fails parseInt but parses here and is truncated to 12;
            // anything else, including null, falls through to def.
            try {
                return (int) Double.parseDouble(key);
            } catch (Exception ignored) {
                return def;
            }
        }
    }

    @Override
    public long getTimestamp(String key) {
        return NumberUtils.parseLongSafe(key);
    }
}
