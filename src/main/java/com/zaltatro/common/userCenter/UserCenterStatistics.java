package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * Measures a follow or unfollow that a screen makes (APM id, e.g. "42124"): from the tap (start)
 * to the server's answer (end), which records whether it succeeded and, for a failure, the error
 * type and code the request kept. An empty id measures nothing. The screens call the two steps by
 * several names, listed with each.
 */
public class UserCenterStatistics {

    public static void start(String apmId) {
        if (!TextUtils.isEmpty(apmId)) {
            ApmManager.getInstance().start(apmId);
        }
    }

    public static void end(String apmId, FollowResult2 result) {
        if (TextUtils.isEmpty(apmId) || !ApmManager.getInstance().isStarted(apmId)) {
            return;
        }
        boolean success = result != null && result.isSuccess();
        ApmManager.getInstance().setSuccess(apmId, success);
        if (!success) {
            ApmRecord record = result == null ? null : result.getApmRecord();
            if (record != null) {
                ApmManager.getInstance().addParam(apmId, "te", record.getErrorType());
                ApmManager.getInstance().addParam(apmId, "fs", record.getErrorCode());
            } else if (result != null) {
                ApmManager.getInstance().addParam(apmId, "fs", String.valueOf(result.getErrorCode()));
            }
        }
        ApmManager.getInstance().end(apmId);
    }

    // start, under the names the screens call it by

    public static void markStart(String apmId) {
        start(apmId);
    }

    public static void reportClick(String apmId) {
        start(apmId);
    }

    public static void onAction(String apmId) {
        start(apmId);
    }

    public static void report(String apmId) {
        start(apmId);
    }

    // end, under the names the screens call it by

    public static void markEnd(String apmId, FollowResult2 result) {
        end(apmId, result);
    }

    public static void reportResult(String apmId, FollowResult2 result) {
        end(apmId, result);
    }

    public static void onResult(String apmId, FollowResult2 result) {
        end(apmId, result);
    }

    public static void report(String apmId, FollowResult2 result) {
        end(apmId, result);
    }

    public static void traceFollow(String apmId, FollowResult2 result) {
        end(apmId, result);
    }
}
