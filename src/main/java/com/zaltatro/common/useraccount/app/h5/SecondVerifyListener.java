package com.zaltatro.common.useraccount.app.h5;

/** Hears how the second verify of a sign-in ends. */
public interface SecondVerifyListener {

    void onVerifyResult(boolean result);

    void onVerifyCancel(boolean canReLogin);
}
