package com.zaltatro.common.datacollect.vo;

/** A sign-in as DataCollector records it: how it came about (classify). */
public class LoginCollectVo {
    public static final class Classify {
        /** An account newly registered by a partner-platform or phone sign-in. */
        public static final String CLASSIFY_THIRD_RESISTER = "third_register";

        private Classify() {
        }
    }
}
