package com.zaltatro.common.datacollect.vo;

/** A sign-in as DataCollector records it: how it came about (classify). */
public class LoginCollectVo {
    public static final class Classify {
        /** An account newly registered by a partner-platform or phone sign-in. */
        public static final String CLASSIFY_THIRD_RESISTER = "third_register";
        /** An account newly registered with a phone number. */
        public static final String CLASSIFY_PHONE_RESISTER = "phone_register";

        private Classify() {
        }
    }
}
