package com.zaltatro.common.msgcenter.entity;

/** The answer to a chat push (status 1: sent), with the stored message's tag, time and id. */
public class RemixMsgSendResEntity {
    private int status;
    private int errcode;
    private String error;
    private Data data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String tag;
        private long addtime;
        private String msgid;

        public String getTag() {
            return tag;
        }

        public long getAddtime() {
            return addtime;
        }

        public String getMsgid() {
            return msgid;
        }
    }
}
