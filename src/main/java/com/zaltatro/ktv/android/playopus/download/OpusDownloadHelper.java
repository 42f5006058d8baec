/*
 * Decides whether a work must be downloaded, and starts the download, keeping a state that both a
 * background check and a broadcast update. setOpusInfo stores the hash, time and a display title,
 * then looks up the stored state on a background thread. If the work is not downloaded the
 * download starts; otherwise a toast says it already is. A receiver registered in the constructor
 * marks the state done when a finish broadcast for this hash arrives, and closes the loading
 * dialog after a VIP purchase. release unregisters that receiver.
 */
package com.zaltatro.ktv.android.playopus.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.framework.musicfees.download.ChangeSongDownloader;
import com.zaltatro.framework.musicfees.download.DownloadDialog;

import java.lang.ref.WeakReference;

/**
 * 作品下载逻辑控制
 */
public class OpusDownloadHelper {
    /**
     * 0 means not downloaded. The finish broadcast sets 1, and the background lookup stores
     * whatever value it returns.
     */
    private int downloadState = 0;
    private String opusHash,opusTitle;
    /**
     * Volatile because it is written on the caller's thread and compared on the background thread.
     * Only the task still stored here may show a result.
     */
    private volatile Runnable hashCheckTask;
    private long opusTime;
    private DownloadDialog loadingDialog;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a finish broadcast for this helper's own hash counts; downloads of other works
            // are ignored.
            if ("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {    // 下载完成
                if (ChangeSongDownloader.isDownloadFinishedFor(intent, opusHash)) {
                    downloadState = 1;
                    if (getActivity() != null) ToastUtils.show(getActivity(), "作品下载完成");
                }
            } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * Held weakly so the helper doesn't keep a closed page alive; getActivity and startDownload
     * check it for null.
     */
    protected WeakReference<AbsFrameworkFragment> fragmentRef;

    public OpusDownloadHelper(AbsFrameworkFragment context) {
        fragmentRef = new WeakReference<>(context);
        // The receiver is live from construction on, so release is needed even if setOpusInfo is
        // never called.
        registerReceiver(); // 初始化时注册广播
    }

    public AbsFrameworkFragment getFragment() {
        return fragmentRef.get();
    }

    public Activity getActivity() {
        AbsFrameworkFragment absFrameworkFragment = fragmentRef.get();
        if (absFrameworkFragment == null) return null;
        return absFrameworkFragment.getActivity();
    }

    /**
     * 设置作品详情
     */
    public void setOpusInfo(OpusBaseInfo opus) {
        // The title is "<nickname> - <name>" when the work has a player, else just the name. With
        // a null opus only the title is cleared and an earlier hash stays, so the check can still
        // run and startDownload then shows the cannot-download toast.
        if (opus != null) {
            opusHash = opus.getOpusHash();
            opusTime = opus.getOpusTime();
            StringBuffer sb = new StringBuffer();
            if (opus.getPlayer() != null) {
                sb.append(opus.getPlayer().getNickname()).append(" - ");
            }
            sb.append(opus.getOpusName());
            opusTitle = sb.toString();
        }else {
            opusTitle = null;
        }
        // 下载的状态
        checkDownloadState();
    }

    /**
     * 查询下载状态
     */
    private void checkDownloadState() {
        // Without a hash, nothing is looked up and no download starts.
        if (StringUtils.isEmpty(opusHash)) {
            return;
        }
        hashCheckTask = new Runnable() {
            @Override
            public void run() {
                downloadState = ChangeSongDownloader.getDownloadedState(opusHash);
                // A newer setOpusInfo call or release replaces or clears hashCheckTask, so a stale
                // lookup still stores its state but shows nothing.
                if (hashCheckTask != this) return;
                showDownloadResult();
            }
        };
        BackgroundExecutor.getInstance().execute(hashCheckTask);

    }

    /**
     * 开始下载
     */
    private void startDownload() {
        if (getActivity() == null) return;
        if (StringUtils.isEmpty(opusHash) || StringUtils.isEmpty(opusTitle)){
            ToastUtils.show(getActivity(), "作品暂时无法下载，请稍后再试");
            return;
        }
        ToastUtils.show(getActivity(), "作品下载中");
        Initiator initiator;
        if (getFragment() != null) {
            // The download is credited to the page's key, with a fixed fallback when the page is
            // gone.
            initiator = Initiator.create(getFragment().getPageKey());
        }else{
            initiator = Initiator.create(4L);
        }
        ChangeSongDownloader.startChangeDownload(initiator, opusTitle, opusHash,opusTime);
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.android.action.buy_vip_success");
        BroadcastHelper.register(downloadReceiver, filter);
    }

    /**
     * 反注册广播
     */
    public void unregisterReceiver() {
        BroadcastHelper.unregister(downloadReceiver);
        downloadReceiver = null;
    }

    /**
     * 释放内存
     */
    public void release(){
        // Clearing the task first makes any lookup still running skip its result.
        hashCheckTask = null;
        unregisterReceiver();
        if (loadingDialog != null) loadingDialog = null;
    }


    public void dismissDialogOnResult(Intent intent) {
        // The intent is not read. The loading dialog closes only when change-download is enabled.
        if (ChangeSongDownloader.isChangeDownloadEnabled()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 显示下载的状态
     */
    private void showDownloadResult() {
        if (downloadState == 0) {    //未下载
            startDownload();
        } else {
            if (getActivity() != null) {
                ToastUtils.show(getActivity(), "作品已下载");
            }
        }
    }


}
