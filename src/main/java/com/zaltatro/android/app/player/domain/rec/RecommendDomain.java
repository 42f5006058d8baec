package com.zaltatro.android.app.player.domain.rec;

/**
 * What the player's recommendations know of the playing song: the song's item, the album it is on
 * (or the radio album of a long audio), its artist, and an album as the radio cards show it.
 */
public class RecommendDomain {

    /** The playing song's own item in the recommendations. */
    public static class ItemInfo {
    }

    /**
     * The album of the playing song. With longAudio it is the radio album of a long audio
     * (program): its title and anchor (singerName) stand in for the song's.
     */
    public static class RecommendAlbumInfo {
        public int albumId;
        /** The album's name as the local album record has it. */
        public String albumName;
        /** The album's title as the card shows it. */
        public String title;
        public String singerName;
        public int singerId;
        public String publishTime;
        public String coverUrl;
        public boolean longAudio;
        /** The song's fee type (as PurchaseUtils gives it). */
        public int feeType;
    }

    /** The artist of the playing song. */
    public static class RecommendArtist {
    }

    /** An album as the radio cards open it: id, title, publish time and anchor. */
    public static class AlbumInfo {
        public int albumId;
        public String title;
        public String time;
        public String singer;
        public int singerId;
    }
}
