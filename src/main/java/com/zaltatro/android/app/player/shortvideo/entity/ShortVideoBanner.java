package com.zaltatro.android.app.player.shortvideo.entity;

/** The short-video banner answer: its data, which holds the ads the banner shows. */
public class ShortVideoBanner {

    public static class DataBean {

        /** One ad of the banner. */
        public static class AdsBean {
        }
    }
}
