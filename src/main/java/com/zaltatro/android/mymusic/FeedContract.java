package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;

/**
 * The list of songs that a playing page shows: which song plays, where it was started from, and
 * what the user has picked. The playing adapters implement it; the bill presenters drive it.
 */
public interface FeedContract {
    void setPlaybackListener(AnimationCallback listener);

    int[] getSelectedIds();

    void setCurrentHashValue(String hash);

    void setPlayingId(long playingId);

    void notifyDataChanged();

    int getPlayingPosition();

    /** The number of songs in the list. */
    int getCount();

    /** The number of songs the list holds in all, those not shown yet included; a list that shows them all keeps this. */
    default int getTotalCount() {
        return getCount();
    }

    void setFxPlayingFrom(String playingFrom);

    void onRelease();

    /** The list was bound to the controller that drives it; a list that needs no set-up keeps this. */
    default void onBind() {
    }
}
