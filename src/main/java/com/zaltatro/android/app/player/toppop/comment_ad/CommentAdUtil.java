/*
 * Frequency caps, a blacklist, click handling and event reporting for the play-page comment
 * promotions. Counters and blacklist flags are stored as strings in a disk key-value store under
 * the app cache directory. Counter keys are a fixed prefix plus the current day or month, so a new
 * period reads a fresh key. Report helpers fill an EasyTraceTask's fields, skipping empty values,
 * and pass it to StatisticsReporter. handleAdClick uses the same land-before-comment precedence as
 * CommentADForPlayPage.
 */
package com.zaltatro.android.app.player.toppop.comment_ad;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentPageLauncher;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;

public class CommentAdUtil {
    /**
     * Built once when the class loads, so the application context must already be available at
     * that point.
     */
    private static final String cachePath = KGCommonApplication.getContext().getCacheDir() + File.separator + "comment_ad_ids";

    /**
     * The land label requires a valid land entry, but the comment label is returned whenever
     * star_cmt_data is non-null, valid or not.
     */
    private static String getStatusLabel(CommentADForPlayPage commentADForPlayPage) {
        if (commentADForPlayPage == null) {
            return "";
        }
        if (commentADForPlayPage.getStar_land_data() != null && commentADForPlayPage.getStar_land_data().isDataValid()) {
            return "明星空降";
        }
        if (commentADForPlayPage.getStar_cmt_data() != null) {
            return "明星评论";
        }
        return "";
    }

    /**
     * Comma-joins id, childrenid, mixsongid and the formatted content, for example "7,c1,m9,hi".
     * For the land entry, childrenid and mixsongid come from the jumpclient JSON; null comment
     * fields print as "null".
     */
    private static String getStatusDetail(CommentADForPlayPage commentADForPlayPage) {
        if (commentADForPlayPage == null) {
            return "";
        }
        if (commentADForPlayPage.getStar_land_data() != null && commentADForPlayPage.getStar_land_data().isDataValid()) {
            return commentADForPlayPage.getStar_land_data().getId() + "," + commentADForPlayPage.getStar_land_data().getChildrenid() + "," + commentADForPlayPage.getStar_land_data().getMixsongid() + "," + commentADForPlayPage.getStar_land_data().getContentFormatted();
        } else if (commentADForPlayPage.getStar_cmt_data() != null) {
            return commentADForPlayPage.getStar_cmt_data().getId() + "," + commentADForPlayPage.getStar_cmt_data().getChildrenid() + "," + commentADForPlayPage.getStar_cmt_data().getMixsongid() + "," + commentADForPlayPage.getStar_cmt_data().getContentFormatted();
        } else {
            return "";
        }
    }

    /**
     * A null ad still reports the event, just with neither svar field set.
     */
    public static void reportExposure(CommentADForPlayPage commentADForPlayPage, EasyTraceEvent easyTraceEvent) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(easyTraceEvent);
        String statusLabel = getStatusLabel(commentADForPlayPage);
        String statusDetail = getStatusDetail(commentADForPlayPage);
        if (!TextUtils.isEmpty(statusLabel)) {
            easyTraceTask.setSvar1(statusLabel);
        }
        if (!TextUtils.isEmpty(statusDetail)) {
            easyTraceTask.setSvar2(statusDetail);
        }
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Short content falls back to a fixed text. The joined string always holds at least two
     * commas, so svar1 is set on every call; a null childrenid or mixsongid shows up as "null".
     */
    public static void reportCmtClick(CommentADForPlayPage.StatCmtData statCmtData) {
        if (statCmtData == null) {
            return;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CMT_AD_CLICK);
        String short_content = statCmtData.getShort_content();
        if (TextUtils.isEmpty(short_content)) {
            short_content = "歌手现身评论区";
        }
        String valueOf = String.valueOf(statCmtData.getChildrenid() + "," + statCmtData.getMixsongid() + "," + short_content);
        if (!TextUtils.isEmpty(valueOf)) {
            easyTraceTask.setSvar1(valueOf);
        }
        StatisticsReporter.report(easyTraceTask);
    }

    // Disk-backed store for show counters and blacklisted ad ids
    private static KeyValueStore getCache() {
        // Opens a store handle on every call, so read-modify-write helpers open it once to read
        // and again to write.
        return KeyValueStore.open(new File(cachePath), 5000000L, Integer.MAX_VALUE);
    }

    /**
     * Writes the current time into the pref that canShowMonthlyAd compares against, which blocks
     * the monthly ad for the rest of that calendar day.
     */
    public static void recordBottomAdShown() {
        CommentSettingPrefs.getInstance().setCmtAdLastCloseTime(System.currentTimeMillis());
    }

    /**
     * Reads this month's counter and stores it plus one, for example "2" becomes "3".
     */
    public static void incrementMonthlyCount() {
        String str = "yyyyMM_" + DateUtils2.getCurrentMonth();
        getCache().put(str, String.valueOf(NumberParser2.parseInt(getCache().get(str)) + 1));
    }

    /**
     * Adjusts today's bottom-ad counter; decrements are floored at 0, so decrementing 0 stays 0.
     */
    public static void updateBottomAdShowTimes(boolean addTimes) {
        String str = "bottom_yyyyMMdd_" + DateUtils2.getToday();
        int times = NumberParser2.parseInt(getCache().get(str));
        if (addTimes) {
            times++;
        } else {
            times = Math.max(times - 1, 0);
        }
        String valueOf = String.valueOf(times);
        if (DebugLog.isDebug) {
            DebugLog.debug("CommentADUtil", "updateBottomAdShowTimes key=" + str + ",addTimes=?" + addTimes + ",times=" + valueOf);
        }
        getCache().put(str, valueOf);
    }

    /**
     * Compares today's count with the configured cap. For example, a count of 2 against a cap of 3
     * gives true; a cap of 0 never allows showing.
     */
    public static boolean canShowCmtBottomAd() {
        String str = "bottom_yyyyMMdd_" + DateUtils2.getToday();
        int times = NumberParser2.parseInt(getCache().get(str));
        if (DebugLog.isDebug) {
            DebugLog.debug("CommentADUtil", "canShowCmtBottomAD key=" + str + ", timesInt=" + times + ", maxTimes = " + CommentConfig.getPzCount());
        }
        return times < CommentConfig.getPzCount();
    }

    /**
     * Returns false for the rest of any day in which recordBottomAdShown ran; otherwise it
     * compares this month's counter with the configured monthly cap.
     */
    public static boolean canShowMonthlyAd() {
        if (!DateUtils2.isSameDay(CommentSettingPrefs.getInstance().getCmtAdLastCloseTime(), System.currentTimeMillis())) {
            return NumberParser2.parseInt(getCache().get(new StringBuilder().append("yyyyMM_").append(DateUtils2.getCurrentMonth()).toString())) < CommentConfig.getPyCount();
        }
        return false;
    }

    /**
     * When the comment promotion is enabled by config, the monthly cap and same-day check are
     * bypassed entirely.
     */
    public static boolean canShowAd() {
        if (isCmtAdEnabled()) {
            return true;
        }
        return canShowMonthlyAd();
    }

    /**
     * Gives the same answer as canShowMonthlyAd.
     */
    public static boolean isMonthlyAdAllowed() {
        return canShowMonthlyAd();
    }

    /**
     * Uses the raw id as the key, so blacklist flags share one key space with the date-prefixed
     * counters; an empty id is ignored.
     */
    public static void addToBlackList(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        getCache().put(str, "1");
    }

    /**
     * Only an exact stored "1" counts as blacklisted; an empty id is never blacklisted.
     */
    public static boolean isInBlackList(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        boolean equals = TextUtils.equals("1", getCache().get(str));
        if (DebugLog.isDebug) {
            DebugLog.debug("CommentADUtil", "isCommentADInBlackList id=" + str + ", inBlackList=" + equals);
            return equals;
        }
        return equals;
    }

    /**
     * Does nothing unless the ad is valid. A valid land entry always takes precedence over the
     * comment entry. The client route casts the host activity to MediaActivity, so the fragment
     * must sit in one or the cast throws.
     */
    public static void handleAdClick(DelegateFragment delegateFragment, CommentADForPlayPage commentADForPlayPage) {
        if (commentADForPlayPage == null || !commentADForPlayPage.isValid()) {
            return;
        }
        if (commentADForPlayPage.getStar_land_data() != null && commentADForPlayPage.getStar_land_data().isDataValid()) {
            if ("h5".equalsIgnoreCase(commentADForPlayPage.getStar_land_data().getJumptype())) {
                String jumpurl = commentADForPlayPage.getStar_land_data().getJumpurl();
                Bundle bundle = new Bundle();
                // Opens the target URL in CommentWebFragment with the title menu and playing bar
                // turned off.
                bundle.putBoolean("felxo_fragment_has_title_menu", false);
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                bundle.putString("web_url", jumpurl);
                delegateFragment.startFragment(CommentWebFragment.class, bundle);
            } else if ("client".equalsIgnoreCase(commentADForPlayPage.getStar_land_data().getJumptype())) {
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("flag_new_instance", true);
                bundle2.putString("entryName", "播放页运营位");
                String jumpclient = commentADForPlayPage.getStar_land_data().getJumpclient();
                // The jumpclient text is appended raw as the query part of the mixesurl route.
                NavigationUtils.handleMixesUrl((MediaActivity) delegateFragment.getActivity(), "mixesurl://start.weixin?" + jumpclient, false, bundle2);
            }
        } else if (commentADForPlayPage.getStar_cmt_data() != null && commentADForPlayPage.getStar_cmt_data().isDataValid()) {
            CommentADForPlayPage.StatCmtData star_cmt_data = commentADForPlayPage.getStar_cmt_data();
            CommentPageLauncher.LaunchParams launchParams = new CommentPageLauncher.LaunchParams();
            launchParams.setAlbumAudioId(NumberParser2.parseLong(star_cmt_data.getMixsongid())).setAlbumName(star_cmt_data.getHash()).setSingerName(star_cmt_data.getChildren_name()).setCommentId(star_cmt_data.getCmt_id());
            CommentPageLauncher.openCommentPage(launchParams, "播放页运营位");
        }
    }

    public static boolean isCmtAdEnabled() {
        return CommentConfig.isQpEnabled();
    }

    /**
     * Same counter logic as updateBottomAdShowTimes, but under the "attention_" daily key, so the
     * two caps are counted separately.
     */
    public static void updateAttentionShowTimes(boolean addTimes) {
        String str = "attention_yyyyMMdd_" + DateUtils2.getToday();
        int times = NumberParser2.parseInt(getCache().get(str));
        if (addTimes) {
            times++;
        } else {
            times = Math.max(times - 1, 0);
        }
        String valueOf = String.valueOf(times);
        if (DebugLog.isDebug) {
            DebugLog.debug("CommentADUtil", "updateAttentionListShowTimes key=" + str + ",addTimes=?" + addTimes + ",times=" + valueOf);
        }
        getCache().put(str, valueOf);
    }

    /**
     * Compares today's attention counter with its own configured cap, getRcCount.
     */
    public static boolean canShowAttentionList() {
        String str = "attention_yyyyMMdd_" + DateUtils2.getToday();
        int times = NumberParser2.parseInt(getCache().get(str));
        if (DebugLog.isDebug) {
            DebugLog.debug("CommentADUtil", "canShowAttentionList key=" + str + ", timesInt=" + times + ", maxTimes = " + CommentConfig.getRcCount());
        }
        return times < CommentConfig.getRcCount();
    }

    /**
     * str becomes the fo field, str2 becomes svar1 and str3 becomes svar2, and each is set only
     * when non-empty.
     */
    public static void reportEvent(String str, String str2, String str3) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CMT_AD_EVENT);
        if (!TextUtils.isEmpty(str2)) {
            easyTraceTask.setSvar1(str2);
        }
        if (!TextUtils.isEmpty(str3)) {
            easyTraceTask.setSvar2(str3);
        }
        if (!TextUtils.isEmpty(str)) {
            easyTraceTask.setFo(str);
        }
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Always tags the event with the fixed audio sty value; fo is set only for a non-empty source.
     */
    public static void reportAudioClick(String str) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CMT_AD_AUDIO_CLICK);
        easyTraceTask.setSty("音频");
        if (!TextUtils.isEmpty(str)) {
            easyTraceTask.setFo(str);
        }
        StatisticsReporter.report(easyTraceTask);
    }
}
