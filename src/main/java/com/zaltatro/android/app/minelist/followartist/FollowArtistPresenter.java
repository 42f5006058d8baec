package com.zaltatro.android.app.minelist.followartist;

import android.content.Context;

import com.zaltatro.android.app.minelist.FollowArtistContract;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.dialog.FxDialogHelper;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Loads the live rooms of the artists the user follows and hands them to the mine list. */
public class FollowArtistPresenter {

    private final FollowArtistContract.FollowArtistView view;
    private Subscription loading;

    /** The context is the page's; the rooms are fetched through the app's follow-list query. */
    public FollowArtistPresenter(Context context, FollowArtistContract.FollowArtistView view) {
        this.view = view;
    }

    /** Loads the rooms for a request type of FollowRequestParams; a running load is replaced. */
    public void a(final int requestType) {
        if (loading != null && !loading.isUnsubscribed()) {
            loading.unsubscribe();
        }
        if (UserPrefs.getValidUserId() <= 0) {
            view.f(true);
            return;
        }
        loading = Observable.fromCallable(new Callable<FollowLiveDataResult>() {
            @Override
            public FollowLiveDataResult call() {
                return FxDialogHelper.queryDialog(requestType, false);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowLiveDataResult>() {
                    @Override
                    public void call(FollowLiveDataResult result) {
                        if (result == null || !result.isValidCode()) {
                            view.f(false);
                        } else if (result.roomInfos == null || result.roomInfos.isEmpty()) {
                            view.f(true);
                        } else {
                            view.a(true, result.roomInfos);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.f(false);
                    }
                });
    }
}
