package com.zaltatro.android.ksplugin;

import com.zaltatro.android.ksplugin.horn.AdItem;
import com.zaltatro.common.environment.UserPrefs;

/**
 * Whether an ad may be shown to the signed-in user: an ad sent with tosvip 0 is one that VIP users
 * are spared, so it shows only to users without a paying VIP; tosvip 1 shows to everyone.
 */
public class VipFreeChecker {

    public static boolean canShow(AdItem item) {
        if (item == null) {
            return false;
        }
        return item.getTosvip() == 1 || !UserPrefs.isVip();
    }
}
