package com.zaltatro.android.aiRead.mvp.radio;

import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;

/** A user's works and radios page. */
public interface OpusView {
    /** The user's radios; null when they could not be loaded. */
    void showList(AIReadRadioUserListBean data);

    /** A page of the user's works (the first, or the next); null when it failed. */
    void showOpusPage(AIOpusCollectionModel works, boolean firstPage);

    /** The answer to deleting the radio; null when the request failed. */
    void showCommByRadio(ModifyOpusCommModel result, AIUserData radio);

    /** The answer to deleting the work; null when the request failed. */
    void showCommByOpus(ModifyOpusCommModel result, KGAIOpusData opus);
}
