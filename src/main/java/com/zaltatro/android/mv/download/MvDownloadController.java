/*
 * Runs the MV download flow for one fragment. download checks network, online state, storage and
 * free space, prepareMv loads missing detail off the main thread, and resolveSelection compares
 * each quality with files the cache already knows. handleSelectionResult then either shows a
 * message or asks the fee flow whether the MV can be downloaded free. After the fee answer a
 * quality dialog opens, and choosing a quality resolves the file URL on an io thread before
 * dispatchDownloadJob adds the job on the main thread. These steps share the fragment, the lazily
 * built fee flow and a single pending download subscription.
 */
package com.zaltatro.android.mv.download;

import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.util.RxErrorHandlers;
import com.zaltatro.android.app.fanxing.spv.stat.MvDownloadStat;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.common.widget.MvSelectDialog.MvSelectEntity;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.count.DownloadCountTask;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.download.state.DownloadStateHelper;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMvDao;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MvDownloadController {
    private DelegateFragment fragment;
    /**
     * Holds only the latest URL request started by startDownload, and a new selection unsubscribes
     * the previous one before replacing it.
     */
    private Subscription subscription;
    private MvDownloadFeeFlow feeManager;

    public MvDownloadController(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A null mv does nothing. Each guard shows its own tip and returns, so at most one message
     * appears and nothing is fetched until every check passes. The download confirmation check
     * also returns, so the flow does not continue from here once that dialog is shown.
     */
    public void download(final MV mv) {
        if (mv == null) {
            return;
        }
        if (!NetworkChecker.isAllowed()) {
            NetworkChecker.showDeniedTip(1011);
            return;
        }
        if (!DisplayUtils.hasNetwork(fragment.getActivity())) {
            fragment.showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(fragment.getActivity());
            return;
        }
        if (DisplayUtils.shouldConfirmDownload(fragment.getActivity())) {
            DisplayUtils.showDownloadConfirm(fragment.getActivity(), "继续下载", 1);
            return;
        }
        if (!DisplayUtils.hasSdCard()) {
            KGApplication.showMsg("没有SD卡，暂时不能下载哦");
            return;
        }
        boolean hasEnoughMemory = DisplayUtils.hasSdCard();
        if (!hasEnoughMemory) {
            KGApplication.showMsg(fragment.getString(com.zaltatro.common.R.string.mv_save_no_sdcard));
            return;
        }
        // Passes the MV's size to hasEnoughMemory, which requires a margin above the converted
        // size rather than just enough room.
        if (!hasEnoughMemory(mv.getSize())) {
            LowMemoryUtil.showMemoryTip(fragment.getContext(),
                    com.zaltatro.common.R.string.low_memory_warning_content, 0l, 5);
            return;
        }
        // When no detail fetch is needed, prepareMv emits synchronously, so resolveSelection runs
        // before download returns; otherwise it runs later on the main thread.
        prepareMv(mv).subscribe(new Action1<MV>() {

            @Override
            public void call(MV mv) {
                resolveSelection(mv);
            }
        });
    }



    /**
     * Code -1 means no entity or no quality to choose, 0 that the entity reports all downloaded, 1
     * that it reports all in the download list, and 2 anything else. Codes 0 and 1 are decided
     * only after each cached file has marked its quality's state on the entity. For example, one
     * quality downloaded and another absent leaves code 2 and leads to the fee check.
     */
    private void resolveSelection(MV mv) {
        if (mv == null) {
            return;
        }
        MvSelectEntity entity = MvUtils.buildSelectEntity(mv);
        int code = -1;
        if (entity != null && entity.hasQuality()) {
            code = 2;
            List<KGFile> downloadFiles = CacheClearer.getMvFiles(mv);
            // The null test in the loop condition lets a null file list skip the marking, which
            // leaves code 2.
            for (int i = 0; downloadFiles != null && i < downloadFiles.size(); i++) {
                KGFile file = downloadFiles.get(i);
                entity.setDownloadState(CacheClearer.getDownloadState(file), AudioQuality.fromValue(file.getQualityValue()));
            }
            if (entity.isAllDownloaded()) {
                code = 0;
            } else if (entity.isAllInDownloadList()) {
                code = 1;
            }
        }
        // fall back to the locally stored value when the id is missing
        if (mv.getAudioId() == 0) {
            MV localMvInfo = LocalMvDao.queryByHash(mv.getMvHash());
            if (localMvInfo != null) {
                mv.setAudioId(localMvInfo.getAudioId());
            }
        }
        handleSelectionResult(code, mv, entity);
    }

    /**
     * Code 2 falls to the default branch and starts the fee check; -1 shows the invalid-resource
     * message instead.
     */
    private void handleSelectionResult(int code, MV mv, MvSelectEntity entity) {
        if (code != -1) {
            switch (code) {
                case 0: {
                    KGApplication.showMsg("MV已下载", R.drawable.dp0);
                    break;
                }
                case 1: {
                    KGApplication.showMsg("MV已在下载列表", R.drawable.dp0);
                    break;
                }
                default: {
                    payForMv(mv, entity);
                }
            }
        } else {
            KGApplication.showMsg("MV资源失效");
        }
    }

    /**
     * The fee result supplies canFree for the quality dialog. A user without a valid login is sent
     * to a route instead, and no dialog opens.
     */
    private void payForMv(MV mv, MvSelectEntity entity) {
        MvFeeRequest feeRequest = new MvFeeRequest();
        feeRequest.setMv(mv);
        feeRequest.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {

            @Override
            public boolean canHandle(MvFeeRequest paramd) {
                return false;
            }

            @Override
            public void onFeeResult(boolean canFree) {
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startFlutterRoute(fragment, "其他");
                } else {
                    showDownloadDialog(mv, entity, canFree);
                }
            }
        });
        getFeeManager().requestFee(feeRequest, 0);
    }

    /**
     * Created on first use and reused afterwards. The fragment's activity must be an
     * AbsFrameworkActivity, or the cast throws ClassCastException.
     */
    public MvDownloadFeeFlow getFeeManager() {
        if (this.feeManager == null) {
            feeManager = new MvDownloadFeeFlow(fragment, (AbsFrameworkActivity) fragment.getActivity());
        }
        return feeManager;
    }

    /**
     * The trace model tags this dialog's statistics as a single video item carrying the MV's
     * source name and id. A selection goes to startDownload, a login need goes to the same route
     * as in payForMv, and a paid quality goes to purchaseSingle.
     */
    private void showDownloadDialog(final MV mv, MvSelectEntity entity, boolean canFree) {
        DownloadTraceModel traceModel = new DownloadTraceModel();
        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        traceModel.setMediaType("视频");
        traceModel.setExtraInfo("下载弹窗");
        traceModel.setItemType(1);
        traceModel.setChannel(mv.getSourceName());
        traceModel.setMediaId(mv.getMvId());
        MvSelectDialog dialog = new MvSelectDialog(fragment.getContext(),
                entity, canFree, false, false, null, null, traceModel);
        dialog.setSelectCallback(new MvSelectDialog.SelectCallback() {


            @Override
            public boolean onSelect(AudioQuality info) {
                return startDownload(mv, info);
            }

            @Override
            public void onNeedLogin() {
                NavigationUtils.startFlutterRoute(fragment, "其他");
            }

            @Override
            public void onNeedPay(AudioQuality info) {
                purchaseSingle(mv, info);
            }

        });
        dialog.setSkinColor(SkinManager2.getInstance().getColor(SkinResourceType.DIALOG));
        dialog.showFromBottom();
    }

    /**
     * Unlike payForMv, this request carries the chosen quality and goes through startOtherFlow
     * rather than requestFee.
     */
    private void purchaseSingle(MV mv, AudioQuality info) {
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(mv);
        request.setQuality(info);
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public boolean canHandle(MvFeeRequest paramd) {
                return false;
            }

            @Override
            public void onFeeResult(boolean canFree) {

            }
        });
        getFeeManager().startOtherFlow(request);
    }

    /**
     * Returns true as soon as the request is scheduled, not when a job is added. The real outcome
     * is only logged, and errors are logged and shown as a failure tip.
     */
    private boolean startDownload(final MV mv, final AudioQuality info) {
        if (mv == null || info == null) {
            return false;
        }
        // Cancelling the earlier request means only the latest selection's result reaches
        // dispatchDownloadJob.
        RxUtils.unsubscribe(subscription);
        // The empty string only triggers the chain. map builds the file and requests its URL on an
        // io thread, keeping that work off the main thread, and the job is then added back on the
        // main thread.
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, KGFile>() {
                    @Override
                    public KGFile call(Object o) {
                        final KGFile file = mv.makeFile(info, false);
                        UrlRequester.requestUrl(file, info, mv);
                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGFile>() {
                       @Override
                       public void call(KGFile file) {
                           boolean result = dispatchDownloadJob(mv, info,file);
                           DebugLog.info("dltester", "下载视频result：" + result);
                       }
                   },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLog.info("dltester", "下载视频失败：" + throwable);
                                KGApplication.showMsg("下载失败");
                            }
                        });
        return true;
    }

    /**
     * Returns false for null input or when addJob yields no job. Status 0 is treated as a fresh
     * job: a message shows the file name, a task record is added if absent, the task state is
     * finished, a matching local MV is removed and the hash is marked added. Any other status
     * opens the download page or shows a toast, adds a missing task record and refreshes the list.
     * Both successful paths send a broadcast and report a count of 1.
     */
    private boolean dispatchDownloadJob(MV mv, AudioQuality info,KGFile file) {
        if (mv == null || info == null) {
                return false;
        }
        boolean isAddSucc = false;
        Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
        KGDownloadJob kgDownloadJob = DownloadManager2.addJob(file,
                FileHolderFactory.createMvDownloadHolder(initiator, ""), true);
        // These three steps run for any non-null job, whatever its status.
        if (kgDownloadJob != null) {
            com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setLastUpdateMvQuality(info.getValue());
            VideoFullPlayMatcher.report(2, mv.getMvId(), mv.getMvHash(), mv.getSource());
            CacheClearer.clearCache(file);
        }
        if (kgDownloadJob != null && kgDownloadJob.getStatus() == 0) {
            String msg = KGApplication.getContext().getString(
                    R.string.xv, FileUtils2.getFileName(file.getFilePath()));
            // The download page can open here only when a new task record was just written; an
            // existing record only shows the message.
            if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
                DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator,
                        file, mv.getAudioId(), false));
                if (PreferenceManager2.getInstance().shouldOpenDownloadPage()) {
                    NavigationUtils.showLocalAudiosForMv(fragment, msg);
                } else {
                    KGApplication.showMsg(msg, R.drawable.dp0);
                }

            } else {
                KGApplication.showMsg(msg, R.drawable.dp0);
            }
            DownloadTaskDao.finishDownloadTaskState(mv.getAudioId(),
                    file.getQualityValue(), 1);
            // 去除本地的相同
            DownloadManagerProgressListener.deleteLocalSameMV(file);
            isAddSucc = true;
            // Type 1 reports 2 and every other type reports 1, while the non-zero-status branch
            // always reports 1.
            MvDownloadStat.report(mv, mv.getType() != 1 ? 1 : 2, info);
            DownloadStateHelper.markAdded(mv.getMvHash());
        } else if (kgDownloadJob == null) {
            isAddSucc = false;
        } else {
            if (PreferenceManager2.getInstance().shouldOpenDownloadPage()) {
                NavigationUtils.showLocalAudiosForMv(fragment, null);
            } else {
                KGApplication.showMsg(
                        fragment.getContext().getString(com.zaltatro.common.R.string.download_start_mv_toast));
            }
            if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
                DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator,
                        file, mv.getAudioId(), false));
            }
            DownloadRefresher.getInstance().refresh();
            MvDownloadStat.report(mv, 1, info);
            isAddSucc = true;
        }

        if ((isAddSucc)) {
            Intent intent = new Intent(
                    "com.zaltatro.android.add_to_download_manager");
            BroadcastHelper.sendBroadcast(intent);

            DownloadCountTask boastDownloadNum = new DownloadCountTask("42130");
            boastDownloadNum.setEnabled(true);
            boastDownloadNum.setCountType(0);
            boastDownloadNum.setValue(1);
            boastDownloadNum.report();
        }

        return isAddSucc;
    }

    /**
     * The video size is converted before the comparison, and available space must exceed the need
     * by more than 50. For example, 200 available with 160 needed leaves 40, so the result is
     * false; with 100 needed it leaves 100, so the result is true. Space at or below the need
     * fails the first test before any subtraction matters.
     */
    public static boolean hasEnoughMemory(long videoSize) {
        long sdCardAvailableSize = DisplayUtils.getAvailableSdCardSize();
        long needSize = EditTextUtils.convertSize(videoSize);
        if ((sdCardAvailableSize <= needSize) || (sdCardAvailableSize - needSize <= 50)) {
            return false;
        }
        return true;
    }

    /**
     * A null MV yields a single null item, which resolveSelection ignores. Only when
     * shouldLoadDetail says so is the detail fetched on an io thread into the same MV object, with
     * delivery on the main thread, and errors go to the ignore handler rather than failing the
     * stream.
     */
    public static Observable<MV> prepareMv(MV mv) {
        if (mv == null) {
            return Observable.just((MV) null);
        } else {
            if (PlayerEngine.shouldLoadDetail(mv.getDownloadInfo(), mv.getExtraInfo())) {
                return Observable.just(mv)
                        .map(new Func1<MV, MV>() {
                            @Override
                            public MV call(MV mv) {
                                MvDetailProtocol.getMvDetail(mv);
                                return mv;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new RxErrorHandlers.OnErrorIgnoreHandler("MvDownload"));

            } else {
                return Observable.just(mv);
            }
        }
    }
}
