package com.zaltatro.android.audiobook.entity;

public class AudioBookVipAdData {
    public static class AudioAdData {
    }
}
