/*
 * Decides when to check a musician task and shows a reward popup in the MediaActivity when one is
 * earned. checkAndTip serves task types 1 to 3 from a fragment. checkAndTipShare serves type 4,
 * using the share details held in static fields. Both paths reach checkAndTipInner on the lazily
 * created singleton, which stores the activity and type, cancels any earlier check and starts
 * TaskRunner. The reward callback re-checks canShowTip before showing, because the user may have
 * left the page meanwhile. release clears the activity, popup and pending check.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.task;

import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.comment.CommentInnerListFragment;
import com.zaltatro.android.app.player.comment.CommentMainFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.musician.tips.TipsPopupWindow;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Subscription;

public class TaskTipManager {
    private static volatile TaskTipManager instance;

    /**
     * Creates the single instance on first use. The static release and dismissPopup methods act on
     * it only if it exists.
     */
    public static TaskTipManager getInstance() {
        if (instance == null) {
            instance = new TaskTipManager();
        }
        return instance;
    }

    /**
     * Drops the activity and cancels any check in flight, so a late result cannot show a popup.
     * The instance is kept; the popup is dismissed and dropped so the next one uses the new activity.
     */
    public static void release() {
        if (instance != null) {
            instance.reset();
        }
    }

    /**
     * Hides the popup but keeps it, along with the activity and any pending check, so a later
     * reward can reuse it.
     */
    public static void dismissPopup() {
        if (instance != null) {
            if (instance.tipPopup != null) {
                instance.tipPopup.dismiss();
            }
        }
    }

    /**
     * The activity is nulled before the dismiss, so if the dismiss listener runs during this call
     * its null check skips the status-bar update.
     */
    private void reset() {
        activity = null;
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        // 取消异步任务
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private MediaActivity activity;
    private TipsPopupWindow tipPopup;
    /**
     * The task type of the latest check. canShowTip, the reward callback and the click statistics
     * all read it.
     */
    private int tipType = 0;
    private Subscription subscription;

    /**
     * Tasks count as enabled only for a logged-in user for whom either the musician task flag or
     * the musician flag equals 1.
     */
    public static boolean isTaskEnabled() {
        return UserPrefs.isLogin()
                && (PreferenceManager2.getInstance().getMusicianTaskFlag() == 1 || PreferenceManager2.getInstance().getMusicianFlag() == 1);
    }

    /**
     * Ties each task type to the pages where its tip may appear: 1 to the comment pages, 2 and 3
     * to the singer detail page, and 4 to the player or the singer detail page. Any other type is
     * never allowed.
     */
    private static boolean isFragmentAllowed(AbsFrameworkFragment fragment, int tipType) {
        if ((tipType == 1 && (fragment instanceof CommentMainFragment || fragment instanceof CommentInnerListFragment))
                || ((tipType == 2 || tipType == 3) && fragment instanceof SingerDetailFragment)
                || (tipType == 4 && (fragment instanceof PlayerFragment || fragment instanceof SingerDetailFragment))
                ) {
            return true;
        }
        return false;
    }

    /**
     * Static state for the share check. checkAndTipShare proceeds only once both flags are true
     * and mixId is positive, and it resets all five fields afterwards.
     */
    public static boolean shareReady;
    public static boolean infoReady;
    public static String sourceHash;
    public static String sourceName;
    public static long mixId;


    /**
     * 设置分享信息完成
     */
    public static void setShareInfo(String hash, String name,long mId) {
        // Marks the share details as ready. The details are consumed, and then cleared, by the
        // next checkAndTipShare call.
        infoReady = true;
        sourceHash = hash;
        sourceName = name;
        mixId = mId;
    }

    /**
     * 检查分享任务并提示，之后清空分享信息
     */
    public static void checkAndTipShare() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "checkAndTip share " + shareReady + " " + infoReady + " " + mixId);
        }
        // The share check runs only if the current fragment is the player or the singer detail
        // page inside a MediaActivity. Otherwise the share details are simply discarded.
        if (shareReady && infoReady && mixId > 0 && isTaskEnabled()){
            if (FragmentLauncher.getCurrentFragment() != null && (FragmentLauncher.getCurrentFragment() instanceof PlayerFragment || FragmentLauncher.getCurrentFragment() instanceof SingerDetailFragment) && FragmentLauncher.getCurrentFragment().getActivity() instanceof MediaActivity) {
                getInstance().checkAndTipInner((MediaActivity) FragmentLauncher.getCurrentFragment().getActivity(), 4, "","");
            }
        }
        // 清空
        mixId = 0;
        // The reset happens whether or not a check started. runShareTask already received the
        // hash, name and mixId as arguments, so clearing them does not affect a check in flight.
        sourceName = null;
        sourceHash = null;
        shareReady = false;
        infoReady = false;
    }

    /**
     * Starts a check for types 1 to 3 only when tasks are enabled, the fragment sits in a
     * MediaActivity and the type is allowed on that fragment.
     */
    public static void checkAndTip(DelegateFragment fragment, int type, Object taskKey, Object taskKeyExtra) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "checkAndTip ");
            DebugLog.logDebug("musician_task", fragment != null ? fragment.getClass().getSimpleName() : " null");
        }
        if (!TaskTipManager.isTaskEnabled()) {
            return;
        }
        if (fragment != null && fragment.getActivity() instanceof MediaActivity && isFragmentAllowed(fragment, type)) {
            getInstance().checkAndTipInner((MediaActivity) fragment.getActivity(), type, taskKey, taskKeyExtra);
        }
    }

    /**
     * 检测时条件是否满足
     */
    private boolean canShowTip() {
        // Requires the stored activity to be in the foreground and the current fragment to fit
        // tipType. This is checked both before the request and again before the popup appears.
        if (TaskTipManager.isTaskEnabled()
                && this.activity != null
                && this.activity.isInForeground()
                && FragmentLauncher.getCurrentFragment() != null
                && isFragmentAllowed(FragmentLauncher.getCurrentFragment(), tipType)) {
            return true;
        }
        return false;
    }

    private void checkAndTipInner(MediaActivity mediaActivity, final int type, final Object taskKey, final Object taskKeyExtra) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "checkAndTipInner type "+ type);
        }
        // The activity and type are stored first because canShowTip reads these fields rather than
        // its arguments.
        this.activity = mediaActivity;
        this.tipType = type;
        if (!canShowTip()) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "checkAndTipInner ok type "+ type);
        }
        if (tipType == 1 || tipType == 2 || tipType == 3
                || tipType == 4) {
            // Any earlier check is cancelled so that only the latest one can show a popup.
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
            TaskRunner.RewardCallback callback = new TaskRunner.RewardCallback() {
                @Override
                public void onResult(boolean isShow, int rewardCount) {
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("musician_task", "isShow " + isShow + " count " + rewardCount);
                    }
                    if (isShow) {
                        // 弹框
                        showTipPopup(rewardCount);
                    }
                }
            };
            // Type 4 reads the share details from the static fields, and taskKey and taskKeyExtra
            // are ignored. Types outside 1 to 4 start nothing.
            if (tipType == 4) {
                subscription = TaskRunner.runShareTask(sourceHash, sourceName, mixId, callback);
            } else {
                subscription = TaskRunner.runTask(tipType, taskKey, taskKeyExtra, callback);
            }
        }

    }

    /**
     * Runs on the main thread from the reward callback. If the page or foreground state has
     * changed since the check started, it does nothing.
     */
    private void showTipPopup(int rewardCount) {
        if (!canShowTip()) {
            return;
        }
        // The popup is created once per activity. reset drops it so that the next popup is built
        // on the new activity.
        if (tipPopup == null) {
            tipPopup = new TipsPopupWindow(activity);
            tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (activity != null && activity.getMainFragmentContainer() != null) {
                        activity.getMainFragmentContainer().updateSystemStatusBar();
                    }
                }
            });
        }
        // Switches the status bar style before showing the popup. The dismiss listener above
        // restores it through the main fragment container.
        StatusBarUtils.setLightStatusBar(activity, false);
        tipPopup.setMessage("完成音乐人任务啦，获得" + rewardCount + "点播放量。");
        tipPopup.showAutoDismiss(activity.getWindow().getDecorView());
        tipPopup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures in data collection are ignored so the statistics report below still
                // runs.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable throwable) {
                }
                reportClick(v);
            }

            public void reportClick(View view) {
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSICIAN_TASK_TIP_CLICK);
                StatisticsReporter.report(easyTraceTask.setSvar1(TaskTipManager.this.getTypeName(TaskTipManager.this.tipType)).setSvar2(String.valueOf(PreferenceManager2.getInstance().getMusicianAuthorId())));
            }
        });

        // Each shown popup reports the task type name and the musician author id, the same values
        // as the click event.
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSICIAN_TASK_TIP_SHOW);
        StatisticsReporter.report(easyTraceTask.setSvar1(getTypeName(tipType)).setSvar2(String.valueOf(PreferenceManager2.getInstance().getMusicianAuthorId())));
    }

    @Deprecated
    public static void clearLastTip(DelegateFragment fragment) {
        // Wipes the current user's reward times, so every type becomes allowed again. The fragment
        // is not used, and the call must come from a background thread because saveLastTimes
        // checks for that.
        TaskTimeStore.saveLastTimes("");
    }

    /**
     * Gives the label used in statistics. Types 2 and 3 share one label, and unknown types get a
     * fallback label.
     */
    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return "评论";
            case 2:
            case 3:
                return "动态";
            case 4:
                return "分享";
            default:
                return "未知";
        }
    }
}
