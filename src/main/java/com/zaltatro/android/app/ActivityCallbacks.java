package com.zaltatro.android.app;

import com.zaltatro.android.common.widget.FragmentWidgets;

/**
 * The main screen as its pages reach it: the player's state, the home menu showing or going, and
 * the status widget (the edit bar) that pages put their buttons on. Screens that are not the main
 * screen do not implement it.
 */
public interface ActivityCallbacks {

    void onPlayerStateChanged(int status);

    void onPanelToggled(boolean show);

    FragmentWidgets getStatusWidget();
}
