/*
 * Coordinates two loads for a radio page: the RadioPageModel's own loading and a subscribed-radio
 * list fetched here. The view hears onReady only when both have finished. The presenter registers
 * itself as the model's PagingCallback. status tracks the local fetch with the state codes that
 * loadPage sets. notifyReady can be called after either load ends, and each call checks both
 * states.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.mvp.radio.IRadioPagePresenter;
import com.zaltatro.android.aiRead.mvp.radio.RadioPageView;
import com.zaltatro.android.aiRead.paging.PagingCallback;
import com.zaltatro.android.aiRead.paging.radio.RadioPageLoadListener;
import com.zaltatro.android.aiRead.paging.radio.RadioPageModel;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RadioPagePresenter extends BasePresenter implements IRadioPagePresenter, PagingCallback {
    private RadioPageLoadListener listener;
    private RadioPageModel model;
    /**
     * State of this presenter's own fetch. It is kept apart from the model's state, which
     * getModelState returns.
     */
    ProgramLoadState status = new ProgramLoadState();
    private RadioPageView view;

    public RadioPagePresenter(RadioPageView view, RadioPageModel model) {
        this.view = view;
        this.model = model;
        this.model.setCallback(this);
        this.listener = new RadioPageLoadListener(view);
        this.model.addListener(this.listener);
        this.model.setListener(this.listener);
    }

    @Override
    public boolean hasPlayable() {
        return this.model.hasPlayable();
    }

    @Override
    public boolean hasPrev() {
        return this.model.hasPrev();
    }

    @Override
    public boolean hasNext() {
        return this.model.hasNext();
    }

    @Override
    public boolean loadPage(long productId) {
        // Set to 1 before the request. The handlers below set 3 on success, and 2 on a null
        // response, an unsuccessful response or an error.
        this.status.setState(1);
        addSubscription(AiReadApi.getSubscribedRadioList(productId, 1, 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AIReadRadioUserListBean>() {
            @Override
            public void call(AIReadRadioUserListBean data) {
                // A response that arrives but reports isSuccess false is treated like an error:
                // state 2 and a null list for the view.
                if (data != null && data.isSuccess()) {
                    RadioPagePresenter.this.status.setState(3);
                    RadioPagePresenter.this.view.showList(data);
                } else {
                    RadioPagePresenter.this.status.setState(2);
                    RadioPagePresenter.this.view.showList(null);
                }
                // Called after status is updated so that isReady sees the final state. If the
                // model has not finished, nothing happens until notifyReady is called again.
                RadioPagePresenter.this.notifyReady();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                RadioPagePresenter.this.status.setState(2);
                RadioPagePresenter.this.view.showList(null);
                RadioPagePresenter.this.notifyReady();
            }
        }));
        // Always returns true. The real outcome reaches the view later through showList and
        // onReady.
        return true;
    }

    @Override
    public boolean isLoading() {
        return this.model.isLoading();
    }

    @Override
    public ProgramLoadState getModelState() {
        return this.model.getLoadState();
    }

    public ProgramLoadState getStatus() {
        return this.status;
    }

    @Override
    public boolean isReady() {
        // Both load states must be finished; one of them alone is not enough.
        return getModelState().isFinished() && getStatus().isFinished();
    }

    @Override
    public boolean canSwitch() {
        // Each of the two states must be failed or succeeded on its own before a switch is
        // allowed.
        return (getModelState().isFailed() || getModelState().isSucceeded()) && (getStatus().isFailed() || getStatus().isSucceeded());
    }

    @Override
    public void notifyReady() {
        // Nothing guards against repeats, so every call made after both loads finish fires onReady
        // again.
        if (isReady()) {
            this.view.onReady();
        }
    }

    @Override
    public void onDestroy() {
        this.model.removeListener(this.listener);
        super.onDestroy();
    }
}
