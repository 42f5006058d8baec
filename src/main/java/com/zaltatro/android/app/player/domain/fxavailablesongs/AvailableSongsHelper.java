package com.zaltatro.android.app.player.domain.fxavailablesongs;

import android.view.View;

import com.zaltatro.android.app.player.domain.fxavailablesongs.view.FxSingerLayout;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The player page's entry to the live rooms that can play the playing song: on each refresh it asks
 * for the list of those songs to be brought up to date and hides the entry while nothing plays.
 */
public class AvailableSongsHelper {
    private final FxSingerLayout layout;

    public AvailableSongsHelper(FxSingerLayout layout) {
        this.layout = layout;
    }

    public void refresh() {
        FxAvailableSongsManager.updateDatabase(false);
        if (layout != null && PlaybackServiceUtil.getQueueSize() == 0) {
            layout.setFxSingerLayoutVisibility(View.GONE);
        }
    }
}
