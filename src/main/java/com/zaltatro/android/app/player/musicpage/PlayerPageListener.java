package com.zaltatro.android.app.player.musicpage;

import android.view.View;

/** A page of the player's swipeable pager: the view it shows, and whether the user sees it now. */
public interface PlayerPageListener {
    View getView();

    void setUserVisibleHint(boolean visible);
}
