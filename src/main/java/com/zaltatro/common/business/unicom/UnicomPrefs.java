package com.zaltatro.common.business.unicom;

import com.zaltatro.common.prefs.PreferenceManager2;

/** The carrier plan pages' stored settings, and the plan account's token. */
public class UnicomPrefs {
    private static final UnicomPrefs INSTANCE = new UnicomPrefs();

    public static UnicomPrefs getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager2.getInstance().getBoolean("unicom_" + key, defValue);
    }

    /** The token the carrier's plan service issued for the phone ("" when none was). */
    public String getAccessToken() {
        return UnicomAccount.getInstance().getMobileToken();
    }
}
