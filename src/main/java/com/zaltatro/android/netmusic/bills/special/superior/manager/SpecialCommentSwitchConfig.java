/*
 * Turns a remote config string into three on/off switches, one per filter label, and keeps them in
 * a lazily created singleton. The string is parsed once, in the constructor, on the first
 * getInstance call. isEnabled maps a label to its switch and also requires a valid logged-in user.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;

public class SpecialCommentSwitchConfig {

    /**
     * Indices 0 to 2 belong to labelOne, labelTwo and labelThree; 1 means on and 0 means off, and
     * every switch defaults to on.
     */
    private int[] enabledFlags;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SpecialCommentSwitchConfig instance;

    private SpecialCommentSwitchConfig() {
        enabledFlags = new int[]{1, 1, 1};
        String switchConfig = ConfigManager.getInstance().getValueByKey(ConfigKeys.SPECIAL_COMMENT_SWITCH);
        if (switchConfig != null && !TextUtils.isEmpty(switchConfig.trim())) {
            // Only the first three characters are read, one per switch. For example, "10" gives
            // [1, 0, 1] and "01x" gives [0, 1, 1]: only the digit 0 turns a switch off, and a
            // non-digit throws NumberFormatException, which leaves that switch on.
            for (int i = 0; i < Math.min(3, switchConfig.length()); ++i) {
                boolean enabled = true;
                String numStr = switchConfig.substring(i, i + 1);
                try {
                    int number = Integer.valueOf(numStr);
                    if (number == 0) {
                        enabled = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    enabled = true;
                } finally {
                    // The flag is written whether or not parsing threw.
                    enabledFlags[i] = enabled ? 1 : 0;
                }
            }
        }
    }

    /**
     * The config is read only on the first call, so later changes to the key are not seen by this
     * instance.
     */
    public static SpecialCommentSwitchConfig getInstance() {
        if (instance == null) {
            synchronized (SpecialCommentSwitchConfig.class) {
                if (instance == null) {
                    instance = new SpecialCommentSwitchConfig();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(String s) {
        boolean enabled = true;
        // A string matching none of the three labels counts as enabled, but it still needs a valid
        // user to return true.
        if (TextUtils.equals(s, SpecialFilter.labelOne)) {
            enabled = enabledFlags[0] == 0 ? false : true;
        } else if (TextUtils.equals(s, SpecialFilter.labelTwo)) {
            enabled = enabledFlags[1] == 0 ? false : true;
        } else if (TextUtils.equals(s, SpecialFilter.labelThree)) {
            enabled = enabledFlags[2] == 0 ? false : true;
        }

        return enabled && UserPrefs.hasValidUser();
    }
}
