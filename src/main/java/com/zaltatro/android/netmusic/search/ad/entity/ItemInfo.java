package com.zaltatro.android.netmusic.search.ad.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The failure facts an ad's APM report carries, taken from a request's ApmRecord: the error type
 * (te), where it happened (position) and the error code (fs).
 */
public class ItemInfo {
    public String te;
    public String position;
    public String fs;

    public static ItemInfo fromRecord(ApmRecord record) {
        ItemInfo info = new ItemInfo();
        info.te = record.getErrorType();
        info.position = record.getPosition();
        info.fs = record.getErrorCode();
        return info;
    }
}
