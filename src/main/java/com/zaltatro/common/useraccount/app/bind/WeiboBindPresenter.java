/*
 * Runs Weibo binding with partner id 3 in step with an activity's lifecycle. Resuming starts the
 * Weibo auth helper, a completed auth triggers the login request off the main thread, and the
 * resulting profile goes to AccountBindHelper.bindAccount. The resumed flag gates both steps, so
 * callbacks that arrive while paused only hide loading. Every pause queries Weibo's bind status,
 * and onDestroy releases the bind helper, cancels the login subscription and hides loading.
 */
package com.zaltatro.common.useraccount.app.bind;

import android.content.Intent;

import com.zaltatro.common.useraccount.app.auth.WeiboAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WeiboAuthListener;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeiboBindPresenter implements WeiboAuthListener {
    private ThirdPartyAuthCallback view;
    private WeiboAuthHelper thirdPartyLogin;
    private AccountBindHelper bindHelper;
    private WeiboUserInfo userInfo;
    private boolean resumed = false;
    private int bindType = 3;
    /**
     * Login request started from onWeiboAuthComplete; a newer auth cancels the pending one, and
     * onDestroy cancels it too.
     */
    Subscription subscription;

    public WeiboBindPresenter(ThirdPartyAuthCallback callback, BindView bindView) {
        this.view = callback;
        this.thirdPartyLogin = new WeiboAuthHelper(this, callback.getAttachActivity());
        bindHelper = new AccountBindHelper(bindView);
    }

    public void onResume() {
        resumed = true;
        thirdPartyLogin.start();
    }

    public void onPause() {
        resumed = false;
        bindHelper.bindWithType(bindType);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (bindHelper != null) {
            bindHelper.release();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.hideLoading();
    }

    @Override
    public void onWeiboAuthStart() {
        view.showLoading();
    }

    @Override
    public void onWeiboAuthError(WbConnectErrorMessage errorMessage) {
        view.hideLoading();
    }

    @Override
    public void onWeiboAuthCancel() {
        view.hideLoading();
    }

    @Override
    public void onWeiboAuthComplete(WeiboUserInfo info) {
        userInfo = info;
        if (resumed) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription =
                    Observable.just("").subscribeOn(Schedulers.io())
                            .map(new Func1<String, Boolean>() {
                                @Override
                                public Boolean call(String s) {
                                    thirdPartyLogin.requestLogin();
                                    return true;
                                }
                            }).subscribe();
        }
        view.hideLoading();
    }

    @Override
    public void onWeiboUserInfoComplete(WeiboUserInfo info) {
        if (resumed) {
            // Uses the profile from this callback directly, not the stored userInfo.
            bindHelper
                    .bindAccount(info.getOpenId(), String.valueOf(bindType), info.getAccessToken(),
                            info.getNickname(), false);
        }
        view.hideLoading();
    }
}
