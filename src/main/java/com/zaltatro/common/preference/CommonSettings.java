package com.zaltatro.common.preference;

import com.zaltatro.android.vip.VipTipState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.BasePreference;

/** Settings the pages share: the VIP tip's last state, so a tip the user's VIP made moot stays hidden. */
public class CommonSettings extends BasePreference {

    private static final String KEY_VIP_TIP_VIP = "vip_tip_vip";
    private static final String KEY_VIP_TIP_TIME = "vip_tip_time";
    private static volatile CommonSettings sInstance;

    private CommonSettings(String name) {
        super(name);
    }

    public static CommonSettings getInstance() {
        if (sInstance == null) {
            synchronized (CommonSettings.class) {
                if (sInstance == null) {
                    sInstance = new CommonSettings(KGCommonApplication.getContext().getPackageName() + "_common_settings");
                }
            }
        }
        return sInstance;
    }

    public void saveVipTipState(VipTipState state) {
        if (state == null) {
            return;
        }
        writeBoolean(KEY_VIP_TIP_VIP, state.vip);
        writeLong(KEY_VIP_TIP_TIME, state.time);
    }

    /** The VIP tip's last saved state; null when none was saved. */
    public VipTipState getVipTipState() {
        long time = readLong(KEY_VIP_TIP_TIME, 0L);
        return time <= 0 ? null : new VipTipState(readBoolean(KEY_VIP_TIP_VIP, false), time);
    }
}
