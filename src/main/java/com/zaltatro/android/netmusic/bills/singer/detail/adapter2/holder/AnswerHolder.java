package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.AnswerInfo;

/** The answer row of the singer detail list (row type {@link AnswerInfo#TYPE}). */
public class AnswerHolder extends SingerItemHolder<AnswerInfo> {

    public AnswerHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
