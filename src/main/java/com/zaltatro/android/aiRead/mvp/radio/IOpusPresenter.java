package com.zaltatro.android.aiRead.mvp.radio;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.entity.AIUserData;

/** What a user's works and radios page asks of its presenter. */
public interface IOpusPresenter {
    boolean isPlaying();

    boolean hasPrev();

    boolean hasNext();

    /** The last load has ended, so the list may be loaded again. */
    boolean canReload();

    void reloadList(long programId);

    boolean canLoadPage(int needed, int cancel);

    boolean hasMorePages();

    boolean isDone();

    /** Deletes the radio. */
    void loadCommByRadio(AIUserData radio);

    /** Deletes the work. */
    void loadCommByOpus(KGAIOpusData opus);
}
