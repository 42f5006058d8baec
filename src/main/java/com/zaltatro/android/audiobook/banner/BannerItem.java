package com.zaltatro.android.audiobook.banner;

public class BannerItem {
    public static class BannerBaseExtra {
    }
    public static class BannerJsonExtra {
    }
    public static class Extra {
    }
}
