package com.zaltatro.fanxing.allinone.base.bi.params.provider;

import java.util.Map;

/** What the live module's statistics reporter asks of the app: its batching and the common params. */
public interface BiParamsProvider {
    /** How many records go up in one request. */
    int getBatchSize();

    /** The time between uploads, in milliseconds. */
    int getUploadInterval();

    boolean isDebug();

    /** How long an unsent record is kept, in milliseconds. */
    long getExpireTime();

    /** Adds the common params to a record's map and returns the map to send. */
    Map<String, String> fillParams(Map<String, String> map);

    void onPageChanged(String farPage, String page);
}
