package com.zaltatro.android.app.eq.privilege;

import com.zaltatro.android.app.eq.util.EqHelper;
import com.zaltatro.common.environment.UserPrefs;

/**
 * Whether the player page tells the user that a member's sound effect is on without a music
 * membership. The tip is given once per checker (the page keeps one).
 */
public class EqPrivilegeChecker {

    private boolean tipsShown;

    public boolean shouldShowTips() {
        if (tipsShown || UserPrefs.isMusicVipActive()) {
            return false;
        }
        boolean memberEffectOn = EqHelper.isEqEnabled(EqHelper.TYPE_VIPER_EQ)
                || EqHelper.isEqEnabled(EqHelper.TYPE_CAR)
                || EqHelper.isEqEnabled(EqHelper.TYPE_AMBIENT);
        if (memberEffectOn) {
            tipsShown = true;
        }
        return memberEffectOn;
    }
}
