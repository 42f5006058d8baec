package com.zaltatro.android.app.player.rightpage.entity;

import com.zaltatro.android.app.player.comment.diversion.SongTag;
import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.common.entity.SongDetail;

import java.util.List;

/**
 * The song info card of the player's right page: the song's item, album and artist, its detail
 * (musicians, composers), the recommendation related to it, its tags, and the album the radio
 * cards open. Any part may be missing (null) until it loads.
 */
public class RecommendItem {
    public RecommendDomain.ItemInfo itemInfo;
    public RecommendDomain.RecommendAlbumInfo albumInfo;
    public RecommendDomain.RecommendArtist artistInfo;
    public SongDetail songDetail;
    public Related related;
    public TagInfo tagInfo;
    public RecommendDomain.AlbumInfo album;

    /** A recommendation related to the song: its title, and the data its page opens with. */
    public static class Related {
        public String title;
        public String relatedData;
    }

    /** The song's tags, with the hash and mix id of the song they belong to. */
    public static class TagInfo {
        public List<SongTag> tags;
        public String hash;
        public long mixId;
    }
}
