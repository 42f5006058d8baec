package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.List;

/** The live-show module's answer: the show videos it lists. */
public class FxResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public List<KanVideoEntity> list;

        public List<KanVideoEntity> getList() {
            return list;
        }
    }
}
