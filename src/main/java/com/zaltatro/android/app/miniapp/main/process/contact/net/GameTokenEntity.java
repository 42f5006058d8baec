package com.zaltatro.android.app.miniapp.main.process.contact.net;

/**
 * A game's token for the player (read by Gson), handed to the game with the player's account.
 */
public class GameTokenEntity {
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
        private String token;
        private long expire_time;

        public String getToken() {
            return token;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }
}
