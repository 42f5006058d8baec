package com.zaltatro.common.player.queue;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Queue built from one song (music link sources 1017 and 1021): the song's id, name, singer and cover. */
public class SongQueueInfo extends QueueInfoEntity {

    public SongQueueInfo() {
        musicLinkSource = 1017;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper) {
        super.fillFrom(wrapper);
        id = (int) wrapper.getMixId();
        title = wrapper.getSongName();
        author = wrapper.getSingerName();
        imgUrl = wrapper.getCoverUrl();
    }
}
