package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * What the listen tab's recommendation pages ask about how they were reached and set up.
 */
public final class DiscoveryTagHelper {

    /** The live tab was entered from a recommendation; the live tab reports it once and clears it. */
    public static boolean fromRecommend;

    private DiscoveryTagHelper() {
    }

    /** A request to open the new-song tab is pending, so opening that tab consumes it. */
    public static boolean shouldClearNewSongTabFlag() {
        return PreferenceStore.isNeedSelectNewSongTab();
    }

    /** The personal recommendation switch is on. */
    public static boolean isRecommendEnabled() {
        return AudioEffectPreferences.getInstance().isPersonFmEnabled();
    }
}
