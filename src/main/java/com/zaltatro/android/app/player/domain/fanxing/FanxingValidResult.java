package com.zaltatro.android.app.player.domain.fanxing;

import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;

/**
 * One live room that the player page's live query found for the playing song: the room, its
 * anchor, what the room plays, and how the visit is reported. The platform fields (platform,
 * liveType, platformType, liveMode, clientType) hold 1 for a PC room, else a mobile one.
 */
public class FanxingValidResult {
    public String roomId;
    public long userId;
    public long kugouId;
    public long songId;
    public long audioId;
    public int type;
    public int sourceType;
    public int roomType;
    public int platform;
    public int liveType;
    public int platformType;
    public int liveMode;
    public int clientType;
    public int diversionType;
    public int reportType;
    public int reportFlag;
    public String nickName;
    public String songName;
    public String requestSongName;
    public String songInfo;
    public String playbackTag;
    public String extraInfo;
    public String remark;
    public String imageUrl;
    public String avatarUrl;
    public String userHeadPic;
    public String headUrl;
    public String coverUrl;
    /** The bubble's line about the room (e.g. what is being sung); null when the server sends none. */
    public String text;
    public AdItem adItem;
    /** Whether an official channel runs the room. */
    public boolean officialChannel;

    public boolean isOfficialChannel() {
        return officialChannel;
    }

    /** A room can be entered once it has a room id. */
    public boolean isValid() {
        return !TextUtils.isEmpty(roomId);
    }

    public String getRequestSongNameNotNull() {
        return requestSongName == null ? "" : requestSongName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FanxingValidResult && TextUtils.equals(roomId, ((FanxingValidResult) o).roomId)
                && kugouId == ((FanxingValidResult) o).kugouId;
    }

    @Override
    public int hashCode() {
        return (roomId == null ? 0 : roomId.hashCode()) * 31 + (int) (kugouId ^ (kugouId >>> 32));
    }
}
