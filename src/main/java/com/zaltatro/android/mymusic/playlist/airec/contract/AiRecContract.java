package com.zaltatro.android.mymusic.playlist.airec.contract;

import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

import java.util.List;

/** The recommendations shown under the user's own lists: the screens that show them and what loads them. */
public interface AiRecContract {

    /** The playlist page's recommended playlists. */
    interface RecView {
        /** Whether the list is being edited (no recommendations are loaded then). */
        boolean J();

        /** Shows the recommended playlists; reason tells what asked for the load. */
        void a(List<DiscoveryRecRequest.RecPlaylistItem> datas, int reason);

        /** Removes the recommendations from the list. */
        void K();

        /** Reports the recommendations now on screen. */
        void N();
    }

    /** Loads the recommended playlists for a RecView. */
    interface RecPresenter {
        /** Loads the recommendations; force skips the wait between loads, reason names the caller. */
        void a(boolean force, int reason);

        /** The recommendations came on screen (the page reports their exposure once a visit). */
        void d();

        /** The recommendation with this valid id was shown to the user. */
        void a(String validId);
    }

    /** Loads the audiobook recommendations and the anchors of the radio tab. */
    interface AiRecListener {
        void loadYueku();

        void loadAnchor();

        void stop();

        ProgramLoadState getYuekuLoadState();

        ProgramLoadState getAnchorLoadState();

        void release();
    }

    /** Told, on the main thread, what an AiRecListener loaded (null when nothing came). */
    interface AiRecCallback {
        void onYuekuLoaded(AudioBookYuekuRecommendEntity entity);

        void onAnchorLoaded(ProgramAnchorEntity entity);
    }
}
