package com.zaltatro.android.app.miniapp.main.page.game.api;

/** The key of one fight (read by Gson), which the score of the fight is sent with. */
public class FightKeyEntity {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String fight_key;

        public String getFight_key() {
            return fight_key;
        }
    }
}
