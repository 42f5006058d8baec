/*
 * Pairs a track presenter with a track view. The presenter hands out the current track's load
 * state and takes play, pause, stop and teardown calls. The view shows, hides, removes or lists an
 * AudioListenInfo and sets buffering and progress.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class AudioTrackContract {

    public interface TrackPresenter {
        ProgramLoadState getCurrentTrack();

        boolean isPlaying();

        void onDestroy();

        void onPause();

        void onPlay();

        void onStop();

        void release();
    }

    /**
     * Combines StatusCallback and LifecycleView, so implementers also need setStatusFlags,
     * showStatus, the load states and showEmptyState.
     */
    public interface TrackView extends ViewContract.StatusCallback, ViewContract.LifecycleView {
        /**
         * Takes any number of strings, including none.
         */
        void showEmptyState(String... contents);

        String getTrackTitle();

        void hideTrack();

        void removeTrack(AudioListenInfo audioListenInfo);

        void setBuffering(boolean z);

        void setProgress(int i);

        void showTrack(AudioListenInfo audioListenInfo);

        void showTrackList(AudioListenInfo audioListenInfo);
    }
}
