package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.QuestionInfo;

/** The question row of the singer detail list (row type {@link QuestionInfo#TYPE}). */
public class QuestionHolder extends SingerItemHolder<QuestionInfo> {

    public QuestionHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
