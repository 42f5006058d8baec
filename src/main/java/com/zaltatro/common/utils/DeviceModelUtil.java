package com.zaltatro.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Facts about this build and device that decide what the start guide shows. */
public class DeviceModelUtil {

    /** 1: the guide shows its alternate pages with one dot; off by default. */
    private static final ConfigKey GUIDE_ALT_PAGES = new ConfigKey("guide.alt_pages");
    /** The device models (comma separated) whose guide offers skip instead of enter; none by default. */
    private static final ConfigKey GUIDE_MODEL_WHITELIST = new ConfigKey("guide.model_whitelist");

    /** The app version that a guide shown now is stamped with: the version code. */
    public static int getFixedVersion() {
        return DisplayUtils.getVersionCode();
    }

    /** The guide's own pages are off: it shows the alternate pages. */
    public static boolean isFeatureDisabled() {
        return ConfigManager.getInstance().getInt(GUIDE_ALT_PAGES, 0) == 1;
    }

    /** This device's model is on the guide's whitelist. */
    public static boolean isInModelWhitelist() {
        String list = ConfigManager.getInstance().getString(GUIDE_MODEL_WHITELIST, "");
        if (TextUtils.isEmpty(list) || Build.MODEL == null) {
            return false;
        }
        for (String model : list.split(",")) {
            if (Build.MODEL.equalsIgnoreCase(model.trim())) {
                return true;
            }
        }
        return false;
    }
}
