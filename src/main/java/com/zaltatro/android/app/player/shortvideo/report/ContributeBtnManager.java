/*
 * Static helpers for the short-video contribute and feedback entries. Most read a single remote
 * config value, the URL getters fall back to built-in addresses when that value is empty, and
 * canShowContributeGuide combines a guide switch, a user flag and a once-per-day check.
 */
package com.zaltatro.android.app.player.shortvideo.report;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.core.util.DateUtils2;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;

/**
 * 稿件相关配置。
 */
public class ContributeBtnManager {

    /**
     * 是否应该显示开放稿件入口。
     */
    public static boolean isContributeEntryEnabled() {
        return ConfigManager.getInstance().getBoolean(AppConstants.CONTRIBUTE_ENTRY_ENABLED);
    }

    /**
     * 打开问卷反馈页面。
     */
    public static void openFeedbackPage() {
        String url = ConfigManager.getInstance().getString(AppConstants.FEEDBACK_URL);
        // An empty or missing config value falls back to the built-in survey address.
        if (TextUtils.isEmpty(url)) {
            url = "https://survey.example/fb/app/home/100062";
        }

        // Opens the page in the web fragment with its title menu and playing bar turned off.
        Bundle bundle = new Bundle();
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putString("web_url", url);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static int getNonAdVideoPlayCount() {
        // Returns 10 when the fee config has no value for this key.
        return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.SHORTVIDEO_COUNT_NEED_PLAY_NON_AD_VIDEO, 10);
    }

    /*
     * 获取投稿H5页面链接。
     */
    public static String getContributeUrl() {
        String url = ConfigManager.getInstance().getString(AppConstants.CONTRIBUTE_H5_URL);
        // An empty or missing config value falls back to the built-in submission page.
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.example/apps/svVideoSubmit/index.html#/sv-h5/entry";
        }

        return url;
    }

    /**
     * 清除是否拥有MV信息。
     */
    public static void clearMvInfo() {
        PreferenceManager2.getInstance().hasMvInfo();
        // The MV and SV flags are cleared together, but only when the MV flag is set; an SV flag
        // on its own is left as it is.
        if (PreferenceManager2.getInstance().hasMvInfo()) {
            PreferenceManager2.getInstance().setHasMvInfo(false);
            PreferenceManager2.getInstance().setHasSvInfo(false);
        }
    }

    /**
     * 是否显示offer位。
     */
    public static boolean isOfferSlotEnabled() {
        return ConfigManager.getInstance().getBoolean(AppConstants.OFFER_SLOT_ENABLED);
    }

    public static boolean canShowContributeGuide() {
        // Fully qualified because the cache package has a class with the same simple name. The
        // checks run in order, and the first one that fails returns false.
        if (!com.zaltatro.android.app.player.shortvideo.cache.ContributeBtnManager.getInstance().isGuideEnabled()) {
            if (DebugLog.isDebug)
                DebugLog.logDebug("ContributeBtnManager", "isShowContributeGuide false");
            return false;
        }
        if (!SettingPreferences.getInstance().isUserStar()) {
            if (DebugLog.isDebug)
                DebugLog.logDebug("ContributeBtnManager", "isUserStar false");
            return false;
        }

        Long lastShowTime = SettingPreferences.getInstance().getSvContributePromptLastShowTime();
        // The guide is shown at most once per calendar day: a last show time dated today blocks
        // it.
        boolean isSameDay = DateUtils2.isSameDayAsNow(lastShowTime);
        if (isSameDay) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("ContributeBtnManager", "canShowContributeView already show");
            }
            return false;
        }
        return true;
    }

    /**
     * 当前是否支持显示短视频
     */
    public static boolean isSupportSvMode() {
        return SvModeUtils.isSupportSvMode();
    }

}
