package com.zaltatro.android.userCenter;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

/** The user center's settings: the user grade page's address, under the config key that the grade request uses. */
class MvPreferences {
    static final String USER_GRADE_URL = ConfigManager.getInstance().getConfigUrl(ConfigKeys.USER_GRADE_URL);
}
