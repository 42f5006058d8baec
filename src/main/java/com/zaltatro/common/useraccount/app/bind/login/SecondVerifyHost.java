package com.zaltatro.common.useraccount.app.bind.login;

import android.app.Activity;

import com.zaltatro.common.base.AbsFrameworkFragment;

/** The page a partner sign-in runs from, and where it hears the sign-in's result. */
public interface SecondVerifyHost {

    Activity getActivity();

    AbsFrameworkFragment getFragment();

    void notifyLoginResult(int type, boolean result);
}
