package com.zaltatro.android.mymusic;

import com.zaltatro.android.userCenter.FollowedSingerResult;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Observable;

/**
 * Loads the singers a user follows, as the followed-singer table keeps them, into one page of
 * status 1 (an unreadable table gives an empty list).
 */
public class FollowedSingerLoader {

    public static Observable<FollowedSingerResult> loadFollowedSingers(final long userId) {
        return Observable.create(new rx.Observable.OnSubscribe<FollowedSingerResult>() {
            @Override
            public void call(Subscriber<? super FollowedSingerResult> subscriber) {
                FollowedSingerResult page = new FollowedSingerResult();
                ArrayList<FollowedSingerInfo> singers = FollowedSingerDb.loadFollowedSingers(userId);
                page.setSingers(singers);
                page.setStatus(1);
                subscriber.onNext(page);
                subscriber.onCompleted();
            }
        });
    }
}
