package com.zaltatro.android.common.entity;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

/**
 * The client fields most signed requests share, filled in when the object is made: the app id,
 * the version code, the time in seconds and the device id. Callers sign these values in their
 * own order, so the object carries no key of its own.
 */
public class CommonRequestEntity {
    public long appid;
    public int clientver;
    /** Seconds, not milliseconds: 1700000000123 ms becomes 1700000000. */
    public long clienttime;
    public String mid;

    public CommonRequestEntity() {
        appid = DisplayUtils.getAppId();
        clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        clienttime = System.currentTimeMillis() / 1000;
        mid = StringUtils.normalize(DisplayUtils.getMid(KGCommonApplication.getContext()));
    }
}
