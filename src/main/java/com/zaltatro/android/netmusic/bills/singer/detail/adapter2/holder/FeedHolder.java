package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.FeedInfo;

/** The feed row of the singer detail list (row type {@link FeedInfo#TYPE}). */
public class FeedHolder extends SingerItemHolder<FeedInfo> {

    public FeedHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
