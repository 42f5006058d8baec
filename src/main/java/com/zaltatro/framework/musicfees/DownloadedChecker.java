package com.zaltatro.framework.musicfees;

import rx.Observable;
import rx.Subscriber;

/**
 * Whether a song (by its hash) is downloaded: the local list holds it with its file still on the
 * device. The check reads the database, so it runs where the caller subscribes it (an io thread).
 */
public class DownloadedChecker {

    public Observable<Boolean> isDownloaded(final String hash) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(hash != null && hash.length() > 0
                            && LocalMusicChecker.existInLocal(-1, 0, hash, true, false));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
