package com.zaltatro.android.musiccircle.bean;

import java.util.List;

/** The users who collected a music zone item (read from JSON), their count and whether the user did. */
public class MusicZoneDetailResult {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int count;
        private int is_collect;
        private List<MusicZoneUserBean> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getIs_collect() {
            return is_collect;
        }

        public List<MusicZoneUserBean> getList() {
            return list;
        }
    }
}
