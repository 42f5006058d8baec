package com.zaltatro.framework.service.ipc.access.lyric;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** What the lyric side asks of the playback service; the service runs in this process. */
public class LyricIpc {

    /** The hash of the song whose lyric shows: the song playing. */
    public static String getCurrentHash() {
        return PlaybackServiceUtil.getCurrentHashvalue();
    }
}
