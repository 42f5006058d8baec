package com.zaltatro.android.app.player.domain.menu.font.statistics;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The APM measurements of the lyric fonts: the font list request and a font's download, each timed
 * from its start to its result, with the result's failure (type "te", code "fs", HTTP code "http").
 */
public final class FontStatistics {

    private FontStatistics() {
    }

    /** The font list request starts; source says from where ("" the font page). */
    public static void reportRequest(String source) {
        start(ApmDataEnum.APM_PLAYER_FONT_LIST, source);
    }

    public static void reportRequestResult(boolean success, ApmRecord failure) {
        end(ApmDataEnum.APM_PLAYER_FONT_LIST, success, failure);
    }

    /** A font's download starts. */
    public static void reportDownloadRequest(String source) {
        start(ApmDataEnum.APM_PLAYER_FONT_DOWNLOAD, source);
    }

    public static void reportDownloadResult(boolean success, ApmRecord failure) {
        end(ApmDataEnum.APM_PLAYER_FONT_DOWNLOAD, success, failure);
    }

    private static void start(ApmDataEnum measurement, String source) {
        ApmReporter2 reporter = ApmReporter2.getInstance();
        reporter.markStart(measurement, -2L);
        if (source != null && source.length() > 0) {
            reporter.putString(measurement, "source", source);
        }
    }

    private static void end(ApmDataEnum measurement, boolean success, ApmRecord failure) {
        ApmReporter2 reporter = ApmReporter2.getInstance();
        reporter.putFlag(measurement, success);
        if (!success && failure != null) {
            reporter.putString(measurement, "te", failure.getErrorType());
            reporter.putString(measurement, "fs", failure.getErrorCode());
            reporter.putString(measurement, "http", String.valueOf(failure.getHttpCode()));
        }
        reporter.markEnd(measurement, -2L);
    }
}
