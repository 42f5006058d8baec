package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * A user's live achievements (medals) as the server answers them: the status and error, the raw
 * answer (kept to cache it), how many the user owns of how many in all, and each medal.
 */
public class AchievementList {
    public int status;
    public int errcode;
    public String error;
    public String rawJson;
    public int timestamp;
    public int own;
    public int total;
    public List<AchievementItem> items;

    /** One medal: its id and title, its lit and unlit images, and whether the user owns it. */
    public static class AchievementItem {
        public String id;
        public String title;
        public String activeImg;
        public String unactiveImg;
        public boolean hasOwned;
    }
}
