package com.zaltatro.android.app.miniapp.engine.download;

/** The JS SDK answer: status 1 with where the current SDK package is and its hashes. */
public class JsSdkResultEntity {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            private String url;
            private String hash;
            private String encrypt_hash;

            public String getUrl() {
                return url;
            }

            public String getHash() {
                return hash;
            }

            public String getEncryptHash() {
                return encrypt_hash;
            }
        }
    }
}
