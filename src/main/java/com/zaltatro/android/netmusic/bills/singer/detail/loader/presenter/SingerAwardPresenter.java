package com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter;

/**
 * 歌手详情页-获奖: the awards of the page's user. The app holds no request for this section's data, so a load leaves the section without rows
 * (hidden) and tells the page, which rebuilds its list without it.
 */
public class SingerAwardPresenter extends SingerBasePresenter {

    public SingerAwardPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(35);
    }

    public void loadAwards() {
        clearItems();
        notifyListener();
    }
}
