package com.zaltatro.android.app.player.domain.ad.model;

import android.text.TextUtils;

import com.zaltatro.android.app.player.toppop.TopPopSongInfo;

/**
 * A live star promotion shown in the player page's top pop: its texts and picture, the room and
 * star that a tap enters, and the song it was queried for. title may hold "{?}", which is
 * replaced by replaceTag when it is shown.
 */
public class AdItem {
    public String title;
    public String subtitle;
    public String highlightText;
    public String replaceTag;
    public String imageUrl;
    public String picurl;
    public String roomId;
    public String starId;
    public String songName;
    public TopPopSongInfo songInfo;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getReplaceTag() {
        return replaceTag == null ? "" : replaceTag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPicurl() {
        return picurl;
    }

    /** An item can be shown once it has a title and a room or star to enter. */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(roomId) || !TextUtils.isEmpty(starId));
    }
}
