package com.zaltatro.android.aiRead.detailpage;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AiRadioCommModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Subscribes the user to an AI radio or ends the subscription, and tells the user how it went. */
public class PlayerStateCallback {

    private static final PlayerStateCallback INSTANCE = new PlayerStateCallback();

    public static PlayerStateCallback getInstance() {
        return INSTANCE;
    }

    public void subscribe(String radioId) {
        send(AiReadApi.subscribeRadio(radioId), "订阅成功", "订阅失败，请重试");
    }

    public void unsubscribe(String radioId) {
        send(AiReadApi.unsubscribeRadio(radioId), "已取消订阅", "取消订阅失败，请重试");
    }

    private void send(rx.Observable<AiRadioCommModel> request, final String done, final String failed) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AiRadioCommModel>() {
                    @Override
                    public void call(AiRadioCommModel model) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), model != null && model.isSuccess() ? done : failed);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), failed);
                    }
                });
    }
}
