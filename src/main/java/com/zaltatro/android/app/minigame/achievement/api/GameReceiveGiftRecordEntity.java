package com.zaltatro.android.app.minigame.achievement.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.List;

/**
 * The server's answer for the gifts that a player received (read by Gson), a page at a time: an
 * error code, the number of pages, and each gift with who gave it, when (a time stamp in seconds,
 * as text), how many and what it earned, or the interaction that came with it.
 */
public class GameReceiveGiftRecordEntity implements INoProguard {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private int total_page;
        private List<RecordListBean> record_list;

        public int getTotal_page() {
            return total_page;
        }

        public List<RecordListBean> getRecord_list() {
            return record_list;
        }

        public static class RecordListBean implements INoProguard {
            private long kugouid;
            private String user_name;
            private String user_img;
            private int gift_id;
            private String gift_name;
            private String gift_icon_url;
            private int gift_amount;
            private int gift_beans;
            private String time;
            private int interactType;
            private String interactContent;

            public long getKugouid() {
                return kugouid;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_img() {
                return user_img;
            }

            public int getGift_id() {
                return gift_id;
            }

            public String getGift_name() {
                return gift_name;
            }

            public String getGift_icon_url() {
                return gift_icon_url;
            }

            public int getGift_amount() {
                return gift_amount;
            }

            public int getGift_beans() {
                return gift_beans;
            }

            public String getTime() {
                return time;
            }

            public int getInteractType() {
                return interactType;
            }

            public String getInteractContent() {
                return interactContent;
            }

            /** The setters fill a row built locally, for an interaction message kept on the phone. */
            public void setKugouid(long kugouid) {
                this.kugouid = kugouid;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setInteractType(int interactType) {
                this.interactType = interactType;
            }

            public void setInteractContent(String interactContent) {
                this.interactContent = interactContent;
            }
        }
    }
}
