package com.zaltatro.android.share.countersign.helper;

import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The share code (countersign) of one song: asked for in the background when a share panel opens
 * (a song, from the share's start 5, as the other song shares ask), read once it came.
 */
public class CountersignHelper {

    private final ShareSong song;
    private volatile String countersign;

    public CountersignHelper(ShareSong song) {
        this.song = song;
    }

    /** Asks for the song's share code in the background; getCountersign gives it once it came. */
    public void requestCountersign() {
        if (song == null) {
            return;
        }
        Observable.just(song).subscribeOn(Schedulers.io())
                .map(new Func1<ShareSong, CountersignResult>() {
                    @Override
                    public CountersignResult call(ShareSong s) {
                        return CountersignManager.getInstance()
                                .request(new CountersignRequest(1, 5, s, CounterSignUtils.getSignKey()));
                    }
                })
                .subscribe(new Action1<CountersignResult>() {
                    @Override
                    public void call(CountersignResult result) {
                        if (result != null && result.isSuccess()) {
                            countersign = result.getSign();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /** The song's share code; null until it came (or when none could be had). */
    public String getCountersign() {
        return countersign;
    }
}
