package com.zaltatro.android.app.eq.fragment.navi;

import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

import org.json.JSONObject;

/**
 * Opens the sound-effect settings from a link (an ad's or a banner's). The settings page lists
 * every effect on one page, so the jump type and the effect named pick no tab of their own.
 */
public final class EqNavigator {

    private EqNavigator() {
    }

    /** Opens the sound-effect settings; eqJumpType is the link's page kind. */
    public static void openEffectPage(AbsFrameworkFragment from, int eqJumpType) {
        if (from == null) {
            return;
        }
        from.startFragment(EQSettingFragment.class, null);
    }

    /** Opens the sound-effect settings at an effect that the link names ("effectId", "effectType"). */
    public static void openEffectDetail(AbsFrameworkFragment from, JSONObject effect) {
        openEffectPage(from, effect == null ? 0 : effect.optInt("effectType"));
    }
}
