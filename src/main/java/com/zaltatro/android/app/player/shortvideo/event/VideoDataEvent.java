/*
 * Event carrying a short-video info data bean; the no-argument constructor leaves videoData null.
 */
package com.zaltatro.android.app.player.shortvideo.event;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

public class VideoDataEvent {
    public SvVideoInfoEntity.DataBean videoData;

    public VideoDataEvent() {}

    public VideoDataEvent(SvVideoInfoEntity.DataBean data) {
        videoData = data;
    }
}
