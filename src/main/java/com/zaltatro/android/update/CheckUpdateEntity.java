package com.zaltatro.android.update;

/** The update server's answer to UpdateChecker: the status and the newest version's data. */
public class CheckUpdateEntity {

    private int status;
    private int errcode;
    private Data data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public Data getData() {
        return data;
    }

    /** The newest version: its code, title, release notes, apk download url and hash, and whether it is forced. */
    public static class Data {
        private int version;
        private String title;
        private String content;
        private String url;
        private String hash;
        private int isforce;

        public int getVersion() {
            return version;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getHash() {
            return hash;
        }

        public int getIsforce() {
            return isforce;
        }
    }
}
