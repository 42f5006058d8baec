package com.zaltatro.android.app.player.domain.banner.protocol;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The live-room query of the playing song: its name, singers and hash. */
public class FanxingQueryBuilder {

    public FanxingQueryEntity build(String artistName, String authorIdNames, String hashvalue) {
        FanxingQueryEntity entity = new FanxingQueryEntity(PlaybackServiceUtil.getTrackName(),
                PlaybackServiceUtil.getCurrentMixSongId(), PlaybackServiceUtil.getCurrentAlbumId(), hashvalue,
                "play_lyric_page");
        entity.singerName = artistName;
        return entity;
    }
}
