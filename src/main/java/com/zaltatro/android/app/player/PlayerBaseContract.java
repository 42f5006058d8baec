package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.toppop.TopPopViewHolder;

/**
 * What every player page's presenter does, beneath the page's own PlayerContract: it follows the
 * page's lifecycle, names the source the playing song came from, and hands out the page's top
 * quality popup and bottom bar so that a guide can make room for itself.
 */
public interface PlayerBaseContract {
    void onStart();

    void onResume();

    void onPause();

    /** The page is gone: stop listening and let go of the views. */
    void release();

    /** Where the playing song was started from (the page path the play counts under). */
    String getSource();

    /** The quality popup at the top of the page. */
    TopPopViewHolder qualityView();

    /** The bar at the bottom of the page. */
    BottomBar getBottomBar();

    /** A guide has just shown over the page. */
    void notifyGuideShown();

    /** A bar that shows over the bottom of the player page. */
    interface BottomBar {
        boolean isShowing();

        void hide();
    }
}
