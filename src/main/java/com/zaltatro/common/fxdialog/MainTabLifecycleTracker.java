/*
 * Single shared tracker that times how long the user stays away from main tab 2, sub-tab 0, and
 * acts when they return. Leaving through a tab switch, onCreate or a pause records the first leave
 * time. Returning through a switch back to (2,0) or a resume with hidden true runs
 * checkRefreshForBack(). That check needs a valid user and a live onCreate; it posts
 * MainRefreshEvent unless MvPageLoader is loading, and it shows the default dialog after at least
 * two minutes away.
 */
package com.zaltatro.common.fxdialog;

import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.share.MainRefreshEvent;
import com.zaltatro.common.fxdialog.dialog.FxDialogHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 主界面Tab页面生命周期跟踪
 */
public class MainTabLifecycleTracker {
    private final static String TAG = MainTabLifecycleTracker.class.getSimpleName();
    // 判断是否已经调了onCreate方法
    private boolean created = false;
    // 主Tab索引
    private int tabIndex = 0;
    private int subTabIndex = 0;
    // 是否记录了离开时间
    private boolean leaveRecorded = false;
    // 离开时间
    private long leaveTime;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MainTabLifecycleTracker instance;
    
    public static MainTabLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (MainTabLifecycleTracker.class) {
                if (instance == null) {
                    instance = new MainTabLifecycleTracker();
                }
            }
        }
        return instance;
    }
    

    private MainTabLifecycleTracker() {

    }
    
    public void onMainTabChanged(int tabIndex, int subTabIndex) {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onMainTabChanged[" + tabIndex + "," + this.tabIndex + "]");
        // The same tab pair does nothing. Any pair other than (2,0) records a leave, and switching
        // to (2,0) from another pair counts as coming back.
        if (tabIndex == this.tabIndex && subTabIndex == this.subTabIndex) {
            ;
        } else if (tabIndex != 2 || subTabIndex != 0) {
            initLeaveTime();
        } else {
            checkRefreshForBack();
        }
        this.tabIndex = tabIndex;
        this.subTabIndex = subTabIndex;
    }

    public void onCreate() {
        created = true;
        initLeaveTime();
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onCreate");
    }

    public void onResume(boolean hidden) {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onResume[" + hidden + "]");
        // Only a resume with hidden true runs the return check; false returns without clearing
        // leaveRecorded.
        if (!hidden) {
            return;
        }
        checkRefreshForBack();
    }

    public void onFragmentResume(boolean hidden) {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onFragmentResume[" + hidden + "]");
        if (!hidden) {
            return;
        }
        checkRefreshForBack();
    }

    public void onPause() {
        initLeaveTime();
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onPause");
    }

    public void onFragmentPause() {
        initLeaveTime();
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onFragmentPause");
    }

    public void onDestroyView() {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onDestroyView");
    }

    public void onDestroy() {
        created = false;
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "onDestroy");
    }

    /**
     * Restarts the away timer only while a leave is recorded, which pushes back the two-minute
     * threshold.
     */
    public void resetLeaveTime() {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "resetLeaveTime[" + leaveRecorded + "," + leaveTime + "]");
        if (!leaveRecorded) {
            return;
        }
        leaveTime = SystemClock.elapsedRealtime();
    }

    private void checkRefreshForBack() {
        // Cleared before the user check, so the next leave records a new time even when no user is
        // logged in.
        leaveRecorded = false;
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (DebugLog.isDebugEnabled()) {
            long seconds = (SystemClock.elapsedRealtime() - leaveTime) / 1000;
            DebugLog.print(TAG, "checkRefreshForBack[" + seconds + "," + leaveTime + "]");
        }
        if (created) {

            // Skips the refresh event while a load is already running in MvPageLoader.
            if (!MvPageLoader.getInstance().isLoading()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(
                        KGCommonApplication.getContext(), EasyTraceEvent.MAIN_REFRESH_ON_BACK));
                EventBus.getDefault().post(new MainRefreshEvent());
            }

            // The threshold is 2 × 60 × 1000 = 120000 ms on elapsedRealtime, which wall-clock
            // changes do not affect; e.g. leaving at 1,000,000 ms and returning at 1,130,000 ms
            // gives 130 s, so the default dialog shows.
            if (SystemClock.elapsedRealtime() - leaveTime >= 2 * 60 * 1000) {
                FxDialogHelper.showDefault();
            }
        }
    }

    private void initLeaveTime() {
        if (DebugLog.isDebugEnabled())
            DebugLog.print(TAG, "initLeaveTime[" + leaveRecorded + "," + leaveTime + "]");
        // The first leave wins, so repeated pause or tab events do not move the leave time later
        // until a return check clears the flag.
        if (leaveRecorded) {
            return;
        }
        leaveRecorded = true;
        leaveTime = SystemClock.elapsedRealtime();
    }
}
