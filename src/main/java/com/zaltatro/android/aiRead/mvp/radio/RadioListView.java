package com.zaltatro.android.aiRead.mvp.radio;

import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;

/** A page with a user's radios and the works of one of them. */
public interface RadioListView {
    /** The user's radios; null when they could not be loaded. */
    void onListLoaded(AIReadRadioUserListBean data);

    /** A page of the radio's works (the first page, or the next); null when it could not be loaded. */
    void onOpusPageLoaded(AIOpusCollectionModel works, boolean firstPage);
}
