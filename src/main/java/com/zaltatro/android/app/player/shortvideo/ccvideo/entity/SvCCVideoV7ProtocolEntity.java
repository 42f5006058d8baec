package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import java.util.List;

/**
 * The CC video list reply: status 1, one row of segments a CC video, next_page 1 when another page follows.
 */
public class SvCCVideoV7ProtocolEntity {
    private int status;
    private int errcode;
    private int next_page;
    private List<List<SvCCSegmentVideoInfo>> data;
    /** The theme (topic) the list belongs to; 0 when the reply names none. */
    public int theme_id;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getNext_page() {
        return next_page;
    }

    public List<List<SvCCSegmentVideoInfo>> getData() {
        return data;
    }

    public void setData(List<List<SvCCSegmentVideoInfo>> data) {
        this.data = data;
    }

    public static class DataBean {
        /** The maker of a segment's video. */
        public static class DirectorBean implements java.io.Serializable {
            private String nickname;
            private String pic;

            public String getNickname() {
                return nickname;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
