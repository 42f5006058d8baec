/*
 * Follows lifecycle callbacks of the hosting MediaActivity and of one watched fragment, and uses
 * them to save, restore or dismiss the fee dialog. The activity callbacks and the fragment
 * callbacks share two flags, fragmentPaused and activityResumed, so each side acts according to
 * the other's last recorded state. Pausing the watched fragment records which fragment is now on
 * top; resuming it restores the dialog state through MusicFeesDelegate, after 500 ms when that
 * recorded fragment was the VIP page. The DialogController is used only for dismissing.
 */
package com.zaltatro.framework.musicfees.task;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.ui.dialog2.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.ui.controller.DialogController;

/**
 * 监控各种类型的onResume 和 onPause 方法，可见状态更新， 然后负责判断与管理弹出的对话框是否需要显示或者隐藏
 *
 */
public class FeeTaskDialogVisibleMgr {
    protected AbsFrameworkActivity activity;
    private AbsFrameworkFragment currentFragment;
    private AbsFrameworkFragment watchedFragment;//监控的主Fragment
   // 监控的fragment是否处于暂停状态
    private boolean fragmentPaused = false;
  // 整个activity在前台活动的活动状态
    private boolean activityResumed = true;

    private DialogController dialogController;
    private MusicFeesDelegate dialogCallback;

    /**
     * The delegate has to be non-null here, since both the watched fragment and the host activity
     * are read from it at construction.
     */
    public FeeTaskDialogVisibleMgr(DialogController d, MusicFeesDelegate dialogCallback) {
        this.dialogCallback = dialogCallback;
        watchedFragment = dialogCallback.getFragment();
        this.dialogController = d;
        activity = dialogCallback.getHostActivity();
    }


    /**
     * 处理activity的resume状态
     */
    public void onActivityResume(Object host) {
        if (!isMediaActivity(host))
            return;
        activityResumed = true;
        // The delegate's onSaveState runs only when the watched fragment is still paused at this
        // point; otherwise resuming only sets the flag.
        if (dialogCallback != null && fragmentPaused) {
            dialogCallback.onSaveState(host);
            if (DebugLog.isDebug)
                DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onActivityResume:" + HideDialogUtils.getClassName(host));
        }
    }

    public void onActivityPause(Object host) {
        if (!isMediaActivity(host))
            return;
        if (DebugLog.isDebug)
            DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onActivityPause:" + HideDialogUtils.getClassName(host));
        activityResumed = false;
        // The dialog is dismissed only when the delegate holds at least one task; with an empty
        // task list it stays as it is.
        if (dialogCallback != null && CollectionUtils.isNotEmpty(dialogCallback.getTasks()))
            dismissDialog();
    }

    /**
     * 处理fragment的resume() 方法的状态
     */
    public void onFragmentResume(final Object host) {
        if (!isWatchedFragment(host))
            return;
        fragmentPaused = false;
        long delay = 0;
        // currentFragment is the fragment that was on top when the watched one paused. Returning
        // from the VIP page (VipFelxoWebFragment) delays the restore by 500 ms on the main thread.
        if (currentFragment != null) {
            if (currentFragment instanceof VipFelxoWebFragment) {
                delay = 500;
            }
        }
        if (delay > 0) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogCallback != null) {
                        dialogCallback.onRestoreState(host);
                        if (DebugLog.isDebug)
                            DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onFramentResume.delay:" + HideDialogUtils.getClassName(host));
                    }
                }
            }, delay);
        } else if (dialogCallback != null) {
            dialogCallback.onRestoreState(host);
            if (DebugLog.isDebug)
                DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onFramentResume:" + HideDialogUtils.getClassName(host));
        }
    }

    public void onFragmentPause(Object host) {
        if (!isWatchedFragment(host))
            return;
        // Skips the pause when the watched fragment is itself the current top fragment reported by
        // FragmentLauncher, so fragmentPaused and currentFragment change only when another
        // fragment is on top.
        if (!isWatchedFragmentActive())
            return;
        fragmentPaused = true;
        // State is saved only while activityResumed is true, that is, before onActivityPause has
        // run for the activity.
        if (dialogCallback != null && activityResumed) {
            dialogCallback.saveState(host);
            if (DebugLog.isDebug)
                DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onFramentPause:" + HideDialogUtils.getClassName(host));
        }
        // Captured after the save so that onFragmentResume can tell which page was on top of the
        // watched fragment.
        currentFragment = FragmentLauncher.getCurrentFragment();
    }

    public void onFragmentDestroyView(Object host) {
        if (!isWatchedFragment(host))
            return;
        // Dismisses only when the delegate reports that its saved state belongs to this host.
        if (dialogCallback != null && dialogCallback.isStateOf(host)) {
            dismissDialog();
        }
        if (DebugLog.isDebug)
            DebugLog.logDebug("FeeTaskDialogVisibleMgr", "onFramentDestoryView:" + HideDialogUtils.getClassName(host));
    }

    private void dismissDialog() {
        if (dialogController != null)
            dialogController.dismiss();
    }

    private boolean isMediaActivity(Object host) {
        return host != null && (host instanceof MediaActivity);
    }

    private boolean isWatchedFragment(Object host) {
        // Fragment callbacks are ignored entirely unless the host activity taken from the delegate
        // is a MediaActivity.
        return host != null && (host == watchedFragment) && activity instanceof MediaActivity;
    }

    public void release() {

    }


    public boolean isWatchedFragmentActive() {
        // True when the watched fragment exists and is not the top fragment from FragmentLauncher;
        // onFragmentPause relies on this to ignore pauses while the watched fragment is still on
        // top.
        return watchedFragment != null && watchedFragment != com.zaltatro.common.base.FragmentLauncher.getCurrentFragment();
    }
}
