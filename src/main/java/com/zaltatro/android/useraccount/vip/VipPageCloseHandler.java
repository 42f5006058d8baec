package com.zaltatro.android.useraccount.vip;

import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;

/** When a VIP purchase page closed, the account's VIP part is fetched again, since a purchase may have changed it. */
public class VipPageCloseHandler {
    private static final VipPageCloseHandler INSTANCE = new VipPageCloseHandler();

    public static VipPageCloseHandler getInstance() {
        return INSTANCE;
    }

    public void onPageClose(VipPageCloseEvent event) {
        AccountUtils.refreshUserInfo(false);
    }
}
