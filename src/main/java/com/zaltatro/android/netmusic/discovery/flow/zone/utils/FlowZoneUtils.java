package com.zaltatro.android.netmusic.discovery.flow.zone.utils;

import com.zaltatro.android.remix.R;

/** The placeholder images of the flow zone's video frames. */
public class FlowZoneUtils {

    /** The margin of a video frame from each side of the screen, in px (15dp). */
    public static int sideMargin = Math.round(15 * android.content.res.Resources.getSystem().getDisplayMetrics().density);

    /** The width of a video frame that spans the screen between the side margins, in px. */
    public static int getItemWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels - 2 * sideMargin;
    }

    /** Shown in a frame before its video's cover. */
    public static int getDefaultIcon() {
        return R.drawable.default_mv_icon;
    }

    /** Shown in a frame whose video failed to play. */
    public static int getDefaultIcon2() {
        return R.drawable.fx_listen_short_video_default_img;
    }
}
