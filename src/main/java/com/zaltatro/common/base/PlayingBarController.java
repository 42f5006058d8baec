package com.zaltatro.common.base;

/**
 * The playing bar at the foot of the main screen, as the frame shows and hides it for each page.
 */
public interface PlayingBarController {

    void updateVisibility(boolean visible);

    void setVisible(boolean visible);

    void setVisibleAnimated(boolean visible);

    boolean isShowing();

    /** A side menu covers the pages (and the bar). */
    void setMenuCovered(boolean covered);

    /** Whether the bar is shown now. */
    boolean isPlayingBarVisible();

    /** The bar's root view, for a page that lifts or places something against it. */
    android.view.View getPlayingBarView();

    /** The bar's play-mode button; null while the bar has none. */
    PlayModeView getPlayModeView();

    /** The view that holds the play-mode button. */
    android.view.View getPlayModeContainer();

    /** The playing song's fee state changed (its fee bar shows or hides); a bar that shows no fee state ignores it. */
    default void onMusicFeeEvent(com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent event) {
    }

    /** A button that shows one of the play modes. */
    interface PlayModeView {
        void setPlayMode(int mode);
    }
}
