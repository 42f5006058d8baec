package com.zaltatro.android.share.countersign.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Makes the picture of the share panel's "friends" item (type 8): the signed-in user's avatar,
 * fetched off the main thread. It emits nothing when no user is signed in or the avatar can't
 * be had.
 */
public class PicGenerator {
    /** The side of the picture, in pixels. */
    static final int SIZE = 120;

    public Observable<Bitmap> generate() {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                String url = UserPrefs.getUserAvatarUrl();
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Bitmap bitmap = Glide.with(KGCommonApplication.getContext()).load(url).asBitmap()
                                .into(SIZE, SIZE).get();
                        if (bitmap != null) {
                            subscriber.onNext(bitmap);
                        }
                    } catch (Exception e) {
                        // no avatar to show: the item keeps its own icon
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
