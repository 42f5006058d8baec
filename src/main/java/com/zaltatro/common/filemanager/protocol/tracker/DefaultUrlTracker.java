package com.zaltatro.common.filemanager.protocol.tracker;

import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports each song url fetch that failed: it is written to the service log and sent as a
 * statistics event with the song, the kind of fetch and the error.
 */
public class DefaultUrlTracker implements UrlTrackerRegistry.Tracker {
    static final EasyTraceEvent SONG_URL_FAILED = new EasyTraceEvent(19405, "SONG_URL_FAILED", "统计", "歌曲地址获取失败");

    @Override
    public void track(SongUrlRequestor requestor, CommNetSongUrlInfo result, int trackerType) {
        if (result == null || !result.isError()) {
            return;
        }
        String hash = requestor == null ? null : requestor.getHash();
        ServiceLog.write("UrlTracker", "type=" + trackerType + " hash=" + hash + " error=" + result.getErrorCode()
                + " net=" + result.getNetEID() + " detail=" + result.getErrorDetail());
        StatisticsEvent event = new StatisticsEvent(SONG_URL_FAILED);
        event.put("hash", hash);
        event.put("url_type", trackerType);
        event.put("error", result.getErrorCode());
        event.put("net_error", result.getNetEID());
        event.put("detail", result.getErrorDetail());
        StatisticsManager.post(event);
    }
}
