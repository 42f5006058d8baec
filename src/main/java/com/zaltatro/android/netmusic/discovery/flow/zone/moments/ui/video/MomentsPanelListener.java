package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

/** What a page hears from the video panel laid over its list (see MomentsPanel). */
public interface MomentsPanelListener {

    interface Callback {
        /** The panel came into view over its row. */
        void onPanelShown();

        /** The panel went out of view (its row scrolled away); its video stays bound. */
        void onPanelHidden();

        /** The panel's video was stopped. */
        void onPanelClosed();

        /** The panel's row left the list, so the panel no longer follows it. */
        void onPanelDismissed();

        /** The list under the panel scrolled by dx, dy. */
        void onPanelScrolled(int dx, int dy);
    }
}
