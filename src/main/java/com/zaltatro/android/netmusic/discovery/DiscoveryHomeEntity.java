/*
 * Holds a parsed discovery home response as plain public fields: a top-level object with paging
 * values, banner, operation, module, song and other content lists, plus nested item types that
 * banners, operations and modules point to. Most nested types are passive field bags. The few with
 * behaviour either convert themselves into shared app types (SingerInfo, KGSong) or expose
 * fee-related tag and parameter accessors through MusicFeeUtils callback interfaces. Nothing here
 * fills, validates or defaults the lists, so any list or nested object may be null unless the code
 * that populates it sets it.
 */
package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;

import java.util.List;

public class DiscoveryHomeEntity {
    public int total;

    public int pageIndex;

    public List<BannerEntity> banners;
    public List<Operation> operations;
    public List<ModuleEntity> modules;
    public List<YuekuSongEntity> songs;
    public SongBlockEntity songBlock;

    public String title;
    public int type;
    public List<TagEntity> tags;
    public List<com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem> topics;
    public List<PlaylistEntity> playlists;
    public List<SongEntity> songItems;
    public List<ColumnEntity> columns;
    public int hasMore;

    public List<com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem> liveRooms;

    public int updateCount;
    public com.zaltatro.common.apm.data.record.ApmRecord trace;

    public List<com.zaltatro.android.netmusic.bills.rankinglist.RankDetail> rankings;

    public List<com.zaltatro.android.netmusic.discovery.rec.entity.RecommendItem> recommendations;
    public List<String> keywords;

    public List<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean> audioBooks;

    /**
     * True only when type is exactly 1. Every other value, including the int default 0 of a type
     * that was never set, counts as not visible.
     */
    public boolean isVisible() {
        return this.type == 1;
    }

    /**
     * toSingerInfo copies the six fields one to one into a freshly created SingerInfo, with id
     * becoming singerId and name becoming singerName. Each call builds a new object, so later
     * edits to the entity do not reach an info returned earlier.
     */
    public static class SingerEntity {
        public SingerInfo toSingerInfo() {
            SingerInfo info = new SingerInfo();
            info.singerId = this.id;
            info.singerName = this.name;
            info.songCount = this.songCount;
            info.albumCount = this.albumCount;
            info.fansCount = this.fansCount;
            info.imgUrl = this.imgUrl;
            return info;
        }

        public int id;
        public String name;
        public String imgUrl;
        public int songCount;
        public int albumCount;
        public int fansCount;
    }

    public static class MvEntity {
        public int id;
        public int type;
        public String name;
        public String duration;
        public String hash;
        public String mvUrl;
        public String imgUrl;
        public String singerName;
    }

    public static class WebEntity {
        public String url;
        public String title;
    }

    public static class RankEntity {
        public int id;
        public int type;
        public String name;
        public String imgUrl;
        public String desc;
        public String url;
    }

    public static class SpecialEntity {
        public int id;
        public int type;
        public String title;
        public String imgUrl;
        public String desc;
        public int count;
        public int songCount;
        public int playCount;
        public int updateTime;
    }

    public static class AlbumEntity {
        public int id;
        public int type;
        public String name;
        public String imgUrl;
    }

    public static class TagEntity {
        public int id;
        public int type;
        public String name;
        public String tagName;
        public String imgUrl;
        public String desc;
        public String url;
    }

    public static class SongBlockEntity {
        public int total;
        public List<KGSong> songs;
    }

    /**
     * A banner can point to a song, special, rank, web page or album through separate fields.
     * Nothing here requires that exactly one of them is set.
     */
    public static class BannerEntity {
        public String id;
        public String imgUrl;
        public SongEntity song;
        public SpecialEntity special;
        public RankEntity rank;
        public WebEntity web;
        public AlbumEntity album;
        /**
         * Starts at -1 instead of the int default 0, so a sort that was never assigned can be told
         * apart from an explicit position 0.
         */
        public int sort = -1;
    }

    /**
     * Implements TransParamCallback, so fee-checking code can read transParam through
     * getTransParam and replace it through onTransParamParsed. toKGSong then carries whichever
     * transParam was stored last.
     */
    public static class YuekuSongEntity implements
            com.zaltatro.framework.musicfees.check.MusicFeeUtils.TransParamCallback {
        public String id;
        public String title;
        public String hash;
        public String fileHash;
        public String extName;
        public int bitrate;
        public int fileSize;
        public int duration;
        public String singerName;
        public String albumName;
        public int albumId;
        public String mixId;
        public String imgUrl;
        public int sourceType;
        public boolean isPrivilege;
        public int specialTag;
        public String tagText;
        public int price;
        public String albumPrice;
        public String url;
        public String privilegeCode;
        /**
         * Private and written only through the three-argument setExtraFlags; toKGSong passes the
         * packed value on unchanged.
         */
        private int extraFlags;
        public MusicTransParamEnenty transParam;

        /**
         * Builds a new KGSong labelled "yueku" with from-type 300 and type 1. The hash field is
         * not copied: fileHash is what goes into setHash, and id and albumPrice are not carried
         * over either.
         */
        public KGSong toKGSong() {
            KGSong song = new KGSong("yueku");
            song.setSongName(this.title);
            song.setAlbumName(this.albumName);
            song.setSingerName(this.singerName);
            song.setSize(this.fileSize);
            song.setImgUrl(this.imgUrl);
            song.setFromType(300);
            song.setBitrate(this.bitrate);
            song.setHash(this.fileHash);
            // Duration is multiplied by 1000 before it is stored, so a duration of 215 becomes
            // 215000.
            song.setDuration(this.duration * 1000);
            song.setExtName(this.extName);
            song.setAlbumId(this.albumId);
            song.setMixId(this.mixId);
            song.setPrice(this.price);
            song.setUrl(this.url);
            song.setSpecialTag(specialTag);
            song.setSourceType(this.sourceType);
            song.setExtraFlags(this.extraFlags);
            song.setPrivilegeCode(this.privilegeCode);
            song.setTagText(this.tagText);
            song.setTransParam(this.transParam);
            song.setType(1);
            return song;
        }

        // packs the three values into one int: low 4 bits, next 4 bits, then the rest from bit 8
        public void setExtraFlags(int temp, int level, int vip_download_price) {
            // The parts are combined by addition, so temp and level must each stay within 0 to 15
            // to remain separable. For example, temp 3, level 2 and price 5 give 3 + 32 + 1280 =
            // 1315.
            this.extraFlags = temp + (level << 4) + (vip_download_price << 8);
        }

        @Override
        public MusicTransParamEnenty getTransParam() {
            return this.transParam;
        }

        @Override
        public void onTransParamParsed(MusicTransParamEnenty transParam) {
            this.transParam = transParam;
        }
    }

    /**
     * getSpecial_tag and setSpecial_tag are the SpecialTagHolder view of specialTag, which lets
     * fee code update the tag in place. Unlike YuekuSongEntity, albumId is a String here and
     * fileHash is a long.
     */
    public static class SongEntity implements
            com.zaltatro.framework.musicfees.check.MusicFeeUtils.SpecialTagHolder {
        public int id;
        public String name;
        public String singerName;
        public String albumName;
        public String albumId;
        public long duration;
        public String url;
        public int bitrate;
        public String hash;
        public long fileHash;
        public String extName;
        public int fileSize;
        public int mixId;
        public int price;
        public int albumPrice;
        public List<String> artists;
        public String imgUrl;
        public int sourceType;
        public int specialTag;

        @Override
        public int getSpecial_tag() {
            return specialTag;
        }

        @Override
        public void setSpecial_tag(int tag) {
            this.specialTag = tag;
        }

        public boolean isPrivilege;
        public int privilegeCode;
    }

    /**
     * Exposes specialTag through SpecialTagHolder in the same way SongEntity does, so both kinds
     * can be handed to the same tag-updating code.
     */
    public static class PlaylistEntity implements
            com.zaltatro.framework.musicfees.check.MusicFeeUtils.SpecialTagHolder {
        public String id;
        public int type;
        public String name;
        public String imgUrl;
        public String desc;
        public int songCount;
        public int playCount;
        public String userName;
        public int specialTag;

        @Override
        public int getSpecial_tag() {
            return specialTag;
        }

        @Override
        public void setSpecial_tag(int tag) {
            this.specialTag = tag;
        }
    }

    public static class ColumnEntity {
        public String id;
        public String title;
        public int type;
        public List<SongEntity> songs;
    }

    /**
     * The operation's target sits in one of the typed fields below, and several field names do not
     * match their types: playlist holds a SongEntity, album a PlaylistEntity, fm an AlbumEntity,
     * videoList a TagEntity and tagClass a SpecialEntity.
     */
    public static class Operation {
        public int id;
        public String title;
        public String description;
        public String imgUrl;
        public int online;
        public int type;

        public SongEntity playlist;
        public PlaylistEntity album;
        public RankEntity rank;
        public WebEntity web;
        public AlbumEntity fm;
        public MvEntity mv;
        public YuekuSongEntity song;
        public TagEntity videoList;
        public SingerEntity singer;
        public SpecialEntity tagClass;


        @Override
        public String toString() {
            // Nested objects are concatenated through their own toString, which none of the nested
            // classes in this file override. Those parts therefore print in Object's default
            // class-and-hash form, or as "null".
            return "Operation [id=" + this.id + ", title=" + this.title
                    + ", description=" + this.description + ", imgurl="
                    + this.imgUrl + ", online=" + this.online + ", type="
                    + this.type + ", playlist=" + this.playlist + ", album="
                    + this.album + ", rank=" + this.rank + ", web=" + this.web
                    + ", fm=" + this.fm + ", mv=" + this.mv + ", song="
                    + this.song + ", vlist=" + this.videoList + ", singer="
                    + this.singer + ", tagClass=" + this.tagClass + "]";
        }
    }

    /**
     * Uses the same mismatched naming as Operation: album is a PlaylistEntity, fm an AlbumEntity,
     * web a SpecialEntity and playlist a SongEntity. videoList is typed as the recommend package's
     * RecommendEntity rather than TagEntity.
     */
    public static class ModuleEntity {
        public int id;
        public int type;
        public String name;
        public String imgUrl;
        public int online;
        public PlaylistEntity album;
        public RankEntity rank;

        public AlbumEntity fm;
        public MvEntity mv;
        public YuekuSongEntity song;
        public com.zaltatro.android.netmusic.discovery.recommend.RecommendEntity videoList;
        public SpecialEntity web;

        public SongEntity playlist;

    }

}
