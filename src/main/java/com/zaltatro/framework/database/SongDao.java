package com.zaltatro.framework.database;

/**
 * The song banners of the search results.
 */
public class SongDao {

    /**
     * One song banner: its id, until when it shows (stopTime), whether it pops up each time
     * (alwaysPopup 1), whether it has audio (hasAudio 1), and the page it opens.
     */
    public static class SongRow {
        public String id;
        public String stopTime;
        public int alwaysPopup;
        public int hasAudio;
        public String url;
    }
}
