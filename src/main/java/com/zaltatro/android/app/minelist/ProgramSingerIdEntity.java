package com.zaltatro.android.app.minelist;

import java.util.Map;

/**
 * The user identity service's answer (see UserIdentityApi.fetchUserIdentity), as Gson reads it:
 * the status (1: success) and, under data.detail, one entry per identity keyed by its code ("64"
 * is the singer identity), with whether it is enabled and the singer id it stands for.
 */
public class ProgramSingerIdEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /** Whether the answer succeeded and holds the identities. */
    public boolean isValid() {
        return status == 1 && data != null && data.getDetail() != null;
    }

    public static class DataBean {
        private Map<String, DetailBean> detail;

        public Map<String, DetailBean> getDetail() {
            return detail;
        }

        /** One identity of the user: enabled (1) or not, and the singer id it stands for. */
        public static class DetailBean {
            private int enable;
            private int singerid;

            public int getEnable() {
                return enable;
            }

            public int getSingerid() {
                return singerid;
            }
        }
    }
}
