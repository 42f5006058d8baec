package com.zaltatro.common.preferences;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Flags of the app's pages kept across starts, like CommonSettings' ones. */
public class CommonPreferences {
    private static final CommonPreferences INSTANCE = new CommonPreferences();

    public static CommonPreferences getInstance() {
        return INSTANCE;
    }

    /** Whether the search page's tip on its link-identify entry was seen (the entry was tapped once). */
    public boolean isLinkIdentifyTipShown() {
        return PreferenceManager2.getInstance().getBoolean("common_pref_link_identify_tip_shown", false);
    }

    public void setLinkIdentifyTipShown(boolean shown) {
        PreferenceManager2.getInstance().putBoolean("common_pref_link_identify_tip_shown", shown);
    }
}
