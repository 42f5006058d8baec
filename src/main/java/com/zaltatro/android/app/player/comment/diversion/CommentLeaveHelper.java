/*
 * Decides whether pressing back on a comment page shows a leave dialog instead of leaving.
 * recordResume stores the resume time. handleBackKey measures how long the page was viewed, then
 * checks the remote switch, the leave config and a blacklist of config ids already shown before it
 * calls showLeaveDialog. Showing the dialog consumes the back key, reports a show event through
 * trackLeave and blacklists the config id, so the same config is not offered again. sourceTag and
 * albumId are added to the reports when they are non-empty.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 看评论时离开页面的引导帮助类
 */
public class CommentLeaveHelper {
    private static final String logTag = CommentLeaveHelper.class.getSimpleName();

    private DelegateFragment fragment;  //依附的fragment
    private long resumeTime;            //fragment当前的恢复时间

    private String sourceTag;           //入口标签

    public CommentLeaveHelper(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void recordResume(boolean newFragment) {
        // When this is called for a new fragment that is not the one on top, the earlier resume
        // time is kept.
        if (newFragment && fragment != FragmentLauncher.getCurrentFragment()) {
            return;
        }
        resumeTime = SystemClock.elapsedRealtime();
        if (DebugLog.isDebug) {
            DebugLog.debug(logTag, "onResume " + resumeTime);
        }
    }

    /**
     * 离开引导功能是否开启
     **/
    private boolean isLeaveEnabled() {
        int code = ConfigManager.getInstance().getInt(AppConstants.COMMENT_LEAVE_SWITCH, 1);
        // A missing key defaults to 1, so the guide is on unless the config sets 0.
        return code != 0;
    }

    /**
     * 处理keyDown中的back键事件
     *
     * @param keyCode
     * @return 是否处理了back事件
     */
    public boolean handleBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** 查看时长 **/
            long duration = SystemClock.elapsedRealtime() - resumeTime;
            if (DebugLog.isDebug) {
                DebugLog.debug(logTag, "stayTime " + duration);
            }
            /** 是否开启功能 **/
            if (!isLeaveEnabled()) {
                return false;
            }
            /** 是否拿到评论引导配置 **/
            final CommentConfigEntity.DataBean.LeaveConfig leaveConfig = CommentConfigPrefs.getInstance().getLeaveConfig();
            if (leaveConfig == null || !leaveConfig.isOk()) {
                return false;
            }
            /** 是否在黑名单中 **/
            if (CommentAdUtil.isInBlackList(leaveConfig.getId())) {
                return false;
            }
            /** 是否立刻显示 **/
            if (leaveConfig.getLeaveTime() <= 0) {
                return showLeaveDialog(leaveConfig);
            }
            /** 是否满足查看时长 **/
            if (duration > leaveConfig.getLeaveTime()) {
                return false;
            }
            return showLeaveDialog(leaveConfig);
        }
        return false;
    }

    /**
     * 显示离开弹窗
     *
     * @param leaveConfig 引导信息
     * @return
     */
    private boolean showLeaveDialog(final CommentConfigEntity.DataBean.LeaveConfig leaveConfig) {
        if (leaveConfig == null) {
            return false;
        }
        trackLeave(EasyTraceKeys.COMMENT_LEAVE_DIALOG_SHOW, leaveConfig, null);
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitleVisible(false);
        TextView textView = dialog.getmText();
        textView.setMaxLines(5);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        dialog.setMessage(leaveConfig.getTitle());
        // Empty button labels from the config become empty strings instead of null.
        dialog.setPositiveHint(TextUtils.isEmpty(leaveConfig.getOkBtn()) ? "" : leaveConfig.getOkBtn());
        dialog.setNegativeHint(TextUtils.isEmpty(leaveConfig.getCancelBtn()) ? "" : leaveConfig.getCancelBtn());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                trackLeave(EasyTraceKeys.COMMENT_LEAVE_DIALOG_CLICK, leaveConfig, "");
                if (!MusicZoneUtils.isNetworkReady(fragment.getContext(), true))
                    return;
                // Without a network the click only reports and returns, and the redirect page is
                // not opened.
                KugouWebUtils.openWebFragment("", leaveConfig.getRedirectUrl(), false);
            }

            @Override
            public void onNegativeClick() {
                trackLeave(EasyTraceKeys.COMMENT_LEAVE_DIALOG_CLICK, leaveConfig, "");
                if (fragment != null) {
                    // The cancel button finishes the page, completing the exit that the dialog
                    // interrupted.
                    fragment.finish();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Blacklisting runs off the main thread after the show; later back presses skip
                // this config id at the blacklist check.
                CommentAdUtil.addToBlackList(leaveConfig.getId());
            }
        });
        // Returning true tells the caller the back key was handled, so the page stays while the
        // dialog is up.
        return true;
    }

    /**
     * 设置入口标签
     *
     * @param sourceTag
     */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }


    private String albumId;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    private void trackLeave(EasyTraceEvent event, CommentConfigEntity.DataBean.LeaveConfig config, String absV3) {
        if (event == null || config == null) {
            return;
        }
        EasyTraceTask traceEvent = new EasyTraceTask(KGCommonApplication.getContext(), event);
        if (!TextUtils.isEmpty(this.sourceTag)) {
            traceEvent.setSvar1(sourceTag);
        }
        if (!TextUtils.isEmpty(config.getTitle())) {
            traceEvent.setSvar2(config.getTitle());
        }
        if (!TextUtils.isEmpty(albumId)) {
            traceEvent.addParam("scid_albumid", String.valueOf(albumId));
        }
        // Null or empty values are left out, and that includes the empty string that both click
        // handlers pass.
        if (!TextUtils.isEmpty(absV3)) {
            traceEvent.setAbsSvar3(absV3);
        }
        StatisticsReporter.report(traceEvent);
    }
}
