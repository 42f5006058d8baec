/*
 * Keeps a listening panel in step with the player, and provides a static helper that resets
 * listening-task test data. The two event handlers act on the listenPanel field and do nothing
 * when it is null. The reset helper cycles a shared interval, clears stored follow and open times,
 * and reports the new value.
 */
package com.zaltatro.android.netmusic.bills.singer.follow;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.follow.manager.FollowTagManager;
import com.zaltatro.android.netmusic.bills.singer.follow.manager.OpenTimeStore;
import com.zaltatro.android.netmusic.bills.singer.follow.helper.FollowOverlayHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.singer.SingerFollowDao;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class ListenTaskHelper {

    /**
     * 调整面板底部间距
     */
    public void onEventMainThread(MusicFeeEvent event) {
        // The padding depends only on whether the play bar is showing, not on the event's
        // contents.
        if (event == null || listenPanel == null) {
            return;
        }

        if (PlaybackServiceUtil.isPlayBarShowing()) {
            if (activity != null && activity.getResources() != null) {
                // The dimension is truncated to int; a null activity or resources leaves the
                // padding unchanged.
                listenPanel.adjustBottomPadding((int) activity.getResources().getDimension(R.dimen.play_bar_listen_panel_default_height));
            }
        } else {
            listenPanel.adjustBottomPadding(0);
        }
    }

    /**
     * 收到事件时隐藏面板
     */
    public void onEventMainThread(PlayerStateEvent event) {
        if (event == null) {
            return;
        }


        // The panel is only hidden when the event reports not visible; visible events change
        // nothing.
        if (!event.isVisible() && listenPanel != null) {
            listenPanel.hide();
        }
    }

    private FollowOverlayHelper listenPanel;
    private MediaActivity activity;


    @Deprecated
    public static void resetListenTestData(DelegateFragment delegateFragment) {
        AbsBaseActivity activity = delegateFragment.getContext();
        // Cycles 0 to 60, 60 to 120 and 120 to 0; any other value is left unchanged. For example,
        // 60 becomes 120.
        if (FollowTagManager.intervalDays == 120) {
            FollowTagManager.intervalDays = 0;
        } else if (FollowTagManager.intervalDays == 0) {
            FollowTagManager.intervalDays = 60;
        } else if (FollowTagManager.intervalDays == 60) {
            FollowTagManager.intervalDays = 120;
        }
        // The stored follow time is cleared and the open time is reset to 0, so the task timing
        // restarts from the new interval.
        SingerFollowDao.clearFollowTime();
        OpenTimeStore.saveOpenTime(0L);
        ToastUtils.show(activity, "测试重置数据 ，听歌任务时间：" + FollowTagManager.intervalDays + "秒");
        // The toast always shows the new interval, while the log line is written only when debug
        // logging is on.
        if (DebugLog.DEBUG) {
            DebugLog.e("w_follow_tag", "测试重置数据 ，听歌任务时间：" + FollowTagManager.intervalDays + "秒");
        }
    }
}
