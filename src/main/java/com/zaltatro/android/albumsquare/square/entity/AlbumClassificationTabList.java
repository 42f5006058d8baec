package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** The classification tabs of the album square's main page, each a tag with its id and name. */
public class AlbumClassificationTabList {
    private int status;
    private List<AlbumClassificationTab> data;

    public int getStatus() {
        return status;
    }

    public List<AlbumClassificationTab> getData() {
        return data;
    }

    public static class AlbumClassificationTab {
        private int tag_id;
        private String tag_name;

        public int getTagId() {
            return tag_id;
        }

        public String getTagName() {
            return tag_name;
        }
    }
}
