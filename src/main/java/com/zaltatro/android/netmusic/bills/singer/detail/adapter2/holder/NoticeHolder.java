package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.NoticeInfo;

/** The notice row of the singer detail list (row type {@link NoticeInfo#TYPE}). */
public class NoticeHolder extends SingerItemHolder<NoticeInfo> {

    public NoticeHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
