/*
 * Reads comment-feature settings from the shared ConfigManager, and each getter applies its own
 * default when the key is unset. Flags are integers compared against a fixed value, counts and
 * limits are raw integers, and address getters fall back to built-in addresses when the setting is
 * empty.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

public class CommentConfig {
    /**
     * Config keys read by the getters below; only these five are declared here, and the rest come
     * from AppConstants.
     */
    private static final com.zaltatro.common.config.ConfigKey TAB_URL = new com.zaltatro.common.config.ConfigKey("comment_tab_url");
    private static final com.zaltatro.common.config.ConfigKey DEFAULT_TAB_INDEX = new com.zaltatro.common.config.ConfigKey("comment_default_tab_index");

    private static final com.zaltatro.common.config.ConfigKey DIVERSION_ENABLED = new com.zaltatro.common.config.ConfigKey("comment_diversion_enabled");
    private static final com.zaltatro.common.config.ConfigKey PANEL_REPLY_ENABLED = new com.zaltatro.common.config.ConfigKey("comment_panel_reply_enabled");
    private static final com.zaltatro.common.config.ConfigKey REPLY_ENTRY_ENABLED = new com.zaltatro.common.config.ConfigKey("comment_reply_entry_enabled");

    /** Whether a song's comment list may take the diversion entry among its comments. */
    public static boolean isDiversionEnabled() {
        // The default of 1 means on while the key is unset; any other stored value, such as 2,
        // means off.
        return 1 == ConfigManager.getInstance().getIntValue(DIVERSION_ENABLED, 1);
    }

    /** Whether a reply opens in the panel over the list rather than on a detail page. */
    public static boolean isPanelReplyEnabled() {
        return 1 == ConfigManager.getInstance().getIntValue(PANEL_REPLY_ENABLED, 1);
    }

    /** Whether a comment's detail shows the entry for replying to it. */
    public static boolean isReplyEntryEnabled() {
        return 1 == ConfigManager.getInstance().getIntValue(REPLY_ENTRY_ENABLED, 1);
    }

    /** The address the hot and newest tabs of a comment page load from; empty when those tabs are off. */
    public static String getTabUrl() {
        String stringValue = ConfigManager.getInstance().getStringValue(TAB_URL);
        // A null config value becomes "", so callers can test for emptiness without a null check.
        return stringValue == null ? "" : stringValue;
    }

    /** The tab a comment page opens on when tabs are on: 0 all, 1 hot, 2 newest. */
    public static int getDefaultTabIndex() {
        // There is no range check, so a stored value outside 0 to 2 is returned as is.
        return ConfigManager.getInstance().getIntValue(DEFAULT_TAB_INDEX, 0);
    }

    public static boolean canDisplayButton() {
        // False when no copy config is stored; otherwise only the value 1 enables the button.
        return CommentConfigPrefs.getInstance().getCopyConfig() != null && CommentConfigPrefs.getInstance().getCopyConfig().getCanDisplayButton() == 1;
    }
    public static boolean isOjEnabled() {
        // Unlike most flags here, OJ_ENABLED defaults to 0, so it stays off until it is set to 1.
        return 1 == ConfigManager.getInstance().getIntValue(AppConstants.OJ_ENABLED, 0);
    }
    /**
     * Puts the uid in the page address as a query parameter, using a built-in page when UID_URL is
     * empty. A base ending in "?" gets "uid=42" appended directly; any other base gets "?uid=42".
     */
    public static String buildUidUrl(long uid) {
        StringBuilder sb = new StringBuilder();
        String stringValue = ConfigManager.getInstance().getStringValue(AppConstants.UID_URL);
        if (TextUtils.isEmpty(stringValue)) {
            stringValue = "https://activity.example/vo-activity/d966e050-595d-11ea-bdd6-2938438cfef4/index.html";
        }
        sb.append(stringValue);
        if (!stringValue.endsWith("?")) {
            sb.append("?");
        }
        sb.append("uid=");
        sb.append(uid);
        return sb.toString();
    }
    public static String getDelPageUrl() {
        String stringValue = ConfigManager.getInstance().getStringValue(AppConstants.DEL_PAGE_URL);
        // An empty or missing DEL_PAGE_URL falls back to a built-in page that already carries its
        // query string.
        return TextUtils.isEmpty(stringValue) ? "https://activity.example/vo-activity/298e0a10-91c9-11ea-9011-5bb56fcd9380/index.html?delPage=1" : stringValue;
    }
    public static boolean isPuEnabled() {
        return 1 == ConfigManager.getInstance().getIntValue(AppConstants.PU_ENABLED, 1);
    }
    public static int getPvCount() {
        return ConfigManager.getInstance().getIntValue(AppConstants.PV_COUNT, 0);
    }
    public static String getCommentListUrl() {
        String stringValue = ConfigManager.getInstance().getStringValue(AppConstants.COMMENT_LIST_URL);
        return TextUtils.isEmpty(stringValue) ? "http://m.comment.service.example/index.php?r=commentsv2/getCommentWithLike" : stringValue;
    }
    /**
     * Defaults when unset: PY_COUNT 3, PZ_COUNT 2, QO_LIMIT 50, RC_COUNT 2 and PV_COUNT 0. None of
     * them is range-checked.
     */
    public static int getPyCount() {
        return ConfigManager.getInstance().getIntValue(AppConstants.PY_COUNT, 3);
    }
    public static int getPzCount() {
        return ConfigManager.getInstance().getIntValue(AppConstants.PZ_COUNT, 2);
    }
    public static int getQoLimit() {
        return ConfigManager.getInstance().getIntValue(AppConstants.QO_LIMIT, 50);
    }
    public static boolean isQpEnabled() {
        return 1 == ConfigManager.getInstance().getIntValue(AppConstants.QP_ENABLED, 1);
    }
    public static long getQqTimeoutMs() {
        int intValue = ConfigManager.getInstance().getIntValue(AppConstants.QQ_TIMEOUT, 7);
        // non-positive values fall back to 7 seconds
        if (intValue <= 0) {
            intValue = 7;
        }
        // Seconds become milliseconds as a long: 5 gives 5000, while 0 or -3 give 7000.
        return ((long) intValue) * 1000;
    }
    public static boolean isQvEnabled() {
        // This flag tests != 0 rather than == 1, so any non-zero value, such as 2, counts as
        // enabled.
        return ConfigManager.getInstance().getIntValue(AppConstants.QV_ENABLED, 1) != 0;
    }
    public static int getRcCount() {
        return ConfigManager.getInstance().getIntValue(AppConstants.RC_COUNT, 2);
    }
}
