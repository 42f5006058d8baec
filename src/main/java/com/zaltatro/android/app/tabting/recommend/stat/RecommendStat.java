package com.zaltatro.android.app.tabting.recommend.stat;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;

/**
 * Measures the first load of the listen tab's video tab as an APM rate: from the tab's creation
 * to its first list shown (a success) or its first failure, with the failure's cause.
 */
public final class RecommendStat {

    private static final ApmDataEnum LOAD = ApmDataEnum.APM_FX_KAN_OTHER_TAB_RATE;

    private RecommendStat() {
    }

    public static void onLoadStart() {
        ApmManager.getInstance().startRate(LOAD, ApmManager.NOW);
    }

    public static void onLoadSuccess() {
        ApmManager.getInstance().setSuccess(LOAD, true);
        ApmManager.getInstance().endRate(LOAD, ApmManager.NOW);
    }

    public static void onLoadFail(String errorInfo) {
        ApmManager.getInstance().setSuccess(LOAD, false);
        ApmManager.getInstance().putString(LOAD, "error", errorInfo);
        ApmManager.getInstance().endRate(LOAD, ApmManager.NOW);
    }

    /** The failure as one text: its cause, code and message, e.g. "net|404|not found". */
    public static String buildErrorInfo(String cause, String code, String message) {
        return (cause == null ? "" : cause) + "|" + (code == null ? "" : code) + "|" + (message == null ? "" : message);
    }
}
