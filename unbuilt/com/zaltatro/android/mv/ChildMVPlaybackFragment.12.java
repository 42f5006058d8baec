package com.zaltatro.android.mv;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaltatro.android.ads.AdMessageHelper;
import com.zaltatro.android.ksplugin.horn.LoadReportBean;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.comment.CommentContract.CommentView;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingQuery.QueryCallback;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.favorite.MvFavoriteContract.MvActionListener;
import com.zaltatro.android.mv.favorite.MvFavoriteContract.OnMvActionListener;
import com.zaltatro.android.mv.player.MvPlayerContract.PlayerStateCallback;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout.ScrollListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.QualityItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager.PageChangeListener;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.kgplayer.apm.ApmErrorCode;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage.PageScrollListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout.OnScrollListener;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper.ScrollableContainer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentConfig(mNeedCachePreFragment = 5)
@FragmentId(fragmentId = 871081135)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
        implements OnMvActionListener, PlayerStateCallback, CommentView,
                    QueryCallback, ScrollListener, DriveModeFragment,
                    PageChangeListener, PageScrollListener,
                    OnScrollListener, ScrollableContainer {
    private boolean hasNewBundle;
    private long lastPlayPosition;

    private boolean qualityReloadFlag;
    private boolean qualityStatFlag;
    private boolean isUserChoseQuality;
    private boolean isQualityChanged;

    protected boolean fullScreen;

    protected boolean isBuffering;
    protected boolean isPlaying;

    protected boolean errorReported;
    protected int retryCount;

    protected boolean isReady;

    public int playState;

    private MvActionListener favoriteHelper;

    protected boolean autoSkipAd;
    private final Random random;

    protected MV currentMV;
    private String currentMvId;

    MomentsQualityAdapter momentsAdapter;
    private MvSelectDialog mvSelectDialog;
    public MvMatchController fanxingController;

    protected AdapterView.OnItemClickListener itemClickListener;

    private ServiceInstructionHandler instructionHandler;

    private final int enterRequestCode;
    private final int initialMode;
    private boolean commentPanelOpen;
    private boolean isAdReady;
    AbsFrameworkActivity activity;

    private Subscription downloadSubscription2;
    private Subscription commentSubscription;
    private LoadReportBean adInfo;
    private AudioQuality selectedQuality;

    public static Object sharedObject;
    protected Drawable cachedDrawable;
    ListView commentListView;
    private FrameLayout containerLayout;
    protected final Handler uiHandler;

    private class MvPlayRecord {
        public MV mv;
        public int source;
        public long startTime;
        public long playTime;

        MvPlayRecord(MV mv, int source, long startTime, long playTime) {
            this.mv = mv;
            this.source = source;
            this.startTime = startTime;
            this.playTime = playTime;
        }
    }

    private class UiInstructionHandler extends InstructionHandler {
        UiInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Instructions that arrive after the fragment is destroyed are dropped. Instruction 4
            // clears isAdReady before message 42 is sent. Instruction 5 is handled only when it
            // carries a String.
            if (ChildMVPlaybackFragment.this.destroyed) {
                return;
            }
            int what = instruction.what;
            if (what != 4) {
                if (what == 5 && instruction.obj instanceof String) {
                    ChildMVPlaybackFragment.this.handleTextInstruction((String) instruction.obj);
                }
            } else {
                ChildMVPlaybackFragment.this.isAdReady = false;
                AdMessageHelper.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
            }
        }
    }

    /**
     * This and the listeners below hold the fragment through a WeakReference, so a dialog or view
     * that outlives the fragment does not keep it alive. Each one also checks destroyed before
     * acting.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.destroyed) {
                // The refresh event is reported only when exactly 20 comments are shown, but the
                // refresh itself always runs.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(),
                            EasyTraceEvent.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.refreshComments();
            }
        }
    }

    private static class OnDialogDismissListener implements DialogInterface.OnDismissListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OnDialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // The dismiss is skipped while ignoreDialogDismiss is set. Message 45 is removed
            // before it is sent again, so only one copy is ever queued.
            if (fragment != null && !fragment.destroyed && !fragment.ignoreDialogDismiss) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.enabled) {
                    DebugLog.d("player-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
    }

    private static class OnDialogKeyListener implements DialogInterface.OnKeyListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OnDialogKeyListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // Only a back key press on ACTION_DOWN is consumed. The listener dismisses the dialog
            // itself and queues a single message 45. All other keys fall through.
            if (fragment != null && !fragment.destroyed && keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                dialog.dismiss();
                if (DebugLog.enabled) {
                    DebugLog.d("player-mv", "OnDialogKeyListener - onKey");
                }
                return true;
            }
            return false;
        }
    }

    private void showQualityMenu(View view) {
        logPlayback("qualitySwitch view:" + view);
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        if (!hasMvInfo(currentMV)) {
            return;
        }

        MvSelectDialog.MvSelectEntity dialog = createSelectEntity();
        if (!dialog.isValid()) {
            return;
        }

        // A second tap while the list is visible only hides it, so the menu toggles.
        if (commentListView.getVisibility() == View.VISIBLE) {
            hideListView();
            return;
        }

        // Qualities are listed in a fixed order, LE, SD, HD, SQ, RQ, and a quality appears only if
        // its size is positive. If none qualify, an empty list is still shown.
        List<QualityItem> qualityItems = new ArrayList<QualityItem>();
        if (dialog.leSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.LE));
        }
        if (dialog.sdSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.SD));
        }
        if (dialog.hdSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.HD));
        }
        if (dialog.sqSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.SQ));
        }
        if (dialog.rqSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.RQ));
        }
        momentsAdapter.setData(qualityItems);
        momentsAdapter.setSelectedQuality(currentMV.getQuality());
        momentsAdapter.notifyDataSetChanged();
        commentListView.setVisibility(View.VISIBLE);
        onProgressUpdate(0);
        MvTraceUtils.traceQualityMenuShow();
    }



    private void onQualityItemClick(AudioQuality quality) {
        if (DebugLog.enabled) {
            DebugLog.d("quality-dev", "onDefPopItemClick is called and quality is  " + quality);
        }
        if (quality == null || quality.equals(AudioQuality.UNKNOWN)) {
            return;
        }

        // Choosing the quality that is already playing does nothing, so there is no reload and no
        // statistics event.
        if (quality.equals(currentMV.getQuality())) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(activity)) {
            showToast("未找到可用的网络连接");
            return;
        }

        isUserChoseQuality = true;

        selectedQuality = quality;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.MV_QUALITY_SELECT).setSvar1(quality.getName()));

        // The choice is saved to preferences as well as applied here, so it outlasts this
        // playback.
        SettingPreferences.getInstance().setMvQuality(quality.getValue());

        updateDefinitionLabel(selectedQuality);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.on_select_mv_quality_changed"));
        // Play mode 6 restarts the reloaded MV from the start, so no resume point is kept. In
        // every other mode the current progress is stored in retryCount and the engine position in
        // lastPlayPosition, so the reload started below can resume.
        if (getPlayMode() == 6) {
            retryCount = 0;
        } else {
            int seekPosition = getPlayProgress();

            // If progress reads 0 in mode 1 while retryCount already holds a value, the earlier
            // resume point is kept. For example, a saved 42000 survives a second switch that
            // happens before progress is reported, instead of being reset to 0.
            if (seekPosition == 0 && (getPlayMode() == 1 && retryCount != 0)) {
                logPlayback("onQualitySelect seekPosition == 0");
            } else {
                retryCount = seekPosition;
                lastPlayPosition = PlayerEngine.getCurrentPosition();
            }
        }
        // These steps run before the reload: playState is reset to 0 and autoSkipAd is cleared, so
        // setAndPlayMV starts from a fresh state with the new quality.
        onFragmentResume2();
        isQualityChanged = true;
        qualityReloadFlag = true;
        qualityStatFlag = true;
        CacheClearer.onQualitySelected(selectedQuality);

        playState = 0;
        autoSkipAd = false;

        // The current APM play session is closed before the MV is reloaded, and startApmPlayMV
        // opens a new one only after setAndPlayMV. Each quality reload is therefore measured as
        // its own session.
        endApmPlayMV(ApmErrorCode.ErrorCode_3000);
        setAndPlayMV(getCurrentMV(), true);

        MvTraceUtils.traceQualitySwitch(quality);
        startApmPlayMV();
    }


    private void onFavoriteClick(View v) {
        // Repeat taps within 500 ms are blocked before any network check or statistics report.
        DisplayUtils.preventRepeatClick(v, 500);
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }

        final MV mv = getCurrentMV();
        if (mv != null) {
            if (!TextUtils.isEmpty(mv.getStatisticSource())) {
                StatisticsReporter.report(
                        new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_PLAYER_ACTION)
                                .setSource(mv.getStatisticSource()).setExtraInfo(mv.getMvId() + ":4")
                                .setIvar1("收藏"));
            } else {
                StatisticsReporter.report(
                        new EasyTraceTask(EasyTraceEvent.MV_PLAYER_ACTION).setIvar1("收藏"));
            }
            // A positive id is collected at once. Otherwise resolveMVHash runs on Schedulers.io()
            // and the id is checked again on the main thread. If it is still not positive, nothing
            // is collected.
            if (mv.getMvId() > 0) {
                favoriteHelper.collectMv(mv, "播放页");
            } else {
                // Any earlier lookup is cancelled first, so only the latest click can collect.
                // Both the success path and the error path cancel the subscription when they
                // finish.
                if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                    commentSubscription.unsubscribe();
                }
                commentSubscription = Observable.just(mv).observeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
                    @Override
                    public Integer call(MV v1) {
                        DebugLog.log("hash-mvplay", "onFavMvClick ---completeHashFromServer");
                        return resolveMVHash(v1);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (mv.getMvId() > 0) {
                            favoriteHelper.collectMv(mv, "播放页");
                        }
                        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                            commentSubscription.unsubscribe();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                            commentSubscription.unsubscribe();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Only a request to play while the engine is idle causes a resume. A false value is
        // ignored here.
        if (playing && !PlayerEngine.isPlaying()) {
            resumePlayback();
        }
    }

    @Override
    public void downloadWithDelay(final View anchor, final boolean isLandscape) {
        if (isLandscape && fullScreen) {
            initDefinition2();
            commentPanelOpen = true;
        }
        // In landscape the confirm step waits 500 ms, after any definition panel set up above.
        // Portrait starts it at once.
        if (isLandscape) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownloadWithConfirm(anchor);
                }
            }, 500L);
        } else {
            startDownloadWithConfirm(anchor);
        }
    }

    private void onDownloadClick(final View v) {
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1011);
            return;
        }
        if (! checkDownloadPermission()) {
            return;
        }
        downloadWithDelay(v, false);
    }

    private boolean checkDownloadPermission() {
        // When autoSkipAd is set, download is refused before any trace is recorded. The trace is
        // recorded before the network check, so it counts taps even when offline.
        if (autoSkipAd) {
            return false;
        }
        MV current = getCurrentMV();
        MvTraceUtils.traceDownloadClick(fullScreen, current);
        return DisplayUtils.checkNetwork(getContext());
    }

    protected boolean checkLogin(boolean fromOnCreate, String preFromPath) {
        // The network is checked before login state. When the user is not logged in, playback is
        // paused before the login page opens, and the caller gets false either way.
        if (!DisplayUtils.checkNetwork(getContext())) {
            return false;
        } else {
            if (!UserPrefs.isLogin()) {
                pauseBeforeLogin();
                KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), preFromPath);
                return false;
            } else {
                return true;
            }
        }
    }

    private void startDownloadWithConfirm(final View v) {
        if (DisplayUtils.isMobileNetwork(getActivity())) {
            DisplayUtils.showMobileNetworkDialog(getActivity(), "继续下载", 1, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Errors from the click collector are swallowed, so the download still starts
                    // after the mobile-network confirmation.
                    try {
                        DataCollector.getInstance().onClick(view);
                    } catch (Throwable throwable) {
                    }
                    startDownloadMV(currentMV, v);
                }
            });
        } else {
            startDownloadMV(currentMV, v);
        }
    }

    private void startDownloadMV(final MV mv, final View anchor) {
        if (!DisplayUtils.hasSdCard()) {
            KGApplication.showMsg("没有SD卡，暂时不能下载哦");
            return;
        } else if (!DisplayUtils.hasSdCard()) {
            KGApplication.showMsg(this.getString(com.zaltatro.common.R.string.mv_save_no_sdcard));
            return;
        } else if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        if (!hasEnoughStorage()) {
            // The pending instruction 9 is removed before a new one is sent, so repeated taps
            // leave only one queued. Nothing is downloaded after the low-memory warning.
            long threshold = getMemoryThreshold();
            instructionHandler.removeInstructions(9);
            instructionHandler.obtainInstruction(9, Long.valueOf(threshold)).send();
            LowMemoryUtil.showWarning(getContext(), com.zaltatro.common.R.string.low_memory_warning_content, 0L, 5);
            return;
        }
        // resetSubHandler runs only outside full screen, before the hash lookup starts.
        if (!this.fullScreen) {
            resetSubHandler();
        }
        downloadSubscription2 = Observable.just(mv).observeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
            @Override
            public Integer call(MV v1) {
                DebugLog.log("hash-mvplay", "startDownloadMV ---completeHashFromServer");
                return resolveMVHash(v1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer hashCompleteState) {
                // A hash state of 3 is treated as a network failure. It shows its own toast and
                // skips the dialog and the "cannot cache" message.
                if (hashCompleteState.intValue() == 3) {
                    ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.download_failed_by_net_error);
                    return;
                }
                boolean shouldShowDialog = false;
                if (hasMvInfo(mv)) {
                    if (!errorReported) {
                        logPlayback("startDownloadMV !isFromVList");
                    } else {
                        StatisticsReporter.report(new EasyTraceTask(
                                activity, EasyTraceEvent.MV_DOWNLOAD_VLIST));
                    }
                    EasyTraceTask.traceDownloadSource(0, getApplicationContext());
                    MvSelectDialog.MvSelectEntity dialog = createSelectEntity();
                    if (dialog.isValid()) {
                        List<KGFile> files = CacheClearer.getDownloadFiles(mv);
                        // The files list may be null, which the loop guard covers. Each existing
                        // file marks its quality in the entity as downloaded or queued before the
                        // all-done checks run.
                        for (int i = 0; files != null && i < files.size(); i++) {
                            KGFile file = files.get(i);
                            dialog.setDownloadState(CacheClearer.getDownloadState(file),
                                    AudioQuality.fromValue(file.getQualityType()));
                        }
                        // shouldShowDialog stays false only when the MV has no info or the entity
                        // is invalid. The "already downloaded" and "already in list" branches
                        // still count as handled.
                        shouldShowDialog = true;
                        if (dialog.isAllDownloaded()) {
                            KGApplication.showMsg("MV已下载", com.zaltatro.android.remix.R.drawable.dp0);
                        } else if (dialog.isAllInDownloadList()) {
                            KGApplication.showMsg("MV已在下载列表", com.zaltatro.android.remix.R.drawable.dp0);
                        } else {
                            MvFeeRequest request = new MvFeeRequest();
                            request.setMv(mv);
                            request.setCallback(new MvDownloadFeeFlow.PayDialogCallback() {
                                @Override
                                public boolean canHandle(MvFeeRequest request) {
                                    return false;
                                }

                                @Override
                                public void onFeeResult(boolean granted) {
                                    // The fee result is acted on only for a logged-in user.
                                    // Otherwise login is opened, and the download does not start
                                    // from this result.
                                    if (!UserPrefs.isLogin()) {
                                        KGSystemUtil.startLoginFragment(getContext(), false, "下载");
                                    } else {
                                        startRealDownload(dialog, mv, anchor, granted);
                                    }
                                }

                                @Override
                                public void onPayDialogDismissed() {
                                    KGApplication.showMsg("该MV暂不支持下载");
                                }
                            });

                            getFeeHelper().requestFee(request, 0);
                        }
                    }
                }
                if (!shouldShowDialog) {
                    KGApplication.showMsg("本 MV 暂时无法缓存", com.zaltatro.android.remix.R.drawable.doy);
                }
                if (downloadSubscription2 != null && !downloadSubscription2.isUnsubscribed()) {
                    downloadSubscription2.unsubscribe();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (downloadSubscription2 != null && !downloadSubscription2.isUnsubscribed()) {
                    downloadSubscription2.unsubscribe();
                }
            }
        });
    }

    private void startRealDownload(final MvSelectDialog.MvSelectEntity dialog, final MV mv, final View anchor, final boolean feeGranted) {
        int[] position = new int[2];
        logPlayback("startRealDown currentMv:" + mv);
        // The dialog gets an on-screen anchor only in full screen. Its x is the horizontal centre
        // of the first right panel, or of the tapped view when that panel is null. For example, a
        // panel at x=1800 with width 120 gives 1860. Outside full screen, position stays {0, 0}.
        if (fullScreen) {
            View landscapeAnchor = rightPanels[0] == null ? anchor : rightPanels[0];
            landscapeAnchor.getLocationOnScreen(position);
            position[0] = position[0] + landscapeAnchor.getWidth() / 2;
        }

        // A second request is ignored while a download dialog is already showing, so it does not
        // replace the visible one.
        if (mvSelectDialog != null && mvSelectDialog.isShowing()) {
            return;
        }

        DownloadTraceModel record = new DownloadTraceModel();
        record.setSourceType(DownloadTraceTypes.EasyTraceSourceType.Single);
        record.setSource("视频");
        record.setPage("下载弹窗");
        record.setCount(1);
        record.setName(currentMV.getMvName());
        record.setMixId(String.valueOf(currentMV.getMvId()));

        mvSelectDialog = new MvSelectDialog(getContext(),
                dialog, feeGranted, fullScreen, false, position, new KGBottomDialog.OnDialogChangeListener() {
            @Override
            public void onShow() {
                if(DebugLog.enabled){
                    DebugLog.d("DIALOG-DEV", "on download dialog show");
                }
                // In full screen, showing the dialog calls onProgressUpdate(0) and dismissing it
                // calls onProgressUpdate(1000). The two calls must stay paired.
                if (fullScreen) {
                    onProgressUpdate(0);
                } else {
                    // In portrait, the ad message is sent only for users who are not ad-free, once
                    // an ad is ready and its info is loaded.
                    if (!UserPrefs.isAdFree() && isAdReady && adInfo != null) {
                        sendPlayerMessage(42, adInfo);
                    }
                }
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onDismiss(boolean cancel) {
                if(DebugLog.enabled){
                    DebugLog.d("DIALOG-DEV", "on download dialog dismiss");
                }
                if (fullScreen) {
                    onProgressUpdate(1000);
                }
            }
        }, record);
        mvSelectDialog.setDownloadCallback(new MvSelectDialog.DownloadCallback() {
            @Override
            public boolean onQualitySelected(AudioQuality quality) {
                return startDownload(currentMV, quality);
            }

            @Override
            public void onNeedLogin() {
                pauseBeforeLogin();
                KGSystemUtil.startLoginFragment(getContext(), false, "下载");
            }

            @Override
            public void onNeedPay(AudioQuality quality) {
                requestMVFee(quality);
            }
        });
        mvSelectDialog.setSkinColor(SkinManager2.getInstance().getColor(SkinResourceType.DIALOG));
        // Failures while showing the dialog are logged and not rethrown, so the fragment survives
        // a dialog that cannot be attached.
        try {
            mvSelectDialog.setAutoDismiss(true);
            mvSelectDialog.showFromBottom();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
