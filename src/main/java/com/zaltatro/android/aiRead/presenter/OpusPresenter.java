/*
 * Presents a paged list of a user's radios and opus items. Most state questions go straight to an
 * OpusPageModel. The presenter itself fetches a user radio list and sends delete requests for a
 * radio or an opus through AiReadApi. Each network call runs on the IO scheduler and reports to
 * OpusView on the main thread, with null standing for failure. One OpusPageLoadListener is given
 * to the model by both addListener and setListener and is removed in onDestroy. isDone needs both
 * the model's loaded flag and this presenter's own loaded flag.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.mvp.radio.IOpusPresenter;
import com.zaltatro.android.aiRead.mvp.radio.OpusView;
import com.zaltatro.android.aiRead.paging.opus.OpusPageLoadListener;
import com.zaltatro.android.aiRead.paging.opus.OpusPageModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.common.environment.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OpusPresenter extends BasePresenter implements IOpusPresenter {
    private OpusPageLoadListener listener;
    private OpusPageModel model;
    /**
     * Sent as the third argument of getUserRadioList. reloadList resets it to 1, and each
     * successful response advances it by one.
     */
    private int page = 1;
    /**
     * Passed as the first argument of getUserRadioList. No method in this class assigns it.
     */
    private int pageIndex = 1;
    /**
     * Set when reloadList gets any response, success or failure, so it means "a response arrived"
     * rather than "loading succeeded".
     */
    private boolean loaded = false;
    private OpusView view;

    public OpusPresenter(OpusView view, OpusPageModel model) {
        this.view = view;
        this.model = model;
        this.listener = new OpusPageLoadListener(view);
        this.model.addListener(this.listener);
        this.model.setListener(this.listener);
    }

    @Override
    public boolean isPlaying() {
        return this.model.isPlaying();
    }

    @Override
    public boolean hasPrev() {
        return this.model.hasPrev();
    }

    @Override
    public boolean canReload() {
        return this.model.getLoadState().isFinished();
    }

    @Override
    public boolean hasNext() {
        return this.model.hasNext();
    }

    @Override
    public void reloadList(long programId) {
        // Because of this reset every reload asks for page 1. A success then moves page from 1 to
        // 2, and the next reload goes back to 1.
        this.page = 1;
        addSubscription(AiReadApi.getUserRadioList(this.pageIndex, programId, this.page, 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AIReadRadioUserListBean>() {
            @Override
            public void call(AIReadRadioUserListBean resultBean) {
                OpusPresenter.this.loaded = true;
                OpusPresenter.this.page = OpusPresenter.this.page + 1;
                OpusPresenter.this.view.showList(resultBean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                OpusPresenter.this.loaded = true;
                // A null list tells the view that the request failed.
                OpusPresenter.this.view.showList(null);
            }
        }));
    }

    @Override
    public boolean canLoadPage(int needed, int cancel) {
        // The model decides, using needed and the fixed value 20. The cancel argument does not
        // take part.
        return this.model.canLoad(needed, 20);
    }

    @Override
    public void loadCommByRadio(final AIUserData resultBean) {
        // When the item is null or UserPrefs reports no valid user, nothing is sent and the view
        // gets no callback at all.
        if (resultBean != null && UserPrefs.hasValidUser()) {
            addSubscription(AiReadApi.deleteRadio(resultBean.getRadio_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ModifyOpusCommModel>() {
                @Override
                public void call(ModifyOpusCommModel bean) {
                    // The item is handed back with the response in both outcomes, with null as the
                    // response on failure.
                    OpusPresenter.this.view.showCommByRadio(bean, resultBean);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    OpusPresenter.this.view.showCommByRadio(null, resultBean);
                }
            }));
        }
    }

    @Override
    public boolean hasMorePages() {
        return this.model.hasMorePages();
    }

    @Override
    public boolean isDone() {
        // True only after the model has loaded and reloadList has received some response.
        return this.model.isLoaded() && this.loaded;
    }

    @Override
    public void loadCommByOpus(final KGAIOpusData resultBean) {
        if (resultBean != null && UserPrefs.hasValidUser()) {
            // Same pattern as the radio case: the item is skipped if it is null or there is no
            // valid user, and the item is returned with the response or with null.
            addSubscription(AiReadApi.deleteOpus(resultBean.getProduction_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ModifyOpusCommModel>() {
                @Override
                public void call(ModifyOpusCommModel bean) {
                    OpusPresenter.this.view.showCommByOpus(bean, resultBean);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    OpusPresenter.this.view.showCommByOpus(null, resultBean);
                    throwable.printStackTrace();
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in the constructor so the model stops calling into a view
        // that is being destroyed.
        this.model.removeListener(this.listener);
        super.onDestroy();
    }
}
