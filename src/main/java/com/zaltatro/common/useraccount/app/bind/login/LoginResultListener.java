package com.zaltatro.common.useraccount.app.bind.login;

import android.app.Activity;

import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;

/**
 * Hears how a partner bind or check that a page started ends. Each page hears only the steps it
 * takes part in, so every step has an empty default.
 */
public interface LoginResultListener {

    /** The host the partner sign-in opens from; null when the listener has none. */
    default Activity getHostActivity() {
        return null;
    }

    /** The partner verified the account: uiid the partner, uiidData its open id, bindData its token. */
    default void onVerifyResult(int uiid, String uiidData, String bindData) {
    }

    default void onAuthSuccess(QQUserInfo info) {
    }

    default void onAuthFailure(ThirdPartyUserInfo info) {
    }

    /** The check or bind ended, whatever its result. */
    default void onFinish() {
    }
}
