package com.zaltatro.android.app.miniapp.main.page.game.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The answer to sending a game chat message (read by Gson): errcode 0 on success, with the id the
 * server gave the message.
 */
public class GameMessageEntity implements INoProguard {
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

    public static class DataBean implements INoProguard {
        private String msgid;

        public String getMsgid() {
            return msgid;
        }
    }
}
