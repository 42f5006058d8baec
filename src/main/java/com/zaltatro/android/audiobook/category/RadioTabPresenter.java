/*
 * Loads the radio tab content and hands it to the view, taking a cached copy when the cache emits
 * one and the network otherwise. A successful fresh reply with data is stamped with the current
 * time in seconds and stored through BookRecCache; a reply from the cache is shown without being
 * stored again. On failure the tab is cleared, and network connectivity decides which view call
 * follows. loadState records the outcome, and isRadioSelected and getRadioEntity expose it.
 */
package com.zaltatro.android.audiobook.category;

import c.s;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.contract.RadioTabContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RadioTabPresenter extends BasePresenter implements RadioTabContract.RadioTabPresenter {
    private RadioTabContract.RadioTabView view;
    private ProgramLoadState loadState;

    public RadioTabPresenter(RadioTabContract.RadioTabView view) {
        loadState = new ProgramLoadState();
        this.view = view;
    }

    @Override
    public void onRadioRefresh() {
        view.showLoading();
        loadState.setState(1);
        // concat subscribes to the network source only after the cache source completes without an
        // item, and first() stops at the first item. If neither source emits, first() signals an
        // error, which lands in the error handler.
        addSubscription(rx.Observable.concat(AudioBookApi.getCachedRadioTab(), AudioBookApi.getRadioTab())
                .first()
                .map(new rx.functions.Func1() {
                    public RadioTabMainEntity extractRadioTab(s<RadioTabMainEntity> response) {
                        RadioTabMainEntity entity = response.d();
                        // When d() yields null, a new entity with status 0 stands in, so the
                        // subscriber still receives an item.
                        if (entity == null) {
                            entity = new RadioTabMainEntity();
                            entity.setStatus(0);
                        }
                        view.onRetry();
                        return entity;
                    }

                    @Override
                    public Object call(Object obj) {
                        return extractRadioTab((s) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new rx.functions.Action1() {

                    public void onRadioLoaded(RadioTabMainEntity entity) {
                        if (entity != null && entity.isSucceed()) {
                            // Only non-cache replies with items are saved, so a reply read from
                            // the cache is never written back. The stamp is in seconds: for
                            // example, 5,250 ms becomes 5.
                            if (CollectionUtils.hasItems(entity.getData()) && !entity.isCache()) {
                                entity.setCurrent_time(System.currentTimeMillis() / 1000L);
                                new BookRecCache().saveTopTabRec(entity);
                            }
                            loadState.setState(3);
                            view.showRadioTab(entity);
                            view.showContent();
                        } else {
                            loadState.setState(2);
                            view.updateRadioTab(null);
                            // When offline the view gets onResume2; when online it just shows
                            // content with the tab cleared.
                            if (!DisplayUtils.isNetworkConnected(KGApplication.getContext())) {
                                view.onResume2();
                            } else {
                                view.showContent();
                            }
                        }
                    }

                    @Override
                    public void call(Object obj) {
                        onRadioLoaded((RadioTabMainEntity) obj);
                    }
                }), new rx.functions.Action1() {

                    public void onRadioError(Throwable throwable) {
                        // Handles an error the same way as an unsuccessful reply.
                        loadState.setState(2);
                        view.updateRadioTab(null);
                        if (!DisplayUtils.isNetworkConnected(KGApplication.getContext()))
                            view.onResume2();
                        else
                            view.showContent();
                    }

                    @Override
                    public void call(Object obj) {
                        onRadioError((Throwable) obj);
                    }
                }));
    }

    @Override
    public boolean isRadioSelected() {
        // Returns loadState's isFailed(), so it reflects the outcome recorded by the last
        // onRadioRefresh.
        return loadState.isFailed();
    }

    @Override
    public ProgramLoadState getRadioEntity() {
        return loadState;
    }
}
