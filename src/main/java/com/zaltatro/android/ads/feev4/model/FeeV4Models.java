package com.zaltatro.android.ads.feev4.model;

/** What the ad server hands out for a "watch a video for a reward" page. */
public class FeeV4Models {

    /** The answer to one request: in-house videos to play, or a network ad to show. */
    public static class AdResult {

        /** One in-house video of the list. */
        public static class VideoItem {
            private String title;
            private String videoUrl;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public void setVideoUrl(String videoUrl) {
                this.videoUrl = videoUrl;
            }
        }

        /** A network ad: its id and the addresses told of its shows and clicks. */
        public static class AdItem {
            private int adId;
            private String exposeUrl;
            private String clickUrl;

            public int getAdId() {
                return adId;
            }

            public void setAdId(int adId) {
                this.adId = adId;
            }

            public String getExposeUrl() {
                return exposeUrl;
            }

            public void setExposeUrl(String exposeUrl) {
                this.exposeUrl = exposeUrl;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public void setClickUrl(String clickUrl) {
                this.clickUrl = clickUrl;
            }
        }
    }
}
