/*
 * Fills a playback traffic statistics event whose fields all hold string values. withSizeBytes and
 * withRangeStats both write svar3 as a mode marker (1 or 2) and both overwrite ivar1 to ivar4, so
 * only the one called last shows in the event. The other with methods set ivar5, svar1, svar2 and
 * svar4 on their own. Each method returns this, so calls can be chained.
 */
package com.zaltatro.common.filemanager.p2pstat;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class PlaybackTrafficTask extends StatisticsEvent {

    public PlaybackTrafficTask(Context context) {
        super(context, EasyTraceEvent.PLAYBACK_TRAFFIC);
    }

    public PlaybackTrafficTask withSizeBytes(long bytes) {
        setAbsSvar3(String.valueOf(1));
        // Rounds up to whole kilobytes: 0 gives 0, 1 gives 1, 1024 gives 1, and 1025 gives (1025 +
        // 1023) / 1024 = 2. The same value goes into ivar1 and ivar4, while ivar2 and ivar3 are
        // set to zero.
        final long kBytes = (bytes + 1023) / 1024;
        setIvar1(String.valueOf(kBytes));
        setIvarr2(String.valueOf(0));
        setIvar3(String.valueOf(0));
        setIvar4(String.valueOf(kBytes));
        return this;
    }

    public PlaybackTrafficTask withRangeStats(int localRangeCnt, int nonOLRangeCnt,
            int onlineRangeCnt, int cachedRangeCnt) {
        setAbsSvar3(String.valueOf(2));
        setIvar1(String.valueOf(localRangeCnt));
        setIvarr2(String.valueOf(nonOLRangeCnt));
        setIvar3(String.valueOf(onlineRangeCnt));
        setIvar4(String.valueOf(cachedRangeCnt));
        return this;
    }

    public PlaybackTrafficTask withIvar5(long bytes) {
        setIvar5(String.valueOf(bytes));
        return this;
    }

    public PlaybackTrafficTask withSvar1And2(int cachedRangeCnt, int nonHitOnlineSeekCnt) {
        setSvar1(String.valueOf(cachedRangeCnt));
        setSvar2(String.valueOf(nonHitOnlineSeekCnt));
        return this;
    }

    public PlaybackTrafficTask withSvar4(int onlineRetry) {
        setSvar4(String.valueOf(onlineRetry));
        return this;
    }

    /**
     * Reads back svar1 to svar3 and ivar1 to ivar5 through getField for logging; svar4 does not
     * appear in the output.
     */
    @Override
    public String toString() {
        return "PlaybackTrafficTask: (" + getField("svar1") + ", " + getField("svar2") + ", " + getField("svar3") + ") "
                + getField("ivar1") + "/" + getField("ivar2") + "/" + getField("ivar3") + "/" + getField("ivar4") + ", " + getField("ivar5");
    }
}
