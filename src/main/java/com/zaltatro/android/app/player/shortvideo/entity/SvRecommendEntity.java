package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * A partner's recommendation shown over its short videos: status 1 with data is a good answer;
 * parter_id says whose it is. The entry has a title, an icon and a link (type 1 opens it in a web
 * activity, type 2 in a web page of the app).
 */
public class SvRecommendEntity {
    public int status;
    private int parter_id;
    private DataBean data;

    public int getParter_id() {
        return parter_id;
    }

    public void setParter_id(int parter_id) {
        this.parter_id = parter_id;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SvRecommendEntity{parter_id=" + parter_id + ", data=" + data + "}";
    }

    public static class DataBean {
        private String title;
        private String icon;
        private String url;
        private int type;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "DataBean{title=" + title + ", icon=" + icon + ", url=" + url + ", type=" + type + "}";
        }
    }
}
