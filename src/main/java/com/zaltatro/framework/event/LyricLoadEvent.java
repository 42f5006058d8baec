package com.zaltatro.framework.event;

import com.zaltatro.framework.lyric.LyricData;

/** Posted when the lyric of the playing song has loaded: the lyric it loaded. */
public class LyricLoadEvent {
    private final LyricData data;

    public LyricLoadEvent(LyricData data) {
        this.data = data;
    }

    public LyricData getData() {
        return data;
    }
}
