package com.zaltatro.android.netmusic.discovery.flow.zone.utils;

import com.zaltatro.android.remix.R;

/** The placeholder images of the flow zone's video frames. */
public class FlowZoneUtils {

    /** Shown in a frame before its video's cover. */
    public static int getDefaultIcon() {
        return R.drawable.default_mv_icon;
    }

    /** Shown in a frame whose video failed to play. */
    public static int getDefaultIcon2() {
        return R.drawable.fx_listen_short_video_default_img;
    }
}
