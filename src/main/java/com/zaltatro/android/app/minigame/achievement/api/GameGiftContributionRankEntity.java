package com.zaltatro.android.app.minigame.achievement.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.List;

/**
 * The server's answer for the ranking of who gave a player the most gifts (read by Gson): an error
 * code, how many gave (over how many pages), the givers by the value (coins) of their gifts, and the asking user's own place.
 */
public class GameGiftContributionRankEntity implements INoProguard {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private int total;
        private int total_page;
        private List<RankListBean> rank_list;
        private RankListBean cur_rank;

        /** How many users gave gifts. */
        public int getTotal() {
            return total;
        }

        public int getTotal_page() {
            return total_page;
        }

        public List<RankListBean> getRank_list() {
            return rank_list;
        }

        public RankListBean getCur_rank() {
            return cur_rank;
        }

        public static class RankListBean implements INoProguard {
            private long kugouid;
            private String user_name;
            private String user_img;
            private int gift_coins;
            private int rank;

            public long getKugouid() {
                return kugouid;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_img() {
                return user_img;
            }

            public int getGift_coins() {
                return gift_coins;
            }

            public int getRank() {
                return rank;
            }
        }
    }
}
