package com.zaltatro.android.app.miniapp.home.entity;

import java.util.ArrayList;

/** The mini apps that the user collected; status 0 is a failure. */
public class HomeCollectListResponse {
    public int status;
    public int errcode;
    public Data data;

    public static class Data {
        public ArrayList<CollectItemEntity> lists;
    }
}
