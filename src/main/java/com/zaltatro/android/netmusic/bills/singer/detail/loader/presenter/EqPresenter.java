package com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter;

/**
 * 歌手详情页-音效: the sound effects the page's user has shared. The app holds no request for this section's data, so a load leaves the section without rows
 * (hidden) and tells the page, which rebuilds its list without it.
 */
public class EqPresenter extends SingerBasePresenter {

    public EqPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(41);
    }

    public void loadEq() {
        clearItems();
        notifyListener();
    }
}
