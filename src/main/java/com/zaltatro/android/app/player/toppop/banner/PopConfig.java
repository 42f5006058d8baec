/*
 * Reads pop-up switch bits and the pop interval from ConfigManager, with defaults.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

public class PopConfig {
    // 按id末位取对应的开关位，id无效时取第10位
    public static boolean isPopEnabled(long id) {
        // The id's last decimal digit picks the bit, e.g. id 123 uses bit 3; default 0x7ff sets
        // bits 0 to 10, enabling all.
        if (id <= 0) {
            return (getFlags() & (1 << 10)) == (1 << 10);
        }
        int mod = (int) (id % 10);
        int mod2 = 1 << mod;
        return (getFlags() & mod2) == mod2;
    }

    private static int getFlags() {
        int result = ConfigManager.getInstance().getInt(AppConstants.POP_SWITCH_FLAGS, 0x7ff);
        return result;
    }

    public static long getPopInterval() {
        int result = ConfigManager.getInstance().getInt(AppConstants.POP_INTERVAL, 30000);
        return result;
    }
}
