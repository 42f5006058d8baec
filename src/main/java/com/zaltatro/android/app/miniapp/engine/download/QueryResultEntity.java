package com.zaltatro.android.app.miniapp.engine.download;

/**
 * The answer of a package query: status 1 with the app's current package, else an error code and
 * message. {@link com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils} turns it into a route.
 */
public class QueryResultEntity {

    private int status;
    private int errcode;
    private String error;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == 1 && data != null;
    }

    public static class DataBean {
        private String pid;
        private String name;
        private String icon;
        private String desc;
        private String company;
        private String version;
        private String sdkVersion;
        private String url;
        private String hash;
        private int game;

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }

        public String getCompany() {
            return company;
        }

        public String getVersion() {
            return version;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        /** Where the package is downloaded from. */
        public String getUrl() {
            return url;
        }

        public String getHash() {
            return hash;
        }

        public boolean isGame() {
            return game == 1;
        }

    }
}
