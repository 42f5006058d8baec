package com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ShopInfo;

/** The shop row of the singer detail list (row type {@link ShopInfo#TYPE}). */
public class ShopHolder extends SingerItemHolder<ShopInfo> {

    public ShopHolder(DelegateFragment fragment) {
        super(fragment);
    }
}
