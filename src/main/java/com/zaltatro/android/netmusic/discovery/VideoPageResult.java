package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

import java.util.ArrayList;

/**
 * A page of a user's videos: status 1 for success, how many there are in all, this page's videos
 * and, when the answer gives them, the size and length of the videos' frame.
 */
public class VideoPageResult {
    public int status;
    public int errorCode;
    public int totalCount;
    public ArrayList<VideoBean> videos;
    public Dimensions dimensions;

    public boolean isSuccess() {
        return status == 1;
    }

    public static class Dimensions {
        public int width;
        public int height;
        public int duration;
    }
}
