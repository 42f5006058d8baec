package com.zaltatro.common.useraccount.app.h5;

import android.app.Activity;

import com.zaltatro.common.useraccount.app.bind.login.LoginResultListener;
import com.zaltatro.common.web.WebViewBridge;

/**
 * Stands in for the partner sign-in service, which can't be had here: every way in is refused, so
 * no account is signed in, and a page that asked to close (isClose 1) is closed through the listener.
 */
public class ThirdLoginHelper extends LoginSessionHelper {
    private Activity activity;
    private WebViewBridge bridge;
    private LoginResultListener listener;
    private final int isClose;

    public ThirdLoginHelper(Activity activity, WebViewBridge bridge, LoginResultListener listener, int isClose) {
        this.activity = activity;
        this.bridge = bridge;
        this.listener = listener;
        this.isClose = isClose;
    }

    @Override
    public void showLoginOptions() {
        refuse();
    }

    @Override
    public void startOtherLogin() {
        refuse();
    }

    @Override
    public void startThirdPartyLogin() {
        refuse();
    }

    private void refuse() {
        if (listener != null && isClose == 1) {
            listener.onFinish();
        }
    }

    @Override
    public void release() {
        activity = null;
        bridge = null;
        listener = null;
    }
}
