package com.zaltatro.android.audiobook.entity;

public class AudioRecVipDataEntity {
    public static class DataBean {
        public static class FeatureBean {
        }
    }
}
