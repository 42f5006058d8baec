package com.zaltatro.common.share.weibo;

import com.zaltatro.framework.share.common.ShareUtils;

/** What follows a share through the Weibo client. */
public class WeiboShareHelper {

    /** The share went out: it counts for the day's share mission. */
    public static void onShare() {
        ShareUtils.signShareMission();
    }
}
