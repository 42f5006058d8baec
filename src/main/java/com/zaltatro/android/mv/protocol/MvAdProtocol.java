package com.zaltatro.android.mv.protocol;

import android.content.Context;

import com.zaltatro.android.common.entity.MV;

/**
 * Stand-in for the MV patch-ad service (ad services are not rebuilt here): it asks for the ad that
 * plays before an MV and always answers that there is none (status 0, no ad MV), so the page plays
 * the MV itself.
 */
public class MvAdProtocol {

    /** The ad of an MV: its countdown, the ad MV, and the page the ad opens when tapped. */
    public static class AdCountdownInfo {
        /** 0 when there is no ad. */
        public int status;
        public int countdown;
        /** The ad's length in seconds. */
        public long duration;
        public MV mv;
        public String url;
        public String title;
        public AdData adData;
    }

    /** The ad's own data; its length in seconds. */
    public static class AdData {
        public long duration;
    }

    private final Context context;
    private final String source;

    public MvAdProtocol(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /** The ad of the MV with this name and genre: none from this stand-in. */
    public AdCountdownInfo request(String mvName, String genre) {
        AdCountdownInfo info = new AdCountdownInfo();
        info.status = 0;
        return info;
    }
}
