package com.zaltatro.android.userCenter.wallet;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;

/**
 * Stand-in for the income wallet's partner check ("my income"): the payment partner service is
 * not rebuilt, so it answers that the user has no partner account (partner id 0), with the
 * signed-in user's nickname, or none without a user.
 */
public class WalletDialog {

    /** Told the partner id of the user's income account (0: none) and the nickname it is under. */
    public interface ResultCallback {
        void onResult(int partnerid, String nickName);
    }

    private final Context context;
    private final ResultCallback callback;

    public WalletDialog(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Runs the check and answers the callback once. */
    public void start() {
        if (callback == null) {
            return;
        }
        String nickName = UserPrefs.hasValidUser() ? UserPrefs.getNickName() : null;
        callback.onResult(0, nickName);
    }
}
