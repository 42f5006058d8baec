package com.zaltatro.android.netmusic.search.audio.entity;

/**
 * The items of an audio-book search result that open a page: an album and a category tag.
 */
public class SearchItems {

    /** An album hit: its id, name and the category tag it belongs to. */
    public static class SearchAlbumItem {
        private long albumId;
        private String albumName;
        private long tagId;

        public long getAlbumId() {
            return albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public long getTagId() {
            return tagId;
        }
    }

    /** A category hit: the tag's id and name. */
    public static class SearchCategoryItem {
        private long tagId;
        private String tagName;

        public long getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
