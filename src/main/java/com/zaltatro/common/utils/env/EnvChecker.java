package com.zaltatro.common.utils.env;

import com.zaltatro.common.app.KGCommonApplication;

/** Whether the app's environment is up: its application context is set. */
public class EnvChecker {

    public static boolean check() {
        return KGCommonApplication.getContext() != null;
    }
}
