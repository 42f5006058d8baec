package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.List;

/** The live-show module's answer: the show videos it lists. */
public class FxResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public List<KanVideoEntity> list;

        /** 1 when another page follows this one. */
        public int hasNextPage;

        public List<KanVideoEntity> getList() {
            return list;
        }

        public boolean hasMore() {
            return hasNextPage == 1;
        }
    }
}
