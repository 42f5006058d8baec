package com.zaltatro.android.aiRead.mvp.radio;

import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;

/** A radio page: the radios subscribed to, the author's works, and when both have answered. */
public interface RadioPageView {
    /** The subscribed radios; null when they could not be loaded. */
    void showList(AIReadRadioUserListBean data);

    /** A page of the works (the first, or the next); null when it failed. */
    void showOpusPage(AIOpusCollectionModel works, boolean firstPage);

    /** Both loads have ended. */
    void onReady();
}
