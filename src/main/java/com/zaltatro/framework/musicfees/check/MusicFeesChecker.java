package com.zaltatro.framework.musicfees.check;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The fee rules of qualities and of the fee dialogs. The high qualities (highest and super) belong
 * to an active music VIP; the others are free. The fee modes pick which fee dialog a page shows:
 * they come from the app's config (mode 0, the plain buy dialog, when it names none). Nothing here
 * grants a right that the user does not hold.
 */
public class MusicFeesChecker {

    private static final ConfigKey FEE_MODE = new ConfigKey("musicfees.fee_mode");
    private static final ConfigKey HIGHEST_FEE_MODE = new ConfigKey("musicfees.highest_fee_mode");
    private static final ConfigKey OTHER_FEE_MODE = new ConfigKey("musicfees.other_fee_mode");
    private static final ConfigKey OTHER_HIGHEST_FEE_MODE = new ConfigKey("musicfees.other_highest_fee_mode");
    private static final ConfigKey PAY_MODE = new ConfigKey("musicfees.pay_mode");

    /** Buy types of the VIP dialog: 1 listen, 2 download. */
    private static final int TYPE_LISTEN = 1;
    private static final int TYPE_DOWNLOAD = 2;

    /** Whether the quality costs nothing: every quality below highest. */
    public static boolean isQualityFree(int quality) {
        return quality != QualityLevel.QUALITY_HIGHEST.getValue() && quality != QualityLevel.QUALITY_SUPER.getValue();
    }

    /** Whether the signed-in user may have the quality: a free one, or a high one with an active music VIP. */
    public static boolean isQualityOwned(int quality) {
        return isQualityFree(quality) || (UserPrefs.isLogin() && UserPrefs.isMusicVipActive());
    }

    /** The fee mode of a play click on a normal quality. */
    public static int getFeeMode() {
        return ConfigManager.getInstance().getInt(FEE_MODE, 0);
    }

    /** The fee mode of a play click on the highest quality. */
    public static int getHighestFeeMode() {
        return ConfigManager.getInstance().getInt(HIGHEST_FEE_MODE, 0);
    }

    /** The fee mode of any other click (download, share...) on a normal quality. */
    public static int getOtherFeeMode() {
        return ConfigManager.getInstance().getInt(OTHER_FEE_MODE, 0);
    }

    /** The fee mode of any other click on the highest quality. */
    public static int getOtherHighestFeeMode() {
        return ConfigManager.getInstance().getInt(OTHER_HIGHEST_FEE_MODE, 0);
    }

    /** How a batch that lacks both high qualities is charged: 0 by super first, 2 by highest first. */
    public static int getPayMode() {
        return ConfigManager.getInstance().getInt(PAY_MODE, 0);
    }

    /** Whether a VIP dialog of the type can be answered by buying for listening: a listen dialog. */
    public static boolean isListenBuyable(int type) {
        return type == TYPE_LISTEN;
    }

    /** Whether a VIP dialog of the type can be answered by buying for another use: a download dialog. */
    public static boolean isOtherBuyable(int type) {
        return type == TYPE_DOWNLOAD;
    }
}
