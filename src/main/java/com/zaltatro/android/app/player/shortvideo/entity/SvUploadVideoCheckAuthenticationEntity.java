package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * The short video service's answer on whether the user may upload videos: data's
 * authentication_status is the user's verification state (1 verified).
 */
public class SvUploadVideoCheckAuthenticationEntity {
    public int status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int authentication_status;
    }
}
