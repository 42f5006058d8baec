/*
 * Sends users without an active music VIP from a fee check for a queued song or download to a web
 * page given by the song's fee-intercept jump URL. The two tryShow methods check the queued item's
 * fee data for that URL, mark the fee task pending and open FeeInterceptWebActivity. When the song
 * is buyable, a KuBiBuyInfo holding its price, names and user info is added to the intent under
 * kuBiBuyInfoKey. A static flag, set and read through its accessors, records whether the buy info
 * was shown.
 */
package com.zaltatro.framework.musicfees.check;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.entity.KuBiBuyInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

public class KuBiBuyUtils {
    /**
     * Intent extra key under which startFeeInterceptWeb puts the KuBiBuyInfo; the receiving side
     * has to read the same key.
     */
    public static String kuBiBuyInfoKey = "ku_bi_buy_info";
    /**
     * Process-wide flag with no synchronization; here only the setter and getter touch it.
     */
    private static boolean buyInfoShown;

    public static boolean isBuyInfoShown() {
        return buyInfoShown;
    }

    public static boolean isInterceptAllowed(SongInfo2 songInfo2) {
        return songInfo2 != null && songInfo2.isInterceptAllowed();
    }

    public static void setBuyInfoShown(boolean shown) {
        buyInfoShown = shown;
    }

    /**
     * Returns true only when the page was opened. An active VIP, a null queue item or callback, a
     * missing item or fee data, or an empty jump URL each give false with no side effects. On
     * success the fee task is marked pending before the activity starts, and feeTask itself must
     * be non-null.
     */
    public static boolean tryShowFeeIntercept(FeeTask feeTask, QueueItem<KGMusicWrapper> queueItem) {
        boolean shown;
        if (UserPrefs.isMusicVipActive()) {
            return false;
        }
        FeeCallback callback2 = feeTask.getCallback2();
        if (queueItem == null || callback2 == null) {
            shown = false;
        } else {
            AbsFrameworkActivity activity = callback2.getActivity();
            KGMusicWrapper item = queueItem.getItem();
            SongInfo2 feeTask2 = queueItem.getFeeTask();
            if (item != null && feeTask2 != null && feeTask2.getFeeIntercept() != null && !TextUtils.isEmpty(feeTask2.getFeeIntercept().getJumpUrl())) {
                feeTask.setPendingFlag(true);
                startFeeInterceptWeb(callback2, activity, feeTask2, feeTask2.getFeeIntercept().getJumpUrl(), callback2.getFunnelSourceId());
                shown = true;
            } else {
                shown = false;
            }
        }
        return shown;
    }

    /**
     * Same checks and effects as tryShowFeeIntercept, for a queued DownloadTask.
     */
    public static boolean tryShowFeeInterceptForDownload(FeeTask feeTask, QueueItem<DownloadTask> queueItem) {
        boolean shown;
        if (UserPrefs.isMusicVipActive()) {
            return false;
        }
        FeeCallback callback2 = feeTask.getCallback2();
        if (queueItem == null || callback2 == null) {
            shown = false;
        } else {
            AbsFrameworkActivity activity = callback2.getActivity();
            DownloadTask item = queueItem.getItem();
            SongInfo2 feeTask2 = queueItem.getFeeTask();
            if (item != null && feeTask2 != null && feeTask2.getFeeIntercept() != null && !TextUtils.isEmpty(feeTask2.getFeeIntercept().getJumpUrl())) {
                feeTask.setPendingFlag(true);
                startFeeInterceptWeb(callback2, activity, feeTask2, feeTask2.getFeeIntercept().getJumpUrl(), callback2.getFunnelSourceId());
                shown = true;
            } else {
                shown = false;
            }
        }
        return shown;
    }

    /**
     * Returns null for a song excluded from buying, or one that is neither buyable nor passes
     * checkSongFee; the page then opens without buy info.
     */
    private static KuBiBuyInfo buildKuBiBuyInfo(SongInfo2 songInfo2, int funnelSourceId) {
        if (!MusicFeesHelper.isExcludedFromBuy(songInfo2) && (MusicFeesHelper.isBuyable(songInfo2) || MusicFeesChecker2.checkSongFee(songInfo2))) {
            KuBiBuyInfo kuBiBuyInfo = new KuBiBuyInfo();
            kuBiBuyInfo.configValue = ConfigManager.getInstance().getString(AppConstants.KUBI_BUY_CONFIG);
            kuBiBuyInfo.hash = songInfo2.getHash();
            kuBiBuyInfo.mixId = songInfo2.getMixId();
            kuBiBuyInfo.albumId = songInfo2.getAlbumId();
            // The price is stored in cents
            kuBiBuyInfo.price = songInfo2.getPrice() / 100.0f;
            // names[0] is used as the singer and names[1] as the song, so parse must return at
            // least two entries.
            String[] names = SongNameParser.parse(songInfo2.getDisplayName());
            kuBiBuyInfo.singerName = EncodeUtils.encode(names[0]);
            kuBiBuyInfo.songName = EncodeUtils.encode(names[1]);
            kuBiBuyInfo.funnelSourceId = funnelSourceId;
            kuBiBuyInfo.userInfo = PreferenceManager2.getInstance().getUserInfo();
            if (DebugLog.isDebug) {
                DebugLog.info("FeeInterceptWebUtils", "购买：" + kuBiBuyInfo.toLogString());
            }
            return kuBiBuyInfo;
        }
        return null;
    }

    public static void startFeeInterceptWeb(FeeCallback feeCallback, Activity activity, SongInfo2 songInfo2, String str, int funnelSourceId) {
        Intent intent = new Intent();
        // The activity is named by a string, so the compiler does not check it; renaming that
        // class breaks this launch.
        intent.setClassName(activity, "com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptWebActivity");
        intent.putExtra("funnel_source_id", funnelSourceId);
        intent.putExtra("jump_url", str);
        intent.putExtra("canSwipe", false);
        KuBiBuyInfo buildKuBiBuyInfo = buildKuBiBuyInfo(songInfo2, funnelSourceId);
        if (buildKuBiBuyInfo != null) {
            intent.putExtra(kuBiBuyInfoKey, buildKuBiBuyInfo);
        }
        // Started from the given activity with no flags, so the page opens in that activity's
        // task.
        activity.startActivity(intent);
    }
}
