package com.zaltatro.android.cpm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;

/**
 * Reports why the main page's pop-up ad did not show, as a failed record of the pop-up ad's APM
 * item: error type "E5" (the client dropped it) and the reason's code as fs, with a detail text
 * where there is one. Each reason is built fresh and sent with report().
 */
public class CpmFailReporter {
    public static final String TYPE_DROPPED = "E5";
    public static final String CODE_DIALOG_CONFLICT = "01";
    public static final String CODE_DATA_ERROR = "02";
    public static final String CODE_PAGE_NOT_ALIVE = "03";
    public static final String CODE_LOAD_FAILED = "04";
    public static final String CODE_EXCEPTION = "05";

    private static final CpmFailReporter INSTANCE = new CpmFailReporter();

    public static CpmFailReporter getInstance() {
        return INSTANCE;
    }

    /** Another pop-up showed already. */
    public Failure dialogConflict() {
        return new Failure(CODE_DIALOG_CONFLICT, "");
    }

    /** The ad the server answered was not usable. */
    public Failure dataError() {
        return new Failure(CODE_DATA_ERROR, "");
    }

    /** The page had gone by the time the ad was ready. */
    public Failure pageNotAlive() {
        return new Failure(CODE_PAGE_NOT_ALIVE, "");
    }

    /** The ad's picture could not be loaded. */
    public Failure loadFailed() {
        return new Failure(CODE_LOAD_FAILED, "");
    }

    /** The pop-up failed with an error; detail says which. */
    public Failure exception(String detail) {
        return new Failure(CODE_EXCEPTION, detail);
    }

    /** One reason, sent by report(). */
    public static class Failure {
        private final String code;
        private final String detail;

        Failure(String code, String detail) {
            this.code = code;
            this.detail = detail == null ? "" : detail;
        }

        public String getCode() {
            return code;
        }

        public void report() {
            ApmReporter2 reporter = ApmReporter2.getInstance();
            reporter.putString(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, "te", TYPE_DROPPED);
            reporter.putString(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, "fs", code);
            reporter.putString(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, "para", detail);
            reporter.setSuccess(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, false);
            reporter.recordValue(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, 0L);
        }
    }
}
