package com.zaltatro.api.env;

import android.app.Application;

/**
 * What the short-video plugin asks of the app that hosts it: the application, the signed-in user,
 * and whether the plugin loads its native libraries itself.
 */
public interface IBaseSvEnv {
    Application getContext();

    long getUserId();

    boolean isLogin();

    boolean needSystemLoadLib();
}
