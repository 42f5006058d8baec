package com.zaltatro.android.app.minigame.api;

import java.util.List;

/**
 * A game's rank list (read by Gson): the signed-in user's own place and one page of ranked
 * players.
 */
public class RankListEntity {
    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private CurUserInfoBean cur_user_info;
        private List<GameRankListBean> game_rank_list;

        public CurUserInfoBean getCur_user_info() {
            return cur_user_info;
        }

        public List<GameRankListBean> getGame_rank_list() {
            return game_rank_list;
        }

        /** The signed-in user's place: index 0 when not ranked, segment 0 when no level yet. */
        public static class CurUserInfoBean {
            private long kugouid;
            private String nickname;
            private String headimg;
            private int index;
            private int score;
            private int segment;

            public long getKugouid() {
                return kugouid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimg() {
                return headimg;
            }

            public int getIndex() {
                return index;
            }

            public int getScore() {
                return score;
            }

            public int getSegment() {
                return segment;
            }
        }

        /** One ranked player; is_follow 1 when the signed-in user follows them. */
        public static class GameRankListBean extends CurUserInfoBean {
            private int is_follow;
            private boolean gift_show;

            public int getIs_follow() {
                return is_follow;
            }

            public boolean isGiftShow() {
                return gift_show;
            }
        }
    }
}
