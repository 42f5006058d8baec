package com.zaltatro.android.audiobook.entity;

public class AudioVipTagsRecommendEntity {
    public static class DataBean {
    }
}
