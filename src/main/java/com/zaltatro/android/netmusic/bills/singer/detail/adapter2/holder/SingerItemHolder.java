package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.AbsIntroHolder;

/**
 * A row of the singer detail list (SingerDetailAdapter keeps it in the row view's tag): it holds the
 * item the row was last bound to. The row items carry no fields of their own, so the row shows no
 * content beyond its view.
 */
public abstract class SingerItemHolder<T extends SingerItem> extends AbsIntroHolder {

    private T item;

    public SingerItemHolder(DelegateFragment fragment) {
        super(fragment, new View(fragment.getActivity()));
    }

    public void bind(T item) {
        this.item = item;
    }

    /** The item the row was last bound to, or null before the first bind. */
    public T getItem() {
        return item;
    }
}
