/*
 * Brackets two ApmManager events, "41061" opened by startLoadReport and "41062" opened by
 * startPlayReport, each closed by its matching end method. One static state field records which
 * event is open. An end call acts only when its own start was the most recent, so starting one
 * event turns any pending end of the other into a no-op. On success an end call adds state 1; on
 * failure it adds state 0 plus the error type, position, error code and two extra parameters.
 * reportResult turns a video info response into an ApmRecord and closes the play event with it.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import c.s;

import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.NetworkUtils;

public class PlayerApmReporter {

    public static final String APM_KEY_STATE = "state";
    public static final String APM_KEY_TE = "te";
    public static final String APM_KEY_POSITION = "position";
    public static final String APM_KEY_FS = "fs";
    public static final String APM_KEY_PARA = "para";
    public static final String APM_KEY_PARA1 = "para1";

    /**
     * 0 means no event is open, 2 the load event and 3 the play event. Being static, it is shared
     * by every caller, so only one event can be pending at a time.
     */
    private static int state;

    public static void startLoadReport() {
        state = 2;
        ApmManager.getInstance().begin("41061");
    }

    public static void endLoadReport(boolean success, ApmRecord record, long playDuration, String errorMsg) {
        // A repeated end call, or an end call after startPlayReport, finds state other than 2 and
        // is ignored.
        if (state != 2) {
            return;
        }
        // State is reset before reporting, so a second end call cannot close the event twice.
        state = 0;

        if (success) {
            ApmManager.getInstance().addParam("41061", APM_KEY_STATE, String.valueOf(1));
            ApmManager.getInstance().end("41061");
        } else {
            ApmManager.getInstance().addParam("41061", APM_KEY_STATE, String.valueOf(0));
            // On failure, record must be non-null because its error type and code are read
            // directly.
            ApmManager.getInstance().addParam("41061", APM_KEY_TE, record.getErrorType());
            ApmManager.getInstance().addParam("41061", APM_KEY_POSITION, "1");
            ApmManager.getInstance().addParam("41061", APM_KEY_FS, record.getErrorCode());
            ApmManager.getInstance().addParam("41061", APM_KEY_PARA, String.valueOf(playDuration));
            ApmManager.getInstance().addParam("41061", APM_KEY_PARA1, errorMsg);
            ApmManager.getInstance().end("41061");
        }
    }

    public static void startPlayReport() {
        state = 3;
        ApmManager.getInstance().begin("41062");
    }

    public static void endPlayReport(boolean success, ApmRecord record, long startTime, String errorMsg) {
        if (state != 3) {
            return;
        }
        state = 0;

        if (success) {
            ApmManager.getInstance().addParam("41062", APM_KEY_STATE, String.valueOf(1));
            ApmManager.getInstance().end("41062");
        } else {
            ApmManager.getInstance().addParam("41062", APM_KEY_STATE, String.valueOf(0));
            ApmManager.getInstance().addParam("41062", APM_KEY_TE, record.getErrorType());
            ApmManager.getInstance().addParam("41062", APM_KEY_POSITION, "1");
            ApmManager.getInstance().addParam("41062", APM_KEY_FS, record.getErrorCode());
            ApmManager.getInstance().addParam("41062", APM_KEY_PARA, String.valueOf(startTime));
            ApmManager.getInstance().addParam("41062", APM_KEY_PARA1, errorMsg);
            ApmManager.getInstance().end("41062");
        }
    }

    public static ApmRecord reportResult(s<SvVideoInfoEntity> response, long te, String videoId) {
        SvCCVideoPresenter.getInstance().getThemeId();
        ApmRecord record;
        // The first branch needs response.c() to be true and d() to be non-null. Inside it, a body
        // whose status is not 1 ends as a failure of type E5 with its errcode. Example: status 0
        // with errcode 20 gives ApmRecord("E5", "20", 1).
        if (response != null && response.c() && response.d() != null) {
            SvVideoInfoEntity resData = response.d();
            if (resData == null || resData.status != 1) {
                record = new ApmRecord("E5", (resData == null ? "-" : String.valueOf(resData.errcode)), 1);
                // te is reported as the para value and videoId as para1.
                endPlayReport(false, record, te, videoId);
            } else {
                record = NetworkUtils.buildResponseStat(response);
                endPlayReport(true, record, te, videoId);
            }
        } else if (response != null) {
            record = NetworkUtils.buildResponseStat(response);
            endPlayReport(false, record, te, videoId);
        } else {
            // A null response ends as a failure with type E5 and code "1".
            record = new ApmRecord("E5", "1", 1);
            endPlayReport(false, record, te, videoId);
        }
        // The record is returned even when endPlayReport ignored it because no play event was
        // open.
        return record;
    }
}
