package com.zaltatro.android.app.player.toppop;

import com.zaltatro.android.app.player.PlayerContract;

/**
 * The player page's top pop, as the page drives it: refreshed when the page comes back, shown
 * again after a login (not for long audio) and hidden after a logout.
 */
public class TopPopManager {

    /** Gives the page's top pop panel; null until the page has its layout. */
    private final PlayerContract source;

    public TopPopManager(PlayerContract source) {
        this.source = source;
    }

    /** Works out again which bubbles the panel shows, without counting a song switch. */
    public void refresh() {
        TopPopPanelController panel = source.getTopPopPresenter();
        if (panel != null) {
            panel.refreshPanel(false);
        }
    }

    /** Long audio shows no top pop; other songs get it worked out again. */
    public void updateFloatWindow(boolean isLongAudio, boolean needReport) {
        TopPopPanelController panel = source.getTopPopPresenter();
        if (panel == null) {
            return;
        }
        if (isLongAudio) {
            panel.hideTopPop();
        } else {
            panel.refreshPanel(needReport);
        }
    }

    public void hideFloatWindow() {
        TopPopPanelController panel = source.getTopPopPresenter();
        if (panel != null) {
            panel.hideTopPop();
        }
    }
}
