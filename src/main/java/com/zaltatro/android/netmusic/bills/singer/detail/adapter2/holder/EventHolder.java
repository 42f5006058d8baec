package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EventInfo;

/** The event row of the singer detail list (row type {@link EventInfo#TYPE}). */
public class EventHolder extends SingerItemHolder<EventInfo> {

    public EventHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
