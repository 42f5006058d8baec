package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.RankInfo;

/** The rank row of the singer detail list (row type {@link RankInfo#TYPE}). */
public class RankHolder extends SingerItemHolder<RankInfo> {

    public RankHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
