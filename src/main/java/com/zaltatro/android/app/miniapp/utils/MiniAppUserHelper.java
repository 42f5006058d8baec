package com.zaltatro.android.app.miniapp.utils;

/**
 * What a mini app hears back when it asks to show a user's page: onSuccess once the page is
 * asked for, onFailure when the singer lookup behind it has answered.
 */
public class MiniAppUserHelper {

    public interface UserInfoCallback {
        void onSuccess();

        void onFailure();
    }
}
