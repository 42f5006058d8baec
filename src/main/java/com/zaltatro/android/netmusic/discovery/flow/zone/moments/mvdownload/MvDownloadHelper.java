/*
 * Runs the MV download flow behind a header button. onDownloadClick checks the network, offline
 * mode, SD card and free space, then prepares the MV through MvDownloadController.
 * checkAndDownload builds the quality entity, marks the qualities already downloaded and, unless
 * everything is downloaded or queued, sends a fee request whose result opens the quality dialog.
 * Picking a quality resolves the file's URL on an io thread, and completeDownload then starts the
 * job on the main thread, updates the MV row and task records, and reports stats. loadQuality
 * fetches a load report in the background, and the report reaches the dialog through
 * updateDialogData, whichever of load and dialog show comes last.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.stat.MvDownloadStat;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.count.DownloadCountTask;
import com.zaltatro.android.download.state.DownloadStateHelper;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.ksplugin.horn.LoadReport;
import com.zaltatro.android.ksplugin.horn.LoadReportBean;
import com.zaltatro.android.ksplugin.loader.QualityLoader;
import com.zaltatro.android.mv.download.MvDownloadController;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.config.quality.MvQualityHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MvDownloadHelper {
    private AbsFrameworkActivity activity;
    private DelegateFragment fragment;
    /**
     * Subscription of the newest URL-resolving chain; startDownloadAsync unsubscribes it before
     * starting another, so an earlier pick still resolving no longer reaches completeDownload.
     */
    private rx.Subscription icon;
    private ImageView icon2;
    /**
     * Written on the main thread by loadQuality together with qualityLoaded; the dialog receives
     * it only once both are set.
     */
    private LoadReportBean loadReport;
    /**
     * Created on first use by getFeeFlow and then reused for every fee request from this helper.
     */
    private MvDownloadFeeFlow feeFlow;
    /**
     * Holds the last dialog built; its isShowing state stops a second dialog from opening over a
     * visible one.
     */
    private MvSelectDialog selectDialog = null;
    private boolean qualityLoaded = false;

    /**
     * Keeps the fragment's host activity for toasts, dialogs and login; icon2 stays null when the
     * header lacks that view, which updateIcon tolerates.
     */
    public MvDownloadHelper(View headerView, DelegateFragment fragment) {
        this.fragment = fragment;
        this.activity = this.fragment.getHostActivity();
        this.icon2 = (ImageView) headerView.findViewById(R.id.f4u);
    }

    public void updateIcon(boolean isDownloadThis) {
        if (icon2 == null) {
            return;
        }
        icon2.setImageResource(isDownloadThis ? R.drawable.eq7 : R.drawable.eq6);
    }

    private MvDownloadFeeFlow getFeeFlow() {
        if (feeFlow == null) {
            feeFlow = new MvDownloadFeeFlow(this.fragment, this.activity);
        }
        return feeFlow;
    }

    /**
     * Blocks repeat taps on the anchor for 1000 ms and overwrites the MV's play and download URL
     * fields before handing it to ShareUtils; a null mv is passed on unchanged.
     */
    public void shareMv(MV mv, View anchor, boolean fullscreen) {
        DisplayUtils.preventDoubleClick(anchor, 1000);
        if (mv != null) {
            mv.playUrl = "11";
            mv.downloadUrl = "10";
        }
        if (fullscreen) {
            ShareUtils.shareMVIsFullScreen(fragment, mv, anchor);
        } else {
            ShareUtils.shareMVIsDefaultScreen(fragment, mv);
        }
    }

    /**
     * Each failed precondition shows a message and returns before any preparation. On low space a
     * background cache clear for getRequiredSpace bytes is started, but this tap still stops, so
     * the user must tap again after space is freed.
     */
    public void onDownloadClick(final MV mv, final View anchor, final boolean fullscreen) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, "未找到可用的网络连接");
            return;
        }

        if (DisplayUtils.isOfflineMode(activity)) {
            DisplayUtils.showOfflineModeDialog(activity, "继续下载", 1);
            return;
        }

        if (!DisplayUtils.hasSdCard()) {
            ToastUtils.show(activity, "没有SD卡，暂时不能下载哦");
            return;
        }

        if (!DisplayUtils.hasSdCard()) {
            ToastUtils.showResource(activity, com.zaltatro.common.R.string.mv_save_no_sdcard);
            return;
        }

        if (!hasEnoughSpace()) {
            // 清空缓存
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CacheClearer.freeSpace(getRequiredSpace());
                }
            });

            LowMemoryUtil.showMemoryTip(activity, com.zaltatro.common.R.string.low_memory_warning_content, 0L, 5);
            return;
        }

        // Free users outside fullscreen start the quality report load now, so it may already be
        // there when the dialog shows; onShow checks the same condition.
        if (!(fullscreen || UserPrefs.isPaidUser())) {
            loadQuality();
        }

        // Everything after this works on the prepared MV handed to the callback, not on the mv
        // argument.
        MvDownloadController.prepareMv(mv).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onPrepared((MV) o);
            }

            public void onPrepared(MV mv) {
                checkAndDownload(mv, anchor, fullscreen);
            }
        });
    }

    /**
     * Each stored file of the MV marks its quality's download state on the entity. A fully
     * downloaded or fully queued MV only gets a message. Otherwise a fee request runs, and its
     * callback opens login when no valid user exists, or the dialog with the fee success as
     * isFree. An entity without quality gets the cannot-cache message, because hasDownload is set
     * only inside the hasQuality branch.
     */
    private void checkAndDownload(final MV mv, final View anchor, final boolean fullscreen) {
        boolean hasDownload = false;
        final MvSelectDialog.MvSelectEntity entity = buildSelectEntity(mv);
        if (entity.hasQuality()) {
            List<KGFile> files = CacheClearer.getMvFiles(mv);
            // 设置已经下载的品质等级
            for (int i = 0; files != null && i < files.size(); i++) {
                KGFile file = files.get(i);
                entity.setDownloadState(CacheClearer.getDownloadState(file), AudioQuality.fromInt(file.getQuality()));
            }

            if (entity.isAllDownloaded()) { // 已经下载完成
                KGApplication.showMsg("MV已下载", R.drawable.dp0);
            } else if (entity.isAllInDownloadList()) { // 正在下载
                KGApplication.showMsg("MV已在下载列表", R.drawable.dp0);
            } else {
                final MvFeeRequest request = new MvFeeRequest();
                request.setMv(mv);
                request.setTag(new MvDownloadFeeFlow.PayDialogCallback() {
                    @Override
                    public boolean canHandle(MvFeeRequest currentRequest) {
                        return false;
                    }

                    @Override
                    public void onFeeResult(boolean success) {
                        if (!UserPrefs.hasValidUser()) {
                            KGSystemUtil.startLoginFragment(activity, false, "下载");
                            return;
                        }
                        showDownloadDialog(entity, mv, anchor, success, fullscreen);
                    }

                    @Override
                    public void onPayDialogDismissed() {
                        KGApplication.showMsg("该MV暂不支持下载");
                    }
                });
                getFeeFlow().requestFee(request, 0);
            }
            hasDownload = true;
        }
        if (!hasDownload) {
            KGApplication.showMsg("本 MV 暂时无法缓存", R.drawable.doy);
        }
    }

    /**
     * The anchor's on-screen position is handed to the dialog. When a dialog is already showing
     * the call returns at once, so repeated fee results cannot stack dialogs.
     */
    private void showDownloadDialog(final MvSelectDialog.MvSelectEntity entity, final MV mv, final View anchor, boolean isFree, final boolean fullscreen) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);

        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }

        DownloadTraceModel traceModel = new DownloadTraceModel();
        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        traceModel.setMediaType("视频");
        traceModel.setExtraInfo("下载弹窗");
        // Item type 1 marks this trace as the dialog one; buyQuality sends the same fields with
        // item type 0.
        traceModel.setItemType(1);
        traceModel.setChannel(mv.getSourceName());
        traceModel.setExtraData(String.valueOf(mv.getStatus()));
        selectDialog = new MvSelectDialog(activity, entity, isFree, fullscreen, false, loc, new KGBottomDialog.OnDialogChangeListener() {
            @Override
            public void onShow() {
                // Covers the case where the report loaded before the dialog appeared; otherwise
                // loadQuality's callback delivers it later.
                if (!(fullscreen || UserPrefs.isPaidUser())) {
                    if (qualityLoaded && loadReport != null) {
                        updateDialogData();
                    }
                }
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onDismiss(boolean isNeedRestart) {
            }
        }, traceModel);
        selectDialog.setSelectCallback(new MvSelectDialog.SelectCallback() {
            @Override
            public boolean onSelect(AudioQuality quality) {
                // Returns true once the asynchronous download is started, not when it succeeds.
                return startDownloadAsync(mv, quality);
            }

            @Override
            public void onNeedLogin() {
                KGSystemUtil.startLoginFragment(activity, false, "下载");
            }

            @Override
            public void onNeedPay(AudioQuality quality) {
                buyQuality(quality, true, mv);
            }
        });

        selectDialog.setSkinColor(SkinManager2.getInstance().getColor(SkinResourceType.DIALOG));
        // Any exception from showing the dialog is swallowed, leaving selectDialog set but not
        // showing.
        try {
            selectDialog.showFromBottom();
        } catch (Exception e) {
        }
    }

    /**
     * Called both from the dialog's onShow and from the end of the load; the isShowing and null
     * checks make the earlier of the two a no-op and let the later one deliver.
     */
    private void updateDialogData() {
        if (selectDialog != null && loadReport != null && selectDialog.isShowing()) {
            selectDialog.setFragment(fragment);
            selectDialog.setLoadReport(loadReport);
        }
    }

    public void dismissDialog() {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return selectDialog != null && selectDialog.isShowing();
    }

    /**
     * Returns false only for a null mv or quality, otherwise true right after subscribing. File
     * creation and URL lookup run on io, completeDownload runs on the main thread, and any error
     * along the way shows a download-failed message.
     */
    private boolean startDownloadAsync(final MV mv, final AudioQuality selQuality) {
        if (mv == null || selQuality == null) {
            return false;
        }

        RxUtils.unsubscribe(icon);
        // The single emitted item only starts the chain; prepareFile does not use its value.
        icon = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return prepareFile((String) o);
            }

            public KGFile prepareFile(String schema) {
                KGFile file = mv.makeFile(selQuality, false);
                UrlRequester.requestUrl(file, selQuality, mv);
                return file;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onFileReady((KGFile) o);
            }

            public void onFileReady(KGFile file) {
                completeDownload(mv, selQuality, file);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable t) {
                KGApplication.showMsg("下载失败");
            }
        });
        return true;
    }

    /**
     * The outcome depends on the job. With no job the method returns false and reports nothing.
     * Status 0 is handled as already downloaded: the task is recorded and marked finished, and the
     * local duplicate MV is deleted. Any other status shows the started toast, adds a missing task
     * and refreshes the list. Both non-null cases broadcast and report the count.
     */
    private boolean completeDownload(final MV mv, AudioQuality selQuality, final KGFile mvFile) {
        if (mv == null || selQuality == null) {
            return false;
        }
        boolean isGot = false;
        Initiator initiator = Initiator.create(fragment.getPageKey());
        KGDownloadJob job = DownloadManager2.startDownload(mvFile, FileHolderFactory.createMvDownloadHolder(initiator, ""), true);
        // Tracing and cache clearing happen only when the download manager returned a job.
        if (job != null) {
            // 记录 easy trace
            MvTraceUtils.traceQualityTap(selQuality);
            // 清空MV缓存
            CacheClearer.clearCache(mvFile);
        }

        // A stored row with positive status and at least one hash gives its sizeLow and status to
        // mv. Otherwise mv is inserted when no row exists, or updated when one exists or the
        // insert returns -1. The result lands in sizeLow, which later keys the task state.
        MV entity = MvDao.queryMv(mv.getSingerName());
        // 已经下载完成了
        if (entity != null && entity.getStatus() > 0 && entity.getAllHashes().length > 0) {
            mv.setSizeLow(entity.getSizeLow());
            mv.setStatus(entity.getStatus());
        } else {
            long id = entity == null ? MvDao.insert(mv) : -1L;
            mv.setSizeLow(id == -1 ? MvDao.update(mv) : id);
        }

        String message;
        if (job != null && job.getStatusCode() == 0) {
            isGot = true;
            message = KGApplication.getContext().getString(R.string.xv, StringUtils.getFileNameWithoutExt(mvFile.getFilePath()));
            // A newly added task shows the toast only when the user has not opted out; an existing
            // task always shows it.
            if (DownloadTaskDao.getDownloadTaskByKey(mvFile.getKey()) == null) {
                DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, mvFile, mv.getSizeLow(), false));
                if (!PreferenceManager2.getInstance().isUserOptedOut()) {
                    KGApplication.showMsg(message, R.drawable.dp0);
                }
            } else {
                KGApplication.showMsg(message, R.drawable.dp0);
            }
            DownloadTaskDao.finishDownloadTaskState(mv.getSizeLow(), mvFile.getQuality(), 1);
            DownloadManagerProgressListener.deleteLocalSameMV(mvFile);
            MvDownloadStat.report(mv, 1, selQuality);
            DownloadStateHelper.onMvDownloaded(mv.getSingerName());
        } else if (job == null) {
            isGot = false;
        } else {
            message = activity.getString(com.zaltatro.common.R.string.download_start_mv_toast);
            KGApplication.showMsg(message);
            if (DownloadTaskDao.getDownloadTaskByKey(mvFile.getKey()) == null) {
                DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, mvFile, mv.getSizeLow(), false));
            }
            DownloadRefresher.getInstance().refresh();
            MvDownloadStat.report(mv, 1, selQuality);
            isGot = true;
        }

        // Runs for both non-null job outcomes, telling listeners a download was added and counting
        // it once.
        if (isGot) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_to_download_manager"));
            DownloadCountTask stat = new DownloadCountTask("42130");
            stat.setEnabled(true);
            stat.setCountType(0);
            stat.setValue(1);
            stat.report();
        }
        return isGot;
    }

    /**
     * Allowed high qualities or lite mode offer leSize from the SQ size, while sq and rq sizes are
     * offered only when high qualities are not allowed. If that leaves no quality, the other case's sizes
     * are tried; with high qualities allowed rq is used only when sqSize <= 0.
     */
    private MvSelectDialog.MvSelectEntity buildSelectEntity(MV mv) {
        MvSelectDialog.MvSelectEntity entity = new MvSelectDialog.MvSelectEntity();
        if (mv != null) {
            String str;
            if (mv.getGenre() == null) {
                str = "";
            } else {
                str = mv.getGenre();
            }
            entity.genre = str;
            if (MvQualityHelper.isHighQualityAllowed() || AudioEffectPreferences.getInstance().isLiteMode()) {
                entity.leSize = mv.getSizeSq();
            }
            entity.sdSize = mv.getSizeSd();
            entity.hdSize = mv.getSizeHd();
            if (!MvQualityHelper.isHighQualityAllowed()) {
                entity.sqSize = mv.getSizeUrl();
                entity.rqSize = mv.getSizeLq();
            }
            if (!entity.hasQuality()) {
                if (!MvQualityHelper.isHighQualityAllowed()) {
                    entity.leSize = mv.getSizeSq();
                } else {
                    entity.sqSize = mv.getSizeUrl();
                    if (entity.sqSize <= 0) {
                        entity.rqSize = mv.getSizeLq();
                    }
                }
            }
            // Small or lite-mode screens then trim the offered qualities through
            // limitForSmallScreen, after all fallbacks.
            if (isSmallScreen()) {
                entity.limitForSmallScreen();
            }
        }
        return entity;
    }

    /**
     * Compares the longer screen side with 800: a 480x800 screen is small, 720x1280 is not. Lite
     * mode counts as small whatever the size.
     */
    private boolean isSmallScreen() {
        int[] size = DisplayUtils.getScreenSize(activity);
        boolean smallScreen = Math.max(size[0], size[1]) <= 800;
        return smallScreen || AudioEffectPreferences.getInstance().isLiteMode();
    }

    /**
     * The required bytes become megabytes: 52428800 / 1024 / 1024 = 50, so available space must be
     * strictly above 50; exactly 50 fails.
     */
    private boolean hasEnoughSpace() {
        return ((DisplayUtils.getAvailableSpaceMb()) > ((getRequiredSpace() / 1024) / 1024));
    }

    private long getRequiredSpace() {
        // 50 * 1024 * 1024 = 52428800, which fits in an int before widening to long.
        return 50 * 1024 * 1024;
    }

    /**
     * The callback only sends a trace with item type 0 when ifTrace is set and returns false from
     * canHandle. onFeeResult is empty, so this helper does nothing after the purchase flow ends.
     */
    private void buyQuality(final AudioQuality quality, final boolean ifTrace, final MV mv) {
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(mv);
        request.setQuality(quality);
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public boolean canHandle(MvFeeRequest request) {
                if (ifTrace) {
                    DownloadTraceModel traceModel = new DownloadTraceModel();
                    traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    traceModel.setMediaType("视频");
                    traceModel.setExtraInfo("下载弹窗");
                    traceModel.setItemType(0);
                    traceModel.setChannel(mv.getSourceName());
                    traceModel.setExtraData(String.valueOf(mv.getStatus()));
                    traceModel.sendTrace();
                }
                return false;
            }

            @Override
            public void onFeeResult(boolean isRequestFee) {
            }
        });
        getFeeFlow().startOtherFlow(request);
    }

    /**
     * Each call starts a new load that no field tracks, so it is never unsubscribed. A null or
     * not-loaded report leaves qualityLoaded and loadReport as they were.
     */
    public void loadQuality() {
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return fetchLoadReport((String) o);
            }

            public LoadReport fetchLoadReport(String s) {
                return new QualityLoader(KGApplication.getContext()).load(QualityHelper.getLoadKey());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onLoaded((LoadReport) o);
            }

            public void onLoaded(LoadReport loadReport) {
                if (loadReport != null && loadReport.isLoaded()) {
                    qualityLoaded = true;
                    MvDownloadHelper.this.loadReport = new LoadReportBean(loadReport.loadCount);
                    updateDialogData();
                }
            }
        });
    }
}
