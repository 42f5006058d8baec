package com.zaltatro.android.netmusic.discovery.flow.zone.player;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

/** The size a list video frame is made at: the screen's width, and a 16:9 height for it. */
public final class ZoneVideoFactory {

    private ZoneVideoFactory() {
    }

    /** The frame's width: the screen's. */
    public static int createPlayer() {
        return DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
    }

    /** The frame's height: 16:9 of its width. */
    public static int createController() {
        return createPlayer() * 9 / 16;
    }
}
