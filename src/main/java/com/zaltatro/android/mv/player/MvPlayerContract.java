package com.zaltatro.android.mv.player;

/** The MV player's side of the MV page. */
public interface MvPlayerContract {

    /** Hears the MV player's state: paused, stopped, moved on to the next MV, playing or not. */
    interface PlayerStateCallback {
        void onMvPaused();

        void onMvStop();

        void onMvPlayNext();

        void onPlayStateChanged(boolean playing);
    }
}
