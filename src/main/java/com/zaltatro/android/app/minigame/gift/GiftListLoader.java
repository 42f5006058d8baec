package com.zaltatro.android.app.minigame.gift;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.data.GiftListEntity;
import com.zaltatro.android.app.minigame.gift.presenter.GiftBasePresenter;
import com.zaltatro.common.utils.DebugLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Loads the gift list for the send panel and posts it to the handler: message 1 with the gifts on
 * success, message 4 with the error text when the request fails or the server answers an error.
 */
public class GiftListLoader extends GiftBasePresenter {

    public GiftListLoader(Handler handler, Context context) {
        super(handler, context);
    }

    public void loadGiftList() {
        GiftApi.getGiftList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logException("minigame_gift", e);
                        sendMessage(4, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        GiftListEntity result = (GiftListEntity) o;
                        if (result != null && result.getErrcode() == 0 && result.getData() != null) {
                            sendMessage(1, result.getData().getData());
                        } else {
                            sendMessage(4, result == null ? null : result.getErrmsg());
                        }
                    }
                });
    }
}
