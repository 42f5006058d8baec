package com.zaltatro.framework.service.ipc.access.user;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;

/** Tells the other processes of the app that the user has logged in. */
public class UserIpc {

    public static final String ACTION_LOGIN = "com.zaltatro.android.action.ipc_user_login";

    public static void notifyLogin() {
        if (KGCommonApplication.getContext() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(KGCommonApplication.getContext().getPackageName());
        KGCommonApplication.getContext().sendBroadcast(intent);
    }
}
