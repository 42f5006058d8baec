package com.zaltatro.android.useraccount;

import com.zaltatro.framework.musicfees.vip.VipStateEvent;

/** Answers a change of the user's VIP state: the account's VIP part is fetched again. */
public class VipEventHandler {

    public static void handle(VipStateEvent event) {
        AccountUtils.refreshUserInfo(false);
    }
}
