package com.zaltatro.android.musiccircle.bean;

/** The users whose new dynamics the feed's header announces, each by their avatar. */
public class MainDynamicUpdateAvatarResult {

    public static class User {
        public long userid;
        public String pic;
    }
}
