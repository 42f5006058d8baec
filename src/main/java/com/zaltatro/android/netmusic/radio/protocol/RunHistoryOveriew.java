package com.zaltatro.android.netmusic.radio.protocol;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/** The run log service's overview of the user's runs: status 1 with the totals in data. */
public class RunHistoryOveriew implements PtcBaseEntity {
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

    public static class Data implements PtcBaseEntity {
        /** The distance of all the user's runs, in metres. */
        private int all_distance;

        public int getAll_distance() {
            return all_distance;
        }
    }
}
