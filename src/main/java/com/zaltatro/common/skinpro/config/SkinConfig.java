package com.zaltatro.common.skinpro.config;

/** Settings of the skin flow. */
public final class SkinConfig {

    private SkinConfig() {
    }

    /** Prefix of the keys of skin change records (see SkinTechReporter); a number names the page. */
    public static final String TRACE_PREFIX = "skin_trace_";
}
