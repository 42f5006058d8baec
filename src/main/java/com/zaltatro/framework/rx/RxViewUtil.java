package com.zaltatro.framework.rx;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Turns a view's clicks into an observable, so that callers can throttle repeated taps.
 */
public final class RxViewUtil {
    private RxViewUtil() {
    }

    /** Emits once per click of the view; unsubscribing takes the click listener off again. */
    public static Observable<Void> clicks(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                MainThreadSubscription.verifyMainThread();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }
}
