package com.zaltatro.common.exceptionreport;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * Which exception codes have their follow-up actions switched on: the codes listed, separated by
 * commas, in the config value exception_switch_codes.
 */
public class ExceptionSwitch {
    static final ConfigKey CODES = new ConfigKey("exception_switch_codes");
    private static final ExceptionSwitch INSTANCE = new ExceptionSwitch();

    public static ExceptionSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String code) {
        String codes = ConfigManager.getInstance().getString(CODES, "");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(codes)) {
            return false;
        }
        for (String c : codes.split(",")) {
            if (code.equals(c.trim())) {
                return true;
            }
        }
        return false;
    }
}
