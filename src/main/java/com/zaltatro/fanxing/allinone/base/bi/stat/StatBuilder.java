package com.zaltatro.fanxing.allinone.base.bi.stat;

import java.util.LinkedHashMap;
import java.util.Map;

/** The params of one statistics event, in the order they were put. */
public class StatBuilder {

    private final Map<String, String> params = new LinkedHashMap<>();

    /** A builder that holds the one param given. */
    public static StatBuilder create(String key, String value) {
        return new StatBuilder().put(key, value);
    }

    /** Puts the value under the key; a null value is left out. */
    public StatBuilder put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }
}
