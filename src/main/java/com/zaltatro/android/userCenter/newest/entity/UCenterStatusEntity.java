/*
 * A status entry that extends the music zone bean with display, media and counter fields, and can
 * turn itself into a playable song through toKGMusic.
 */
package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.DynamicMiniProTweet;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户动态实体
 */
public class UCenterStatusEntity extends MusicZoneBean {
    public int statusFlags;
    public int statusType;
    public String title;
    public String content;
    public int height;
    public String hash;
    public int width;
    public ArrayList<String> imageUrls;
    public String coverUrl;
    public String forwardUrl;
    public int shareCount;
    public int likeCount;
    public int commentCount;
    public boolean isLiked;
    public int playCount;
    public int customType;
    public String userName;
    public String iconUrl;
    public int statusTime;
    public JSONObject extraJson;
    public String songName;
    public DynamicMiniProTweet tweet;

    /**
     * Stores the given flags, then replaces the inherited song with a new KGMusic carrying this
     * entry's hash. Only statusType 2 also sets the song's display name from songName and sets
     * sourceType to 2, so every other type keeps whatever sourceType it already had.
     */
    public void toKGMusic(long socialFlags) {
        this.socialFlags = socialFlags;
        song = new KGMusic();
        song.setHash("" + hash);
        if (statusType == 2) {
            song.setDisplayName(songName);
            sourceType = 2;
        }
    }
}
