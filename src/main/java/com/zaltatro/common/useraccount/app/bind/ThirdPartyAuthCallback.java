package com.zaltatro.common.useraccount.app.bind;

import android.app.Activity;

/**
 * The page that signs in with a third-party account (QQ, Weibo, WeChat) to bind it or to hand it to
 * a web page: it shows a loading state while the authorisation runs, and gives the activity the
 * third-party SDK starts from.
 */
public interface ThirdPartyAuthCallback {
    void showLoading();

    void hideLoading();

    /** The activity the authorisation is started from and answers to. */
    Activity getAttachActivity();
}
