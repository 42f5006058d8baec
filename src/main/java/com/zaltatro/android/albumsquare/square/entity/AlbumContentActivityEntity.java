package com.zaltatro.android.albumsquare.square.entity;

/**
 * The album square's current activity: a daily popup page and a pendant image with its jump url,
 * each shown when its show flag is 1.
 */
public class AlbumContentActivityEntity {
    public int status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PopBean pop;
        private PendantBean pendant;

        public PopBean getPop() {
            return pop;
        }

        public PendantBean getPendant() {
            return pendant;
        }
    }

    public static class PopBean {
        private int show;
        private String url;

        public int getShow() {
            return show;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class PendantBean {
        private int show;
        private String img;
        private String jump;

        public int getShow() {
            return show;
        }

        public String getImg() {
            return img;
        }

        public String getJump() {
            return jump;
        }
    }
}
