package com.zaltatro.android.netmusic.bills.singer.main.rank;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** The singer's place on a rank (RankFetcher's request), fetched off the main thread. */
public class FansRankRequest {

    /**
     * Hands the singer's place on the rank (rankType, rankId; empty for the current one) to action
     * on the main thread; 0 when the rank answered no place or the request failed.
     */
    public static void loadRankNumber(final int rankType, final String rankId, final long singerId,
                                      final Action1<Integer> action) {
        rx.Observable.just(singerId).subscribeOn(Schedulers.io()).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long id) {
                RankFetcher.RankResponse response = RankFetcher.fetchRank(rankType, rankId, id);
                return response.status == 1 ? response.rank : 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                action.call(0);
            }
        });
    }
}
