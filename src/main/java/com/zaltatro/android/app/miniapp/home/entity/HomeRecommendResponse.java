package com.zaltatro.android.app.miniapp.home.entity;

import java.util.ArrayList;

/** The recommended mini apps of the home page; status 0 is a failure. */
public class HomeRecommendResponse {
    public int status;
    public int errcode;
    public Data data;

    public static class Data {
        public ArrayList<SimpleItemEntity> lists;
    }

    @Override
    public String toString() {
        return "HomeRecommendResponse{status=" + status + ", errcode=" + errcode
                + ", lists=" + (data == null ? null : data.lists) + "}";
    }
}
