package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The songs of a list that came into view: the page (ft), the list's object id (fo), the songs'
 * keys (svar1) and what else the page tells (svar2, e.g. count, source and drag index).
 */
public class SongExposureTrace extends EasyTraceTask {
    static final EasyTraceEvent SONG_EXPOSURE = new EasyTraceEvent(59402, "SONG_EXPOSURE", "曝光", "歌曲曝光");

    public SongExposureTrace(String page, String objectId, String songs, String extra) {
        super(KGCommonApplication.getContext(), SONG_EXPOSURE);
        setFt(page);
        setFo(objectId == null ? "" : objectId);
        setSvar1(songs);
        setSvar2(extra);
    }

    public static void send(String page, String objectId, String songs, String extra) {
        BackgroundServiceUtil.trace(new SongExposureTrace(page, objectId, songs, extra));
    }
}
