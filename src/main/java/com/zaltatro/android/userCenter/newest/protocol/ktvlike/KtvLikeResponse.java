package com.zaltatro.android.userCenter.newest.protocol.ktvlike;

import com.zaltatro.dto.sing.scommon.PlayerBase;

import java.util.List;

/**
 * Body of the praise list of one opus: a status (1 on success) and the page of praises, each the
 * praising player and the time of the praise in epoch milliseconds.
 */
public class KtvLikeResponse {

    private int status;
    private int errorCode;
    private DataBean data;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "KtvLikeResponse{status=" + status + ", errorCode=" + errorCode + ", data=" + data + '}';
    }

    public static class DataBean {
        private List<PraiseInfoBean> praiseInfo;

        public List<PraiseInfoBean> getPraiseInfo() {
            return praiseInfo;
        }

        @Override
        public String toString() {
            return "DataBean{praiseInfo=" + (praiseInfo == null ? 0 : praiseInfo.size()) + '}';
        }

        public static class PraiseInfoBean {
            private PlayerBase playerBase;
            private long praiseTime;

            public PlayerBase getPlayerBase() {
                return playerBase;
            }

            public long getPraiseTime() {
                return praiseTime;
            }
        }
    }
}
