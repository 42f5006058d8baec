package com.zaltatro.android.musiccircle.bean;

/** The users whose new dynamics the feed's header announces, each by their avatar. */
public class MainDynamicUpdateAvatarResult {

    public static class User {
        private long userid;
        private String userName;
        private String pic;

        public long getUserid() {
            return userid;
        }

        public String getUserName() {
            return userName;
        }

        public String getPic() {
            return pic;
        }
    }
}
