package com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter;

import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter2;

/**
 * The index page's closing module after the listen-rank, ranking, singles and collect sections: the
 * page lists it only while one of them shows. It loads nothing and has no rows of its own.
 */
public class SingerHeaderPresenter extends SingerBasePresenter2 {

    public SingerHeaderPresenter() {
        setPageType(20);
    }
}
