package com.zaltatro.common.player.queue;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Queue built from an album (music link source 1022): the album's id, name, cover and singer. */
public class AlbumQueueInfo extends QueueInfoEntity {

    public AlbumQueueInfo() {
        musicLinkSource = 1022;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper) {
        super.fillFrom(wrapper);
        id = (int) wrapper.getAlbumId();
        title = wrapper.getAlbumName();
        imgUrl = wrapper.getCoverUrl();
        author = wrapper.getSingerName();
    }
}
