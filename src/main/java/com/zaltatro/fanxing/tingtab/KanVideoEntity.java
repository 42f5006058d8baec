package com.zaltatro.fanxing.tingtab;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.List;

/**
 * One card of the recommended video feed: a live room (itemType 1, the room fields inherited from
 * RoomItem) or a short video (itemType 2, its fields in sv). page is the feed page it arrived
 * with. Read with Gson from the feed's "list", so the field names are the JSON keys.
 */
public class KanVideoEntity extends RoomItem {
    public static final int ITEM_TYPE_LIVE = 1;
    public static final int ITEM_TYPE_VIDEO = 2;

    private int itemType;
    private OpusInfo sv;
    private transient int page;

    public int getItemType() {
        return itemType;
    }

    public boolean isLiveType() {
        return itemType == ITEM_TYPE_LIVE;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getBusiness() {
        return business;
    }

    public int getGuard() {
        return guard;
    }

    public int getLittleGuard() {
        return littleGuard;
    }

    /** A room recommended because the user follows its owner. */
    public boolean isFollowed() {
        return isFollow();
    }

    public List<FAMusicTagEntity> getTags() {
        return tags;
    }

    public SingerExtEntity getSingerExt() {
        return singerExt;
    }

    public int liveRoomId() {
        return roomId;
    }

    public String liveImgPath() {
        return imgPath;
    }

    public boolean liveOfficialSinger() {
        return isOfficialSinger == 1;
    }

    public int liveStatus() {
        return liveStatus;
    }

    public int livePkMode() {
        return pkMode;
    }

    /** The short video's status; a live card has none and answers 0. */
    public int getStatus() {
        return sv == null ? 0 : sv.status;
    }

    public String svId() {
        return sv == null ? null : sv.id;
    }

    public String svTitle() {
        return sv == null ? null : sv.title;
    }

    public String svImg() {
        return sv == null ? null : sv.img;
    }

    public String svGif() {
        return sv == null ? null : sv.gif;
    }

    public String svLink() {
        return sv == null ? null : sv.link;
    }

    public String svBLink() {
        return sv == null ? null : sv.b_link;
    }

    public int svLikes() {
        return sv == null ? 0 : sv.likes;
    }

    public int svViews() {
        return sv == null ? 0 : sv.views;
    }

    public int svStarStatus() {
        return sv == null ? 0 : sv.star_status;
    }

    public String getSongCover() {
        return sv == null ? null : sv.song_cover;
    }

    public String getTopicTitle() {
        return sv == null ? null : sv.topic_title;
    }

    public String getAudioId() {
        return sv == null ? null : sv.audio_id;
    }

    /** Live cards are the same room; video cards the same video. */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        KanVideoEntity other = (KanVideoEntity) obj;
        return itemType == other.itemType && (isLiveType() || TextUtils.equals(svId(), other.svId()));
    }

    @Override
    public int hashCode() {
        String id = svId();
        return isLiveType() || id == null ? super.hashCode() : id.hashCode();
    }
}
