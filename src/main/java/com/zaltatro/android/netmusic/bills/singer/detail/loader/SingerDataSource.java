package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.banner.entity.AdResponse;
import com.zaltatro.android.app.player.domain.banner.protocol.AdResponseParser;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.api.ConcertInfoApi;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.PlayableInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.request.PromotionLoader;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * The parts of a singer page's bill view, each one blocking request run on io when subscribed:
 * the singer's promotion, concerts and live star promotion (through the ad service's banner request).
 */
public class SingerDataSource {

    /** The singer's live star promotion; none is emitted (the stream just ends) when it has none. */
    public static Observable<AdItem> loadAd(final long singerId, String fo) {
        return Observable.defer(new Func0<Observable<AdItem>>() {
            @Override
            public Observable<AdItem> call() {
                AdItem item = requestLiveRoom(singerId);
                return item == null ? Observable.<AdItem>empty() : Observable.just(item);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<PromotionLoader.PromotionInfo> loadPromotion(final long singerId) {
        return Observable.defer(new Func0<Observable<PromotionLoader.PromotionInfo>>() {
            @Override
            public Observable<PromotionLoader.PromotionInfo> call() {
                return Observable.just(PromotionLoader.requestPromotion(singerId));
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The concerts asked for by fo, the singer's name as SingerDetailLoader.loadConcertInfo asks. */
    public static Observable<ConcertInfoApi.ConcertInfo> loadConcert(final String fo) {
        return Observable.defer(new Func0<Observable<ConcertInfoApi.ConcertInfo>>() {
            @Override
            public Observable<ConcertInfoApi.ConcertInfo> call() {
                return Observable.just(new ConcertInfoApi().fetchConcertInfo(fo));
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The singer's live star promotion as the bill view's playable part; null in it when there is none. */
    public static Observable<PlayableInfo> loadPlayable(DelegateFragment fragment, final long singerId, String fo) {
        return Observable.defer(new Func0<Observable<PlayableInfo>>() {
            @Override
            public Observable<PlayableInfo> call() {
                return Observable.just(new PlayableInfo(requestLiveRoom(singerId)));
            }
        }).subscribeOn(Schedulers.io());
    }

    private static AdItem requestLiveRoom(long singerId) {
        AdResponse response = new AdResponseParser().parse(String.valueOf(singerId));
        ArrayList<AdItem> items = response == null ? null : response.getItems();
        return items == null || items.isEmpty() ? null : items.get(0);
    }
}
