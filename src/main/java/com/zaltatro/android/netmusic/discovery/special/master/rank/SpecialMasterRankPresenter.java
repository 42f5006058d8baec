/*
 * Loads the master rank list from SpecialMasterRankProtocol on the computation scheduler and
 * delivers it on the main thread. Only an entity with status 1 and non-empty data reaches the
 * view, and then the load listener. load and unsubscribe share one subscription field, so calling
 * load again cancels the earlier request first.
 */
package com.zaltatro.android.netmusic.discovery.special.master.rank;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.netmusic.discovery.special.master.protocol.SpecialMasterRankProtocol;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecialMasterRankPresenter implements SpecialMasterRankContract.Presenter {

    private SpecialMasterRankContract.View2 view;
    private SpecialMasterRankContract.LoadListener listener;
    private Subscription subscription;

    public SpecialMasterRankPresenter(SpecialMasterRankContract.View2 view, SpecialMasterRankContract.LoadListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void load() {
        // Cancels any running request before replacing the field, so only the newest load can
        // reach the view.
        RxUtils.unsubscribeAll(subscription);
        subscription = SpecialMasterRankProtocol.getSpecialMasterRank()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialMasterRankProtocol.SpecialMasterRankEntity>() {
                    @Override
                    public void call(SpecialMasterRankProtocol.SpecialMasterRankEntity entity) {
                        // A null entity, any status other than 1, or an empty list leaves the view
                        // untouched, and the listener is not called.
                        if (entity != null && entity.getStatus() == 1 && CollectionUtils.isNotEmpty(entity.getData())) {
                            // The view gets the list before the listener sets up its state view.
                            view.showRankList(entity.getData());
                            listener.initStateView();
                        }
                    }
                }, new Action1<Throwable>() {
                    // A failed request ends with no call to the view or the listener.
                    @Override
                    public void call(Throwable e) {

                    }
                });
    }

    @Override
    public void unsubscribe() {
        // Stops a pending request so its result is not delivered after this call.
        RxUtils.unsubscribeAll(subscription);
    }
}
