package com.zaltatro.android.aiRead.mvp.radio;

import com.zaltatro.android.audiobook.entity.ProgramLoadState;

/** What a radio page asks of its presenter. */
public interface IRadioPagePresenter {
    boolean hasPlayable();

    boolean hasPrev();

    boolean hasNext();

    /** Loads the radios subscribed to by the user; always true, the outcome reaches the view. */
    boolean loadPage(long productId);

    boolean isLoading();

    ProgramLoadState getModelState();

    boolean isReady();

    /** No load is pending. */
    boolean canSwitch();
}
