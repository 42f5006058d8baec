package com.zaltatro.android.netmusic.discovery.flow.protocal;

import java.util.List;

/**
 * The answer of the audio radio banner request: its data holds the banners, each with its name,
 * image, the album it opens and, where set, the web page it opens instead.
 */
public class AudioRadioBannerEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<BannersBean> banners;

        public List<BannersBean> getBanners() {
            return banners;
        }

        public static class BannersBean {
            private String name;
            private String img;
            private String redirect_url;
            private int album_id;

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getRedirect_url() {
                return redirect_url;
            }

            public int getAlbum_id() {
                return album_id;
            }
        }
    }
}
