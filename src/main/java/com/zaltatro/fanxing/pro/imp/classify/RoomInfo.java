package com.zaltatro.fanxing.pro.imp.classify;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;

import java.util.List;

/**
 * One entry of the nearby / same-city lists: a live room (itemType 1) or a short video
 * (itemType 2). status is the live state the lists read (0 offline, 1 PC, 2 mobile); the loader
 * copies liveStatus into it. lastOnlineTime is in seconds, distance in km. Live rooms are the
 * same entry when their room ids match, videos when their ids match. Read with Gson, so the field
 * names are the JSON keys.
 */
public class RoomInfo extends BaseRoomItem {
    public int itemType;
    public String id;
    public long userId;
    public long kugouId;
    public String nickName;
    public String userLogo;
    public String imgPath;
    public String photoPath;
    public int status;
    public int liveStatus;
    public int isPk;
    public int isOfficialSinger;
    public SingerExtEntity singerExt;
    public String label;
    public List<FAMusicTagEntity> tags;
    public String activityPic;
    public int liveRecent;
    public long lastOnlineTime;
    public double distance;
    public String cityName;
    public String title;
    public String img;
    public String gif;
    public String gifUrl;
    public String listCover;
    public String link;
    public String bLink;
    public int likes;
    public int views;
    public long topicId;
    public String topicTitle;
    public String songCover;
    public String audioId;
    public String userAudioId;
    public String hash;
    public int starStatus;

    public int getStatus() {
        return status;
    }

    public boolean isLivingPc() {
        return status == 1;
    }

    public boolean isLivingMobile() {
        return status == 2;
    }

    public long getKugouId() {
        return kugouId;
    }

    /** A channel room: its live state is 3, as a room item's is. */
    public boolean isChannelRoom() {
        return liveStatus == 3;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getCityName() {
        return cityName;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public boolean canShowNewLabel() {
        return tags != null && !tags.isEmpty();
    }

    public boolean canShowNewLabelString() {
        return !TextUtils.isEmpty(label);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RoomInfo other = (RoomInfo) obj;
        if (itemType != other.itemType) {
            return false;
        }
        return itemType == 1 ? roomId == other.roomId : TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return itemType == 1 || id == null ? roomId : id.hashCode();
    }
}
