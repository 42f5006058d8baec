package com.zaltatro.android.vip;

import com.zaltatro.common.environment.CommonEnvManager;

/** The VIP tip's state as the user last saw it: whether the user was a VIP then, and when. */
public class VipTipState {

    public final boolean vip;
    public final long time;

    public VipTipState(boolean vip, long time) {
        this.vip = vip;
        this.time = time;
    }

    /** The state now. */
    public static VipTipState current() {
        return new VipTipState(CommonEnvManager.isVip(), System.currentTimeMillis());
    }
}
