package com.zaltatro.fanxing.util;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.TabView;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.fanxing.ums.UmsAgent;

public class TabRedTagUtil {
    private static boolean redTagPending;
    private static boolean redTagClicked;

    /**
     * page is not used. Only a click while the red tag is pending or shown counts: it hides the tag, stores
     * the configured expiry and logs once. Any other click resets redTagClicked to false.
     */
    public static void onTabRedTagClick(int page, TabView tabView) {
        if (redTagPending || (tabView != null && tabView.isRedTagShown())) {
            if (tabView != null && tabView.isRedTagShown()) {
                tabView.setRedTagShown(false);
            }
            redTagPending = false;
            // Stores the configured expire value as read at click time.
            PreferenceStore.setKanRedDotDismissedExpiredTime((int) MiniConfigManager.getInstance().getLong(ConfigKeys.LiveKeys.KAN_RED_DOT_EXPIRE_TIME));
            UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_live_tab_redtag_click");
            redTagClicked = true;
        } else {
            redTagClicked = false;
        }
    }

    /**
     * Only hides the view. redTagPending and redTagClicked are left unchanged.
     */
    public static void clearTabRedTag(int page, TabView tabView) {
        if (tabView != null && tabView.isRedTagShown()) {
            tabView.setRedTagShown(false);
        }
    }

    public static boolean isRedTagClicked() {
        return redTagClicked;
    }
}
