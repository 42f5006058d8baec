package com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.data.Singer5singResult;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.RankInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailRequests;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 歌手详情页-排行: the singer's place on the hall of fame's weekly chart. The section shows only
 * while the singer holds a place.
 */
public class SingerRankingPresenter extends SingerBasePresenter {

    private final EqTitleItem titleItem;
    private final RankInfo rankItem;
    private int ranking;

    public SingerRankingPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(15);
        titleItem = new EqTitleItem();
        titleItem.setTitle("名人堂周榜");
        rankItem = new RankInfo();
    }

    /** The singer's place on the chart, 0 while the singer holds none. */
    public int getRanking() {
        return ranking;
    }

    public void refresh() {
        if (getSourceId() <= 0L) {
            return;
        }
        subscriptions.add(SingerDetailRequests.getHallOfFameRank(getSourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Singer5singResult>() {
                    @Override
                    public void call(Singer5singResult result) {
                        showRanking(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }));
    }

    private void showRanking(Singer5singResult result) {
        clearItems();
        ranking = result != null && result.getStatus() == 1 && result.getData() != null
                ? result.getData().getRanking() : 0;
        if (ranking > 0) {
            titleItem.setCount(ranking);
            addItem(titleItem);
            addItem(rankItem);
        }
        notifyListener();
    }
}
