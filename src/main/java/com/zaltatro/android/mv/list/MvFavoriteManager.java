package com.zaltatro.android.mv.list;

import android.app.Activity;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.player.manager.Initiator;

/**
 * The collect (favourite) actions on MVs: the page or list that shows them (MvView) and the
 * presenter that runs them (MvActionListener, see MvFavoritePresenter).
 */
public interface MvFavoriteManager {

    interface MvView {
        /** Shows the collect state of the MV: 1 collected, 0 not. */
        void onProgress(int state);

        /** An MV was added to the favourites: the result (1 when stored) and whether to show the guide. */
        void onAddFavorite(boolean showGuide, int result, MV mv);

        /** An MV that was collected was taken out of the favourites: the store's result (2 when taken out). */
        void onRemoveFavorite(int result, MV mv);

        Activity getHostActivity();

        /** The user leaves for the login or the VIP page (the MV page pauses). */
        void onComplete();

        /** Who started the action, for the reports. */
        Initiator getInitiator();
    }

    interface MvActionListener {
        /** Reads the collect state of the MV and shows it. */
        void collectMv(MV mv);

        /** Collects the MV, or takes it out of the favourites when it is collected already. */
        void playMv(MV mv, String source);

        void release();

        /** Shows the state of the MV, or goes on with the collect that waited for a login. */
        void onMvClick(MV mv, String source);
    }
}
