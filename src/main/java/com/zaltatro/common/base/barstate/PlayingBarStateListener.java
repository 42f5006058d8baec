package com.zaltatro.common.base.barstate;

/**
 * Hears how the page in front wants the bars at the foot of the main screen.
 */
public interface PlayingBarStateListener {

    void onBarStateChanged(boolean visible, boolean isMiniDisplay, boolean isOnlyShowPlayerBar, boolean isForceShowPlayBar);
}
