package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SongInfo;

/** The song row of the singer detail list (row type {@link SongInfo#TYPE}). */
public class SongHolder extends SingerItemHolder<SongInfo> {

    public SongHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
