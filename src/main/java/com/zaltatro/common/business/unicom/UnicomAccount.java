package com.zaltatro.common.business.unicom;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The account of the carrier plan on this phone: the token that the carrier's plan service issued
 * for the phone number. The service can't be reached from this build (see UnicomFlowHelper), so no
 * token is issued and the one kept stays empty.
 */
public class UnicomAccount {

    private static final UnicomAccount instance = new UnicomAccount();

    public static UnicomAccount getInstance() {
        return instance;
    }

    public String getMobileToken() {
        return PreferenceManager2.getInstance().getString("unicom_mobile_token", "");
    }
}
