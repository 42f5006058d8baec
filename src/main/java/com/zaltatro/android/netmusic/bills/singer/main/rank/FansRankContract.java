package com.zaltatro.android.netmusic.bills.singer.main.rank;

import com.zaltatro.android.netmusic.bills.singer.main.entity.SingerAvatarItem;

import java.util.List;

/** What a singer's fans rank tells the page that shows it. */
public interface FansRankContract {

    interface Callback {
        /** The rank's top fans, first place first; empty when there are none or the load failed. */
        void onRankLoaded(List<SingerAvatarItem> list);
    }
}
