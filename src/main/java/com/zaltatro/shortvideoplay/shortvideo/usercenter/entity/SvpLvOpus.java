package com.zaltatro.shortvideoplay.shortvideo.usercenter.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * One page of a user's lyric videos: the items, the user's total count and whether a next page follows.
 */
public class SvpLvOpus {
    public int count;
    public boolean hasNext;
    public List<SvpLvItem> list;

    /** One lyric video: its id, song, covers and author. type 1 is a video, 2 a single picture. */
    public static class SvpLvItem {
        public long lvid;
        public String lvidstr;
        public int type;
        public int lvItemType;
        public int mixLvType;
        public String songName;
        public String singer;
        public String hash;
        public long mixid;
        public String cover;
        public List<String> covers;
        public String nick_name;
        public long views;
        public boolean vertical;
        public boolean unDeletable;
        public String videoId;
        public int rewardStatus;

        /** The id as the server gave it in text, else the number. */
        public String getLvId() {
            return !TextUtils.isEmpty(lvidstr) ? lvidstr : String.valueOf(lvid);
        }
    }
}
