package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** The topics that the user follows. */
public class AlbumFollowConversationListEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<AlbumNewConversation> list;

        public int getTotal() {
            return total;
        }

        public List<AlbumNewConversation> getList() {
            return list;
        }
    }
}
