package com.zaltatro.android.app.config;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;

/**
 * The app's own keys of the config (switches of its pages and its play ids), beside the common
 * ones of {@link ConfigKeys}.
 */
public interface AppConfigKeys {
    ConfigKey APP_ID = ConfigKeys.APP_ID;
    ConfigKey APP_KEY = ConfigKeys.APP_KEY;
    ConfigKey PID_VERSION = new ConfigKey("pid_version");
    ConfigKey PID_VERSION_KEY = new ConfigKey("pid_version_key");
    ConfigKey SEARCH_WEB_URL_ENABLED = new ConfigKey("search_web_url_enabled");
    ConfigKey SEARCH_THIRD_PARTY_ENABLE = new ConfigKey("search_third_party_enable");
    ConfigKey MSG_RED_NUM_SHOW = new ConfigKey("msg_red_num_show");
    ConfigKey MINI_APP_SWITCH = new ConfigKey("mini_app_switch");
    ConfigKey DOG_GAME_SWITCH = new ConfigKey("dog_game_switch");
    ConfigKey AUDIO_IDENTIFY_ENABLED = new ConfigKey("audio_identify_enabled");
    ConfigKey AD_MSG_SWITCH = new ConfigKey("ad_msg_switch");
}
