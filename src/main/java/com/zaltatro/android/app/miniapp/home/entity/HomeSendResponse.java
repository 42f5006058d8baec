package com.zaltatro.android.app.miniapp.home.entity;

/** Whether the home page has a seed to show: status 1 and data.seed 1 say it has. */
public class HomeSendResponse {
    public int status;
    public int errcode;
    public Data data;

    public static class Data {
        public int seed;
    }
}
