package com.zaltatro.android.userCenter.newest.task;

import com.zaltatro.android.userCenter.newest.entity.BackgroundListResult;
import com.zaltatro.android.userCenter.newest.event.BackgroundChangeEvent;
import com.zaltatro.android.userCenter.newest.request.PicListFetcher;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.common.prefs.PreferenceManager2;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the offered backgrounds ({@link PicListFetcher}) and sets the chosen one
 * ({@link BackgroundUploader}) off the main thread. A background set posts a
 * {@link BackgroundChangeEvent} and closes the page; a failure is shown and the page stays.
 */
public class BackgroundPresenterImpl implements BackgroundContract.BackgroundPresenter {

    private BackgroundContract.BackgroundView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void attachView(BackgroundContract.BackgroundView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadBackgrounds() {
        if (view != null) {
            view.showLoading();
        }
        Subscription subscription = rx.Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, BackgroundListResult>() {
                    @Override
                    public BackgroundListResult call(Integer ignored) {
                        BackgroundListResult result = PicListFetcher.fetchPicList();
                        return result != null ? result : new BackgroundListResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BackgroundListResult>() {
                    @Override
                    public void call(BackgroundListResult result) {
                        if (view != null) {
                            view.showBackgrounds(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.showBackgrounds(new BackgroundListResult());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void selectBackground(final String name, final String url) {
        Subscription subscription = rx.Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BackgroundUploader.UploadResult>() {
                    @Override
                    public BackgroundUploader.UploadResult call(String picUrl) {
                        return new BackgroundUploader().upload(picUrl);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BackgroundUploader.UploadResult>() {
                    @Override
                    public void call(BackgroundUploader.UploadResult result) {
                        if (result != null && result.isSuccess()) {
                            // The flag is set before the event so that receivers see it.
                            PreferenceManager2.getInstance().setBackgroundChanged(true);
                            EventBus.getDefault().post(new BackgroundChangeEvent(url));
                            if (view != null) {
                                view.exitPage();
                            }
                        } else if (view != null) {
                            view.showUploadResult(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.showUploadResult(null);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void release() {
        subscriptions.clear();
        view = null;
    }
}
