package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;

import java.util.List;

/** The exposure records of the listen tab's recommended video and live cards. */
public class ExposureReporter {

    /**
     * What one card showed, kept as its item view's tag: the room, its business and source, the
     * card's position, its tags and label, the song and album of a recommend-song card, and the
     * anchor's user id.
     */
    public static class ExposureInfo {
        public final int roomId;
        public final int business;
        public final int source;
        public final int position;
        public final List<FAMusicTagEntity> tags;
        public final String label;
        public final String musicName;
        public final long albumId;
        public final long userId;

        public ExposureInfo(int roomId, int business, int source, int position, List<FAMusicTagEntity> tags,
                String label, String musicName, long albumId, long userId) {
            this.roomId = roomId;
            this.business = business;
            this.source = source;
            this.position = position;
            this.tags = tags;
            this.label = label;
            this.musicName = musicName;
            this.albumId = albumId;
            this.userId = userId;
        }

        public ExposureInfo(int roomId, int business, int source, int position, List<FAMusicTagEntity> tags,
                String label, long userId) {
            this(roomId, business, source, position, tags, label, null, 0L, userId);
        }
    }
}
