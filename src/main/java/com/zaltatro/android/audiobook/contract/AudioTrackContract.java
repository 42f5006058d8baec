package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class AudioTrackContract {

    public interface TrackPresenter {
        ProgramLoadState getCurrentTrack();

        boolean isPlaying();

        void loadTrack();

        void onPause();

        void onPlay();

        void onStop();

        void release();
    }

    /**
     * Combines StatusCallback and HintView, so implementers also need setStatusFlags, showStatus,
     * showHints and the lifecycle hooks.
     */
    public interface TrackView extends ViewContract.StatusCallback, ViewContract.HintView {
        String getTrackTitle();

        void hideTrack();

        void removeTrack(AudioListenInfo audioListenInfo);

        void setBuffering(boolean z);

        /**
         * Progress is passed as a single int.
         */
        void setProgress(int i);

        void showTrack(AudioListenInfo audioListenInfo);

        void showTrackList(AudioListenInfo audioListenInfo);
    }
}
