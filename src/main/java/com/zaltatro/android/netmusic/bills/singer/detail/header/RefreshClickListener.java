/*
 * Turns a click on the header into a background reset of the singer page's follow and task tips.
 * The click is logged first, then the preference writes and tip helper resets run as one task on
 * BackgroundExecutor, off the UI thread. The header delegate supplies the fragment that both
 * helpers receive.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.header;

import android.view.View;

import com.zaltatro.android.netmusic.bills.singer.follow.ListenTaskHelper;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;

class RefreshClickListener implements View.OnClickListener {
    final SingerHeaderDelegate headerDelegate;

    RefreshClickListener(SingerHeaderDelegate headerDelegate) {
        this.headerDelegate = headerDelegate;
    }

    public void postRefresh( View v) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 重置提示相关的偏好设置后刷新提示
                PreferenceManager2.getInstance().setShowFollowTip(false);
                // Both stored tip times go back to 0L, the per-user one keyed by the current
                // UserPrefs user id.
                PreferenceManager2.getInstance().setFollowTipTime(0L);
                PreferenceManager2.getInstance().setShowFollowTip(false);
                PreferenceManager2.getInstance().setShowFollowRedDot(false);
                PreferenceManager2.getInstance().setShowTaskTip(false);
                PreferenceManager2.getInstance().setUserTipTime(UserPrefs.getUserId(), 0L);
                // The helper resets run after all preference writes, inside the same task.
                ListenTaskHelper.resetListenTestData(headerDelegate.getFragment());
                TaskTipManager.clearLastTip(headerDelegate.getFragment());
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Tracking is wrapped so that any failure there can never stop the refresh.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        postRefresh(v);
    }
}
