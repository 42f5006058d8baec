/*
 * Drives a navigation view from the program-follow database and the follow-sync manager. Each nav
 * callback except setNavVisible builds a one-shot RxJava chain that reads or writes the database
 * on the io scheduler, moves to the Android main thread, and passes the result to one NavView
 * method, with a fixed value on error. Every such chain is registered through addSubscription from
 * BasePresenter. setNavVisible instead starts or cancels a sync directly on the caller's thread.
 * The view given to the constructor is the only receiver of results.
 */
package com.zaltatro.android.audiobook.asset.main;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.NavigationContract;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.common.environment.UserPrefs;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssetStatePresenter extends BasePresenter implements NavigationContract.NavPresenter {
    private NavigationContract.NavView view;
    private boolean requested = false;

    public AssetStatePresenter(NavigationContract.NavView view) {
        this.view = view;
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onNavRefresh() {
        // A single null is emitted only to trigger the map on the io thread, where the mine-bar
        // tab click count for the current valid user id is read; the count then reaches
        // setNavIndex on the main thread.
        addSubscription(Observable.just((Object)null)
        .subscribeOn(Schedulers.io())
        .map(new Func1() {
            @Override
            public Object call(Object o) {
                return countTabClicks(o);
            }

            public Integer countTabClicks(Object o) {
                return ProgramFollowDb.countMineBarTabClicks(
                        UserPrefs.getValidUserId());
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onCount((Integer) o);
            }

            public void onCount(Integer count) {
                view.setNavIndex(count);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable e) {
                // If the count query throws, the index falls back to 0, so the view still receives
                // a value.
                view.setNavIndex(0);
            }
        }));
    }

    @Override
    public void onNavBack() {
        // Runs clearMineBarTabClicks on the io thread and emits true only when it returned a value
        // above zero, e.g. 3 gives true and 0 gives false; an exception thrown inside onSubscribe
        // reaches the error action, which passes false to hideNavTab.
        addSubscription(Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                onSubscribe((Subscriber) o);
            }

            public void onSubscribe(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(ProgramFollowDb.clearMineBarTabClicks() > 0);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((Boolean) o);
            }

            public void onResult(Boolean result) {
                view.hideNavTab(result);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable e) {
                view.hideNavTab(false);
            }
        }));
    }

    @Override
    public void onNavNext() {
        // Same shape as onNavRefresh, but reads the subscriber tab click count and hands it to
        // showNavTab, with 0 on error.
        addSubscription(Observable.just((Object)null)
        .subscribeOn(Schedulers.io())
        .map(new Func1() {
            @Override
            public Object call(Object o) {
                return countTabClicks(o);
            }

            public Integer countTabClicks(Object o) {
                return ProgramFollowDb.countMineSubscriberTabClicks(
                        UserPrefs.getValidUserId());
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onCount((Integer) o);
            }

            public void onCount(Integer count) {
                view.showNavTab(count);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable e) {
                view.showNavTab(0);
            }
        }));
    }

    @Override
    public void onNavSelect() {
        // Resets the tab click flags off the main thread; setNavLoading gets true only when the
        // reset returned a positive number, and false on zero or on error.
        addSubscription(Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                onSubscribe((Subscriber) o);
            }

            public void onSubscribe(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(ProgramFollowDb.resetTabClickFlags() > 0);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((Boolean) o);
            }

            public void onResult(Boolean result) {
                view.setNavLoading(result);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable e) {
                view.setNavLoading(false);
            }
        }));
    }

    @Override
    public void setNavVisible(boolean visible) {
        // Runs synchronously on the caller's thread: becoming visible asks the sync manager for an
        // update with false as its argument, becoming hidden calls cancelSync.
        if (visible) {
            ProgramFollowSyncMgr.getInstance().syncUpdate(false);
        } else {
            ProgramFollowSyncMgr.getInstance().cancelSync();
        }
    }

    @Override
    public void onNavReset() {
        // Updates new-chapter flags for the current valid user id on the io thread, then emits
        // true unconditionally, so setNavEnabled(true) follows whenever the update did not throw.
        addSubscription(Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                onSubscribe((Subscriber) o);
            }

            public void onSubscribe(Subscriber<? super Boolean> subscriber) {
                ProgramFollowDb.updateNewChapterFlags(UserPrefs.getValidUserId());
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onResult((Boolean) o);
                }

                public void onResult(Boolean result) {
                    view.setNavEnabled(result);
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onError((Throwable) o);
                }

                // Failures are swallowed here, so the view's enabled state is left as it was when
                // the flag update throws.
                public void onError(Throwable e) {
                }
            }));
    }
}
