/*
 * Records up to 13 stage durations, each measured from the time reportState sets, and sends them
 * as a '#'-joined string for one session id through the reporter. reportSummary sends once per
 * session: it marks stage 11, reports the load duration measured from markStart, then sends the
 * completed entry. finish marks stage 12 and sends an incomplete entry unless the completed one
 * was already sent, then clears all state and flushes the reporter. Stages recorded before the
 * first reportState are ignored, because startTime is still 0.
 */
package com.zaltatro.fanxing.allinone.base.fastream.stats.quality;

import android.os.SystemClock;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;

/** 记录阶段时间的时间统计器 */
public class StageTimer {
    private StreamDataSource.ProbeResult reporter;
    private StreamPlayer.StreamInfo2 context;

    /**
     * Indices at or above 13 are ignored by recordStage; negative indices throw.
     */
    private int stageCount = 13; // 阶段数

    long[] stageTimes = new long[stageCount]; // 记录各阶段耗时(相对于起始时间)

    private long sessionId = 0;

    /**
     * Set by reportState; 0 until then, which blocks recordStage.
     */
    private long startTime;
    /**
     * Set by markStart; it is the base for the summary duration.
     */
    private long lastResetTime;

    private boolean reported = false;
    private boolean finished = false;

    public StageTimer(long sessionId, StreamDataSource.ProbeResult reporter, StreamPlayer.StreamInfo2 context) {
        this.reporter = reporter;
        this.context = context;
        this.sessionId = sessionId;
    }

    /**
     * Also restarts the base time, so stages recorded after this call are relative to the new
     * start.
     */
    public void reportState(boolean flag) {
        startTime = SystemClock.elapsedRealtime();
        ReservedWords entry = new ReservedWords();
        entry.tryWord = String.valueOf(flag ? 1 : 0);
        reporter.onProbeFor(entry);
    }

    /**
     * The incomplete entry is sent only when reportComplete has not run since the last reset, with
     * voidWord "0".
     */
    public void finish() {
        if (!reported) {
            markStage(12);
            // 上报未完成的结果
            ReservedWords entry = new ReservedWords();
            entry.longWord = joinStageTimes();
            entry.voidWord = "0";
            entry.charWord = context.getUrl(sessionId);
            entry.intWord = sessionId + "";
            reporter.onProbeIf(entry);
        }

        // Reset must precede flush, so the reporter is reset before onProbe(null).
        reset();
        flush();
    }

    private void reportComplete(long duration) {
        reported = true;
        // 上报完成的结果
        ReservedWords entry = new ReservedWords();
        entry.longWord = joinStageTimes();
        entry.voidWord = "1";
        entry.charWord = context.getUrl(sessionId);
        entry.intWord = sessionId + "";
        entry.forWord = context.getHeight(sessionId) + "";
        entry.tryWord = duration + "";

        entry.catchWord = context.getProtocol(sessionId) + "#" + context.getWidth(sessionId);

        reporter.onProbeInt(entry);

    }

    public void markStage(int stageIndex) {
        recordStage(stageIndex, SystemClock.elapsedRealtime() - startTime);
    }

    public void recordStage(int stageIndex, long duration) {
        // Skips recording until reportState has set a start time.
        if (startTime <= 0) return;
        if (stageIndex >= stageCount) return;
        stageTimes[stageIndex] = duration;
    }

    /**
     * Unlike recordStage this has no bounds check; index 13 or more throws.
     */
    public long getStageTime(int stageIndex) {
        return stageTimes[stageIndex];
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Always 13 values with 12 separators, for example "120#0#…#0"; the substring removes the
     * trailing '#'.
     */
    private String joinStageTimes() {
        String report = "";
        for (int i = 0; i < stageCount; i++) {
            report += stageTimes[i] + "#";
        }
        return report.substring(0, report.length() - 1);
    }

    public void reset() {
        reported = false;
        finished = false;
        stageTimes = new long[stageCount];
        reporter.reset();
    }

    public void markStart() {
        lastResetTime = SystemClock.elapsedRealtime();
        reporter.onProbeNew(null);
    }

    public void reportSummary() {
        // finished is cleared only by reset, so only the first call for each session reports.
        if (finished) return;
        finished = true;
        markStage(11);

        // A negative duration is reported as 0 to onProbeTimed, whatever endTime is, but
        // reportComplete still receives the raw value.
        long endTime = context.getTimestamp(sessionId);
        long duration = endTime - lastResetTime;

        ReservedWords entry = new ReservedWords();
        entry.tryWord = duration + "";
        entry.byteWord = getStageTime(9) + "";

        entry.forWord = context.getHeight(sessionId) + "";
        entry.gotoWord = context.getBitrate(sessionId) + "";
        entry.breakWord = context.getCodec(sessionId) + "";

        entry.catchWord = context.getProtocol(sessionId) + "#" + context.getWidth(sessionId);
        entry.elseWord = context.getFps(sessionId) + "";
        entry.intWord = sessionId + "";
        entry.longWord = joinStageTimes();
        entry.throwWord = context.getName(sessionId);

        // 时长异常时按 0 上报
        if (endTime > 0 && duration < 0) {
            reporter.onProbeTimed(entry, 0);
        } else if (duration < 0) {
            reporter.onProbeTimed(entry, 0);
        } else {
            reporter.onProbeTimed(entry, duration);
        }

        // Sets reported, so a later finish skips its incomplete entry.
        reportComplete(duration);
    }

    public void flush() {
        reporter.onProbe(null);
    }

}
