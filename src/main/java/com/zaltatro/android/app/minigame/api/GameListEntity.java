package com.zaltatro.android.app.minigame.api;

import java.util.List;

/**
 * The game list (read by Gson): every game of the mini-game centre, with the class it is listed
 * under (game_class_v2 1 hot, 2 new).
 */
public class GameListEntity {
    private int status;
    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One game: its id and type, the number of players and its heat (a number as text), where it
     * opens, its icon and banner, its name, description and maker, and the lowest system version.
     */
    public static class DataBean {
        private int game_id;
        private int game_type;
        private int game_class_v2;
        private String hot;
        private int players;
        private String game_url;
        private String icon_url;
        private String banner_url;
        private String game_name;
        private String detail;
        private String company;
        private int os_ver;

        public int getGame_id() {
            return game_id;
        }

        public int getGame_type() {
            return game_type;
        }

        public int getGame_class_v2() {
            return game_class_v2;
        }

        public String getHot() {
            return hot;
        }

        public int getPlayers() {
            return players;
        }

        public String getGame_url() {
            return game_url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getDetail() {
            return detail;
        }

        public String getCompany() {
            return company;
        }

        public int getOs_ver() {
            return os_ver;
        }
    }
}
