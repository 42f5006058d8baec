package com.zaltatro.android.audiobook.entity;

public class AudioBookYuekuRecommendEntity {
    public static class DataBean {
        public static class AlbumRecommendBean {
        }
    }
}
