/*
 * Adds MVs to the user's favorites, schedules the matching server sync and enforces a favorites
 * cap by VIP level. Each add method writes through FlowZoneUtils, cancels MvManager work of one
 * priority and enqueues a fresh sync task of that priority: CollectSyncTask for 1, FollowSyncTask
 * for 2. It reports the add and posts a TabIndicatorState event only when the write succeeded.
 * checkCollectLimit derives a VIP status from saved login time and VIP type, then compares the
 * favorite count with that status's cap.
 */
package com.zaltatro.android.mv.list;

import android.content.Context;

import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.report.MvReportTasks;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MvFavoriteHelper {
    /**
     * 收藏单个MV
     */
    public static int addMvToFavorites(final Initiator initiator, final long userId,
            final MV mv, final String playlistName) {
        // The sync is rescheduled even when the write fails. Only the report and the tab event
        // depend on a result of exactly 1.
        int result = FlowZoneUtils.addFavoriteMv(userId, mv);
        MvManager.getInstance().cancel(1);
        MvManager.getInstance().enqueue(new CollectSyncTask(null), true);
        if (result == 1) {
            MvReportTasks.execute(new MvReportTasks.MvPositionReportTask(initiator, mv, playlistName));

            EventBus.getDefault().post(new TabIndicatorState(1));
        }
        return result;
    }

    /**
     * 收藏歌单内一个MV
     */
    public static int addMvToPlaylist(Initiator initiator, long userId, MV mv, String playlistName) {
        // The MV's getStatus value is what gets stored, and any positive result counts as success
        // here, unlike the single-favorite add.
        int result = FlowZoneUtils.addFavoriteId(userId, mv.getStatus());
        MvManager.getInstance().cancel(2);
        MvManager.getInstance().enqueue(new FollowSyncTask(null), true);
        if (result > 0) {
            MvReportTasks.execute(new MvReportTasks.MvListReportTask(initiator, mv, playlistName));
            EventBus.getDefault().post(new TabIndicatorState(1));
        }

        return result;
    }

    /**
     * 收藏歌单内多个MV
     */
    public static int addMvsToPlaylist(Initiator initiator, long userId, ArrayList<MV> mvs, String playlistName) {
        int result = FlowZoneUtils.addFavoriteMvs(userId, mvs);
        MvManager.getInstance().cancel(2);
        MvManager.getInstance().enqueue(new FollowSyncTask(null), true);
        if (result > 0) {
            MvReportTasks.execute(new MvReportTasks.MvListReportTask(initiator, mvs, playlistName));
            EventBus.getDefault().post(new TabIndicatorState(1));
        }

        return result;
    }

    /**
     * 判断收藏上限
     * 普通用户1000
     * 豪华VIP 10000
     *
     * @return false 表示超出上限
     */
    public static boolean checkCollectLimit(Context context, VipDialogCallback callback) {
        // Despite its name, limit holds the current favorite count. Statuses -1 and 0 cap at 1000
        // and status 1 caps at 10000. Example: status 0 with 1000 saved shows the dialog and
        // returns false, while 999 returns true.
        int vipStatus = getVipStatus();
        int limit = FlowZoneUtils.getFavoriteCount(UserPrefs.getValidUserId());
        if (vipStatus == -1 || vipStatus == 0) {
            if (limit >= 1000) {
                showLimitDialog(vipStatus, context, callback);
                return false;
            }
        } else if (vipStatus == 1) {
            if (limit >= 10000) {
                // 提示用户
                showLimitDialog(vipStatus, context, callback);
                return false;
            }
        }

        return true;
    }

    private static int getVipStatus() {
        // Long.parseLong throws NumberFormatException if the stored value is not numeric. Any
        // positive value earlier than now yields -1 before the VIP type is looked at.
        long expiredTime = Long.parseLong(UserPrefs.getLastLoginTimeMillis());
        // 登入时间处理
        if (expiredTime > 0 && expiredTime < System.currentTimeMillis()) {
            return -1;
        }
        // 是否是普通用户
        // case 65530: 普通用户
        // case 5:  // 试用用户
        if (UserPrefs.getVipType() != 65530 && UserPrefs.getVipType() != 0 && UserPrefs.getVipType() != 5) {
            return 1;// 豪华vip
        } else {
            return 0;// 普通vip
        }
    }

    private static void showLimitDialog(int status, Context context, final VipDialogCallback callback) {
        // Statuses -1 and 0 get a dialog with a purchase button, status 1 gets only a toast, and
        // any other value shows nothing.
        switch (status) {
            case -1:// 过期vip
                buildLimitDialog("你目前最多可收藏1000首视频。续费VIP，立即享受无限云空间和众多特权。",
                        "续费VIP", "取消", context, callback).show();
                break;
            case 0:// 普通vip
                buildLimitDialog("你目前最多可收藏1000首视频。开通VIP，立即享受无限云空间和众多特权。",
                        "开通VIP", "取消", context, callback).show();
                break;
            case 1:// 豪华vip
                ToastUtils.show(context, "收藏的视频数已达上限!");
                break;
        }
    }

    private static MessageDialog buildLimitDialog(String msg, String positiveText, String negativeText, Context context, final VipDialogCallback callback) {
        // The final copy lets the anonymous listener capture the context. The positive button
        // opens the fee flow with fixed arguments before notifying the callback, if there is one.
        final Context finalContext = context;
        return new MessageDialog.Builder(context).setAllowDismiss(false).setMessage2(msg)
                .setPositiveText(positiveText).setNegativeText(negativeText)
                .setListener(new ExposureTracker() {
                    @Override
                    public void onPositiveClick() {
                        MusicFeeDispatcher.dispatch(finalContext, 1, 2, null, 1006, null);
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .build();
    }

    /**
     * Lets the caller react after the user confirms the purchase prompt.
     */
    public interface VipDialogCallback {
        void onConfirm();
    }
}
