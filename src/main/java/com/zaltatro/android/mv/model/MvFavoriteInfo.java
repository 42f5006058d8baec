package com.zaltatro.android.mv.model;

import java.util.List;

/** What the MV page counts and shows of an MV besides the video: its people, album and counts. */
public class MvFavoriteInfo {

    /** An MV's singers, its uploading user, its album and its favourite and download counts. */
    public static class Counter {
        public List<Singer> singers;
        /** Set when the MV comes from a user rather than from singers. */
        public boolean fromUser;
        /** Set when the MV comes from a user that is followed. */
        public boolean fromFollow;
        public long userId;
        public String album;
        public int favoriteCount;
        /** The downloads counted for the MV. */
        public int extraCount;
        /** The MV's tag, which a live-room entry from the page names after its source. */
        public String tag;
    }

    /** One singer of an MV. */
    public static class Singer {
        private final int id;
        private final String name;

        public Singer(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
