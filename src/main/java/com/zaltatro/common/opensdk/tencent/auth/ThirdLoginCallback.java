package com.zaltatro.common.opensdk.tencent.auth;

import com.zaltatro.common.opensdk.tencent.AuthError;

/** Hears how a request to QQ Connect (see ThirdLoginSdk) ended. */
public interface ThirdLoginCallback {
    /** QQ answered: the answer's JSON object. */
    void onComplete(Object response);

    void onCancel();

    void onError(AuthError error);
}
