/*
 * A progress presenter that takes seek start and end, ticks and resets, paired with a view that
 * takes an int max, position, secondary value, marker and range.
 */
package com.zaltatro.android.audiobook.contract;

public interface ProgressContract {

    public interface ProgressPresenter {
        void onSeekEnd();

        void onSeekStart();

        void onTick();

        void resetProgress();

        void setSeeking(boolean z);
    }

    public interface ProgressView extends ViewContract.RetryView {
        void setMarker(int i);

        void setMax(int i);

        void setPosition(int i);

        void setRange(int i, int i2);

        void setSecondary(int i);
    }
}
