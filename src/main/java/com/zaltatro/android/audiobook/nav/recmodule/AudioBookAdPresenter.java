/*
 * Requests a popup ad on an io thread and delivers it to the AdEntityCallback on the main thread,
 * tracking progress in a ProgramLoadState. The state becomes 1 when the request starts, 3 when the
 * result has status 1 and the callback is told, and 2 for a null result, any other status or an
 * error. The subscription is registered through addSubscription from BasePresenter.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.content.Context;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.nav.recmodule.callback.RecCallbacks.AdEntityCallback;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AudioBookAdPresenter extends BasePresenter {
    private ProgramLoadState loadState = new ProgramLoadState();
    private AdEntityCallback view;

    public AudioBookAdPresenter(AdEntityCallback view) {
        this.view = view;
    }

    public void loadAd(Context context) {
        loadState.setState(1);

        addSubscription(AudioBookApi.getPopupAd(context).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEntity((AudioBookAdEntity) o);
                    }

                    public void handleEntity(AudioBookAdEntity result) {
                        // The callback hears only of success; failures change the state and leave
                        // the view untouched, so callers read getLoadState to tell outcomes apart.
                        if (result != null && result.getStatus() == 1) {
                            loadState.setState(3);
                            view.onAdLoaded(result);
                        } else {
                            loadState.setState(2);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();

                        loadState.setState(2);
                    }
                }));
    }

    public ProgramLoadState getLoadState() {
        return loadState;
    }

    @Override
    public void release() {
        super.release();
    }
}
