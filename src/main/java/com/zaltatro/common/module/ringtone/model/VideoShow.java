package com.zaltatro.common.module.ringtone.model;

import java.util.List;

/** A video ringtone of the recommended video list, as the ringtone server sends it. */
public class VideoShow {
    public String video_id;
    public String cover_url;
    public String content;
    /** 1 when the user has liked the video. */
    public int collect_status;
    public int collect_cnt;

    /** A page of videos; next_page is the cursor of the page after it. */
    public static class VideoShowList {
        public List<VideoShow> video_list;
        public String next_page;
        public String resCode;

        /** The server answered the success code "000000". */
        public boolean isOK() {
            return "000000".equals(resCode);
        }
    }
}
