package com.zaltatro.android.netmusic.discovery.advertise.dailybill.protocol;

import java.util.ArrayList;
import java.util.List;

/** The ads of the daily recommendation page's header, as the ad service answers them. */
public class DailyBillAdEntity {
    public int status;
    public DataBean data;

    public static class DataBean {
        public List<AdsBean> ads = new ArrayList<>();

        /** One ad: its image and where a tap leads. */
        public static class AdsBean {
            public int id;
            public String title;
            public String imgUrl;
            public String jumpUrl;
        }
    }
}
