package com.zaltatro.android.netmusic.discovery.flow.zone.config;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

/** The size of the feed's video player: the screen's width, at 16:9. */
public class MomentsConfig {

    public static int getWidth() {
        return DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
    }

    public static int getHeight() {
        return getWidth() * 9 / 16;
    }
}
