/*
 * Runs the menu and download flow for one MV shown in a fragment. showShareDialog opens the share
 * menu, and its callbacks handle favorite, download, not-interested, video ringtone and related
 * videos. A download moves through startDownload (device checks), prepareMv, prepareDownload
 * (quality entity and fee request), showSelectDialog (quality choice), downloadAsync (builds the
 * file and URL on an IO thread) and submitDownload (queues the job and writes database records on
 * the main thread). For non-paid users, loadSkinResource runs alongside the download flow. Its
 * result reaches the dialog through the shared selectDialog, loadReady and loadReportBean fields,
 * whichever of the two finishes last.
 */
package com.zaltatro.android.netmusic.mv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.api.RecommendRoomHelper;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.fanxing.spv.cache.MvRoomCacheHelper;
import com.zaltatro.android.app.fanxing.spv.cache.RecommendRoomManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.trace.DownloadApmTrace;
import com.zaltatro.android.download.state.DownloadStateHelper;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.ksplugin.loader.QualityLoader;
import com.zaltatro.android.ksplugin.horn.LoadReport;
import com.zaltatro.android.ksplugin.horn.LoadReportBean;
import com.zaltatro.android.mv.download.MvDownloadController;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.android.mv.event.MvNotInterestEvent;
import com.zaltatro.android.mv.list.MvFavoritePresenter;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.video.VideoBeanFactory;
import com.zaltatro.android.netmusic.discovery.video.VideoLinkHelper;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.player.core.config.PlayerCapability;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker;
import com.zaltatro.framework.musicfees.mvfee.MvFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.action.MvShareDialog;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each helper is bound to the MV, fragment and presenter given at construction, and every callback
 * acts on that same MV.
 */
public class MvDownloadHelper {
    private MV mv;
    private DelegateFragment fragment;
    private MvFavoritePresenter listener;
    /**
     * Read only in the constructor, where it sets the MV's selected flag.
     */
    private int mode;
    private String sourceTag;
    private String pageTag;
    private boolean limitedFlag = false;

    /**
     * Created lazily by getFeeManager, so one fee flow serves both the initial fee request and the
     * pay path.
     */
    private MvDownloadFeeFlow feeFlow;
    private Context context;

    /**
     * The longer constructor delegates here, so videoBean, which is final, is always assigned in
     * this constructor.
     */
    public MvDownloadHelper(Context context, DelegateFragment fragment, MV mv, MvFavoritePresenter listener, VideoBean videoBean, int mode, String sourceTag, String pageTag, boolean limitedFlag) {
        this.mv = mv;
        this.fragment = fragment;
        this.listener = listener;
        this.mode = mode;
        this.sourceTag = sourceTag;
        this.pageTag = pageTag;
        this.limitedFlag = limitedFlag;
        this.videoBean = videoBean;
        // Writes into the caller's MV object: selected becomes true only when mode is 1, and false
        // for any other mode.
        this.mv.selected = (this.mode == 1);
        this.context = context;
    }

    /**
     * Set by loadSkinResource only after a successful load; until then it is null and
     * updateDialogSkin does nothing.
     */
    private LoadReportBean loadReportBean;
    private boolean loadReady = false;
    /**
     * Holds the latest downloadAsync chain so that a new quality choice cancels any earlier one
     * that has not finished.
     */
    private rx.Subscription subscription;
    /**
     * Kept so showSelectDialog can refuse a second dialog while one is showing, and so
     * updateDialogSkin can reach the dialog later.
     */
    private MvSelectDialog selectDialog = null;

    /**
     * Only this constructor sets defaultScreen and albumAudioId; with the shorter one they stay
     * false and 0.
     */
    public MvDownloadHelper(Context context, DelegateFragment fragment, MV mv, MvFavoritePresenter listener, VideoBean videoBean, int mode, String sourceTag, String pageTag, boolean limitedFlag, boolean isDefaultScreen, int albumAudioId) {
        this(context, fragment, mv, listener, videoBean, mode, sourceTag, pageTag, limitedFlag);
        this.defaultScreen = isDefaultScreen;
        this.albumAudioId = albumAudioId;
    }

    /**
     * A non-null room changes the share menu: it is passed as a flag to the dialog, and
     * not-interested posts a room dislike instead of a video one.
     */
    public void setFanxingInfo(RecommendRoomHelper.RoomInfo2 roomInfo2) {
        this.roomInfo = roomInfo2;
    }

    private RecommendRoomHelper.RoomInfo2 roomInfo;

    public void showShareDialog() {
        // Callbacks read roomInfo when the user taps, not when the dialog opens, so setFanxingInfo
        // can still take effect after this call.
        MvShareDialog.shareMVIsDefaultScreen(fragment, mv, defaultScreen, roomInfo != null, new MvShareDialog.MvShareListener() {
            @Override
            public void onFavorite() {
                // With no valid user, the MV is also parked in a static field of VideoBeanFactory;
                // the presenter is called in both cases.
                if (!UserPrefs.hasValidUser()) {
                    VideoBeanFactory.pendingFavoriteMv = mv;
                }
                listener.playMv(mv, "歌曲菜单_红心");
            }

            @Override
            public void onDownload(View v) {
                // The menu tap is traced with svar1 "3" before startDownload, so the trace is sent
                // even when a later check stops the download.
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_MENU_DOWNLOAD).setSource(fragment.getSourcePath()).setSvar1(String.valueOf(3)));
                startDownload(mv, v);
            }

            @Override
            public void onNotInterested() {
                // Room case: only the dislike event is posted. Video case: videoBean must be
                // non-null, because its videoId is reported, cached and posted.
                if (roomInfo != null) {
                    EventBus.getDefault().post(new RecommendRoomManager.RoomDislikeEvent(roomInfo.roomId));
                } else {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.VIDEO_NOT_INTERESTED)
                            .setIvar1(String.valueOf(videoBean.videoId))
                            .setSvar1("视频"));
                    PlaylistCache.addNoInterestVideo(videoBean.videoId);
                    EventBus.getDefault().post(new MvNotInterestEvent(videoBean.videoId));
                }
            }

            @Override
            public void onRingtone() {
                // The fee request is blocking network work, so it runs on BackgroundExecutor; only
                // the branch that opens the ringtone screen switches back through
                // fragment.runOnUiThread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FeeResponse response = MvFeeUtils.requestMvFee(mv.getSingerName(), mv.getStatus(), mv.getGenre(), "download");

                        if (isValidResponse(response) && MvFeeChecker.isAvailable(response.getSongInfos().get(0))) {
                            // The URL is resolved on the background thread. An empty result gives
                            // the same unsupported message as a failed fee check.
                            final String url = VideoLinkHelper.getVideoUrl(videoBean);
                            fragment.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(url)) {
                                        ToastUtils.show(context, "抱歉，该视频暂不支持设置视频铃声");
                                    } else {
                                        NavigationUtils.startMvRingtoneActivity(fragment.getActivity(), mv, url, videoBean.quality);
                                    }
                                }
                            });
                        } else if (isValidResponse(response) && MusicFeeUtils.isBuyable(response.getSongInfos().get(0))) {
                            ToastUtils.show(context, "该MV为付费视频，需购买后设置");
                        } else if (isValidResponse(response) && !MvFeeChecker.hasCopyright(response.getSongInfos().get(0))) {
                            ToastUtils.show(context, "暂无版权，酷小狗玩命争取中");
                        } else {
                            ToastUtils.show(context, "抱歉，该视频暂不支持设置视频铃声");
                        }
                    }

                    // Valid means non-null, status 1 and exactly one song info; a response
                    // carrying two infos counts as invalid.
                    boolean isValidResponse(FeeResponse r) {
                        return r != null && r.getStatus() == 1 && r.getSongInfos() != null && r.getSongInfos().size() == 1;
                    }
                });
                // The click is reported at once, independent of the asynchronous fee result;
                // ivarr2 is the MV's extra info with a seconds suffix appended.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_RINGTONE_CLICK)
                        .setIvar1(String.valueOf(mv.status))
                        .setIvarr2(mv.getExtraInfo() + "秒"));
            }

            @Override
            public void onRelatedMv() {
                // Without network the method returns and no fragment is opened.
                if (!DisplayUtils.checkNetworkAvailable(fragment.getContext())) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putBoolean("is_from_video_album", true);
                // albumAudioId is 0 unless the eleven-argument constructor was used.
                bundle.putLong("album_audio_id", albumAudioId);
                // Writes into the host fragment's own arguments, which are dereferenced without a
                // null check, so the host must have an arguments bundle.
                if (TextUtils.isEmpty(fragment.getArguments().getString("key_identifier"))) {
                    fragment.getArguments().putString("key_identifier", fragment.getSourcePath());
                }
                bundle.putString("key_custom_identifier", "相关视频");
                fragment.startFragment(KanMVFragment.class, bundle);
            }

        });
    }

    /**
     * The flow is built from the fragment and its host activity at first use, so the fragment must
     * be attached by then.
     */
    private MvDownloadFeeFlow getFeeManager() {
        if (feeFlow == null) {
            feeFlow = new MvDownloadFeeFlow(fragment, fragment.getHostActivity());
        }
        return feeFlow;
    }

    /**
     * The gates run in order and the first failure shows its message and returns. A mobile-network
     * confirmation also returns, so the download does not continue from here after the user
     * confirms.
     */
    private void startDownload(MV mv, final View v) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.show(context, "未找到可用的网络连接");
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(context)) {
            DisplayUtils.showDownloadConfirm(context, "继续下载", 1);
            return;
        }
        if (!DisplayUtils.hasSdCard()) {
            ToastUtils.show(context, "没有SD卡，暂时不能下载哦");
            return;
        }
        if (!DisplayUtils.hasSdCard()) {
            ToastUtils.showRes(context, com.zaltatro.common.R.string.mv_save_no_sdcard);
            return;
        }
        // With too little free space, the required 50 MB is requested from CacheClearer, a tip is
        // shown and the method still returns, so the user must tap again.
        if (!hasEnoughMemory()) {
            CacheClearer.freeSpace(getRequiredMemory());
            LowMemoryUtil.showMemoryTip(context, com.zaltatro.common.R.string.low_memory_warning_content, 0, 5);
            return;
        }

        // 会员不需要加载
        if (!UserPrefs.isPaidUser()) {
            // Starts the skin load in parallel with prepareMv, so it can finish before or after
            // the select dialog appears.
            loadSkinResource();
        }

        // prepareDownload runs with the MV that prepareMv emits, not with the parameter passed in.
        MvDownloadController.prepareMv(mv).subscribe(new rx.functions.Action1<MV>() {
            @Override
            public void call(MV mv) {
                prepareDownload(mv, v);
            }
        });
    }

    /**
     * The result is a toast (already downloaded, already queued, or cannot be cached) or a fee
     * request that leads to the select dialog.
     */
    private void prepareDownload(MV mv, View v) {
        boolean isAnalyzed = false;
        final MvSelectDialog.MvSelectEntity entity = buildSelectEntity(mv);
        // An entity with no quality sizes leaves isAnalyzed false, which leads to the cannot-cache
        // message below.
        if (entity.hasQuality()) {
            isAnalyzed = true;
            List<KGFile> findFiles = CacheClearer.getMvFiles(mv);
            // Every local file marks its quality: a finished file marks it downloaded, and any
            // other state marks it downloading. For example, a finished SD file plus a partial HD
            // file gives SD downloaded and HD downloading.
            for (int i = 0; findFiles != null && i < findFiles.size(); i++) {
                KGFile f = findFiles.get(i);
                if (CacheClearer.getDownloadState(f) == CacheClearer.STATE_DOWNLOADED) {
                    entity.setDownloadState(CacheClearer.STATE_DOWNLOADED, AudioQuality.fromType(f.getQualityType()));

                } else {
                    entity.setDownloadState(CacheClearer.STATE_DOWNLOADING, AudioQuality.fromType(f.getQualityType()));
                }
            }
            if (entity.isAllDownloaded()) {
                KGApplication.showMsg("MV已下载", R.drawable.dp0);
            } else if (entity.isAllInDownloadList()) {
                KGApplication.showMsg("MV已在下载列表", R.drawable.dp0);
            } else {//弹资费，选品质
                // The fee check comes first. Its onFeeResult routes to login when no user is
                // signed in; otherwise it opens the select dialog, passing canPlay as the dialog's
                // fee flag.
                MvFeeRequest request = new MvFeeRequest();
                request.setMv(mv);
                request.setTag(new MvDownloadFeeFlow.PayDialogCallback() {
                    @Override
                    public boolean canHandle(MvFeeRequest request) {
                        // Returning false leaves handling of the request to the fee flow, which
                        // later calls onFeeResult or onPayDialogDismissed.
                        return false;
                    }

                    @Override
                    public void onFeeResult(boolean canPlay) {
                        //没有登录成功，返回
                        if (UserPrefs.hasValidUser() == false) {
                            KGSystemUtil.startLoginFragment(
                                    fragment.getContext(),
                                    false, "下载");
                            return;
                        }
                        showSelectDialog(entity, mv, v, canPlay);
                    }

                    @Override
                    public void onPayDialogDismissed() {
                        KGApplication.showMsg("该MV暂不支持下载");
                    }
                });
                getFeeManager().requestFee(request, 0);
            }
        }
        // Evaluated after the whole block, so this toast appears only when the entity had no
        // quality.
        if (!isAnalyzed) {
            KGApplication.showMsg("本 MV 暂时无法缓存", R.drawable.doy);
            return;
        }
    }

    /**
     * 显示选择窗口
     */
    private void showSelectDialog(MvSelectDialog.MvSelectEntity entity, final MV mv, View v, boolean showDialogFee) {
        // The anchor is the horizontal centre of the tapped view and its top edge on screen. For
        // example, a view at x 100 and 200 pixels wide gives x 200.
        final int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        loc[0] += v.getWidth() / 2;
        // Prevents stacking a second dialog while one is visible; the trace model and callbacks
        // below are not built in that case.
        if (selectDialog != null && selectDialog.isShowing()) {// 已经正在显示，直接退出
            return;
        }
        final DownloadTraceModel model = new DownloadTraceModel();
        model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        model.setMediaType("视频");
        model.setExtraInfo("下载弹窗");
        // Item type 1 marks the dialog trace; the pay path in checkFeeAndDownload sends item type
        // 0.
        model.setItemType(1);
        model.setChannel(mv.getSourceName());
        model.setExtraData(String.valueOf(mv.getStatus()));
        selectDialog = new MvSelectDialog(fragment.getContext(), entity, showDialogFee, false, false, loc,
                new KGBottomDialog.OnDialogChangeListener() {
                    @Override
                    public void onShow() {
                        // Applies the skin only if loading has already finished. Otherwise
                        // loadSkinResource applies it when it completes, while the dialog is still
                        // showing.
                        if (!UserPrefs.isPaidUser() && loadReady && loadReportBean != null) {
                            updateDialogSkin();
                        }
                    }

                    @Override
                    public void onDismiss(boolean flag) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                }, model);
        selectDialog.setSelectCallback(new MvSelectDialog.SelectCallback() {
            @Override
            public boolean onSelect(AudioQuality reqQuality) {
                // Returns true as soon as work is scheduled for a non-null quality, not when the
                // download succeeds.
                return downloadAsync(mv, reqQuality);
            }

            @Override
            public void onNeedLogin() {
                KGSystemUtil.startLoginFragment(fragment.getContext(), false, "下载");
            }

            @Override
            public void onNeedPay(AudioQuality fee) {
                // The pay path always sends its trace, because the flag is true.
                checkFeeAndDownload(fee, true, mv);
            }
        });
        selectDialog.setSkinColor(SkinManager2.getInstance().getColor(SkinResourceType.DIALOG));
        try {
            selectDialog.showFromBottom();
        } catch (Exception e) {
        }
    }

    /**
     * Called from both the dialog's onShow and the skin load completion, and acts only while the
     * dialog is showing with loaded data.
     */
    private void updateDialogSkin() {
        if (selectDialog == null || loadReportBean == null) {
            return;
        }
        if (selectDialog != null) {//下载弹框
            if (selectDialog.isShowing()) {//选品质弹框
                selectDialog.setFragment(fragment);
                selectDialog.setLoadReport(loadReportBean);
            }
        }
    }

    /**
     * Cancels any earlier pending chain so only the latest choice is submitted. The file and URL
     * are built on an IO thread and submitDownload runs on the main thread. Any error in the chain
     * shows the unsupported-download message.
     */
    private boolean downloadAsync(MV mv, AudioQuality quality) {
        if (mv != null && quality != null) {
            RxUtils.unsubscribe(subscription);
            subscription = rx.Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<String, KGFile>() {
                        @Override
                        public KGFile call(String s) {
                            // The file is built for the requested quality before its URL is filled
                            // in, and UrlRequester.fillUrl works on that same object.
                            KGFile file = mv.makeFile(quality, false);
                            UrlRequester.fillUrl(file, quality, mv);
                            return file;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<KGFile>() {
                        @Override
                        public void call(KGFile kgFile) {
                            submitDownload(mv, quality, kgFile);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            KGApplication.showMsg("该MV暂不支持下载");
                        }
                    });

            return true;
        }
        return false;
    }

    /**
     * Returns true when a job was created, whatever its state. A null job still updates the MV
     * database record but skips all task, toast and broadcast work.
     */
    private boolean submitDownload(MV mv, AudioQuality quality, KGFile file) {
        if (mv != null && quality != null) {
            boolean result = false;
            // The same Initiator, keyed by page, is used for the download holder and for any task
            // record created below.
            Initiator listener = Initiator.create(fragment.getPageKey());
            KGDownloadJob job = DownloadManager2.download(file, FileHolderFactory.createMvDownloadHolder(listener, ""), true);
            if (job != null) {
                MvTraceUtils.traceQualityDownload(quality);
                VideoFullPlayMatcher.saveRecord(2, mv.getStatus(), mv.getSingerName(), mv.getSourceName());
                // 移除缓存
                CacheClearer.clearCache(file);
            }
            // 添加到下载记录
            MV mvInfoInDB = MvDao.queryMv(mv.getSingerName());
            // An existing row counts only with a positive status and at least one hash; its
            // sizeLow and status are then copied into the MV.
            if (mvInfoInDB != null && mvInfoInDB.getStatus() > 0 && mvInfoInDB.getAllHashes().length > 0) {
                mv.setSizeLow(mvInfoInDB.getSizeLow());
                mv.setStatus(mvInfoInDB.getStatus());
            } else {
                // Inserts only when no row exists, and falls back to updateMv when a row exists or
                // the insert returns -1. For example, a row with status 0 gives -1 here, so the
                // update result is stored. The value stored through setSizeLow is later passed to
                // createTask and finishDownloadTaskState.
                long addMvDownload = (mvInfoInDB == null) ? MvDao.insertMv(mv) : -1L;
                mv.setSizeLow((addMvDownload == -1L) ? MvDao.updateMv(mv) : addMvDownload);
            }
            // When the job reports state 0, the code shows the file size, ensures a task record
            // exists, sets the task state for this quality, removes another local copy of the same
            // MV, and marks it downloaded.
            if (job != null && job.getState() == 0L) {
                result = true;
                String text = KGApplication.getContext().getString(R.string.xv, StringUtils.formatFileSize(file.getFileSize()));
                // For a new task record, the size toast can be hidden by preference; when the
                // record already exists, the toast always shows.
                if (DownloadTaskDao.getDownloadTaskByKey(file.getFileKey()) == null) {
                    DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(listener, file, mv.getSizeLow(), false));
                    if (!PreferenceManager2.getInstance().isDownloadToastHidden()) {
                        KGApplication.showMsg(text, R.drawable.dp0);
                    }
                } else {
                    KGApplication.showMsg(text, R.drawable.dp0);
                }
                DownloadTaskDao.finishDownloadTaskState(mv.getSizeLow(), file.getQualityType(), 1);
                DownloadManagerProgressListener.deleteLocalSameMV(file);
                MvRoomCacheHelper.recordDownload(mv, 1, quality);
                DownloadStateHelper.markDownloaded(mv.getSingerName());
            } else if (job != null) {
                KGApplication.showMsg(context.getString(com.zaltatro.common.R.string.download_start_mv_toast));
                if ((DownloadTaskDao.getDownloadTaskByKey(file.getFileKey())) == null) {
                    DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(listener, file, mv.getSizeLow(), false));
                }
                DownloadRefresher.getInstance().refresh();
                MvRoomCacheHelper.recordDownload(mv, 1, quality);
                result = true;
            }
            // The broadcast and the success APM trace are sent only when a job was created.
            if (result) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_to_download_manager"));
                DownloadApmTrace statTrace = new DownloadApmTrace("42130");
                statTrace.setSuccess(true);
                statTrace.setType(0);
                statTrace.setCount(1);
                statTrace.send();
            }
            return result;
        }
        return false;
    }

    /**
     * Which sizes fill each slot depends on the player. For a normal player not on the blacklist,
     * LE stays empty; SD, HD, SQ (sizeUrl) and RQ (sizeLq) are filled. On a limited player or a
     * blacklisted phone, LE takes sizeSq; a limited player fills only SD and HD.
     */
    private MvSelectDialog.MvSelectEntity buildSelectEntity(MV mv) {
        MvSelectDialog.MvSelectEntity entity = new MvSelectDialog.MvSelectEntity();
        if (mv == null) {
            return entity;
        }
        // A null genre becomes an empty string, so the entity never carries null here.
        entity.genre = (mv.getGenre() == null ? "" : mv.getGenre());
        if (PlayerCapability.isLimitedPlayer() || AudioEffectPreferences.getInstance().isPhoneInMvBlackList()) {
            entity.leSize = mv.getSizeSq();
        }
        entity.sdSize = mv.getSizeSd();
        entity.hdSize = mv.getSizeHd();
        if (!PlayerCapability.isLimitedPlayer()) {
            entity.sqSize = mv.getSizeUrl();
            entity.rqSize = mv.getSizeLq();

        }
        // Fallback when nothing above is usable: a non-limited player gets sizeSq as LE. A limited
        // player gets sizeUrl as SQ and, only if that is not positive, sizeLq as RQ.
        if (!entity.hasQuality()) {
            if (!PlayerCapability.isLimitedPlayer()) {
                entity.leSize = mv.getSizeSq();
            } else {
                entity.sqSize = mv.getSizeUrl();
                if (entity.sqSize <= 0) {
                    entity.rqSize = mv.getSizeLq();
                }
            }
        }

        // The entity limits its qualities for small screens or blacklisted phones.
        if (isSmallScreen()) {
            entity.limitForSmallScreen();
        }
        return entity;
    }

    private boolean isSmallScreen() {
        int[] screenSize = DisplayUtils.getScreenSize(context);
        // Uses the longer side, so orientation does not matter. For example, 480x800 counts as
        // small (800 <= 800) and 720x1280 does not.
        return (Math.max(screenSize[0], screenSize[1]) <= 800) || AudioEffectPreferences.getInstance().isPhoneInMvBlackList();
    }

    private boolean hasEnoughMemory() {
        long memBytes = getRequiredMemory();
        long memMB = memBytes / 1024 / 1024;
        // The comparison is strict and in whole MB: 52428800 bytes is 50 MB, so exactly 50 MB
        // available is not enough.
        return DisplayUtils.getAvailableSpaceMB() > memMB;
    }

    private long getRequiredMemory() {
        return 50 * 1024 * 1024;
    }

    /**
     * The pay path sends the request to the fee flow's other flow. canHandle sends the trace when
     * asked to, and returns false so the flow keeps handling the request.
     */
    private void checkFeeAndDownload(AudioQuality quality, boolean isShowBussinessDialog, final MV mv) {
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(mv);
        request.setQuality(quality);
        final boolean finalIsShowBussinessDialog = isShowBussinessDialog;
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public void onFeeResult(boolean canHandled) {
            }

            @Override
            public boolean canHandle(MvFeeRequest request) {
                if (finalIsShowBussinessDialog) {
                    DownloadTraceModel model = new DownloadTraceModel();
                    model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    model.setMediaType("视频");
                    model.setExtraInfo("下载弹窗");
                    model.setItemType(0);
                    model.setChannel(mv.getSourceName());
                    model.setExtraData(String.valueOf(mv.getStatus()));
                    model.sendTrace();
                }
                return false;
            }
        });

        getFeeManager().startOtherFlow(request);
    }

    /**
     * The resource loads on an IO thread. On the main thread, a loaded report sets loadReady and
     * loadReportBean and tries to skin the open dialog; a null or unloaded report leaves both
     * fields unchanged.
     */
    public void loadSkinResource() {
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, LoadReport>() {
                    @Override
                    public LoadReport call(String s) {
                        return new QualityLoader(KGApplication.getContext()).load(QualityHelper.getResourceKey());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoadReport>() {
                    @Override
                    public void call(LoadReport loadReport) {
                        if (loadReport != null && loadReport.isLoaded()) {
                            loadReady = true;
                            loadReportBean = QualityHelper.createBean(loadReport.loadCount);
                            updateDialogSkin();
                        }
                    }
                });

    }
    /**
     * Set only by the longer constructor; passed to the share dialog to choose its default-screen
     * behaviour.
     */
    private boolean defaultScreen;
    /**
     * Passed as album_audio_id when the related-videos page opens.
     */
    private int albumAudioId;

    private final VideoBean videoBean;
}
