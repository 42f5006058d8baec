package com.zaltatro.android.app.player;

/** What the player page does for its panels and menus: refreshing the panels, recolouring lyrics. */
public interface PlayerPageHost {
    /** Asks every panel of the page to refresh what it shows. */
    void requestPanelRefresh();

    /** Keeps and shows the lyric colour that the user picked. */
    void onLyricColorChanged(int color);
}
