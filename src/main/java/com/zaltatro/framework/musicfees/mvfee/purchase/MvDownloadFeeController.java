/*
 * Checks which of a batch of MV files may be downloaded and sends each file to the matching path:
 * direct download, single-MV purchase, or membership purchase. startDownloadCheck queries fees off
 * the main thread, and handleCheckResult sorts the results into a FileGroups instance. That
 * instance is shared by the dialog and payment callbacks so they know which files to download
 * after a purchase. Files reach the host only through the ProgressListener, and the listener's
 * progress state doubles as the signal that the user has abandoned the check. release must be
 * called to cancel the query, the payment callbacks and the dialogs.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.BuyMvCallBackDelegate;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker2;
import com.zaltatro.framework.musicfees.mvfee.MvFeeManager;
import com.zaltatro.framework.musicfees.mvfee.MvFeeStatistics;
import com.zaltatro.framework.musicfees.mvfee.MvFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.musicfees.ui.dialog3.SimpleTextBuilder;
import com.zaltatro.framework.scan.ScanUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MvDownloadFeeController extends MvDownloadFeeFlow {

    /**
     * Held so release can unsubscribe a fee query that is still running.
     */
    private Subscription subscription3;
    /**
     * Created lazily by ensureLoggedIn and reused, so only the most recently registered payment
     * callback is active.
     */
    private MvFeeChecker2 feeRequester;
    /**
     * May be null; every call through it is guarded, so with no listener nothing is downloaded and
     * isProgressShowing reports false.
     */
    private ProgressListener listener;
    private BuyMvCallBackDelegate payWebHelper;
    /**
     * The membership dialog; it is dismissed before a new one replaces it, so at most one is
     * shown.
     */
    private SimpleTextBuilder dialog2;
    private MvDownBuyDialog payDialog;

    public MvDownloadFeeController(DelegateFragment delegate, AbsFrameworkActivity activity) {
        super(delegate, activity);
    }

    @Override
    protected String getSourceTag() {
        // Passed with every MvFeeManager query event so those events are attributed to the
        // download flow.
        return "download";
    }

    @Override
    protected void onFeeQueryResult(FeeResponse response, MvFeeRequest request, int type) {

    }

    @Override
    protected void applyFeeResult(MvFeeRequest request, boolean free) {
    }

    @Override
    protected void clearPendingRequest() {
        super.clearPendingRequest();
        // Also closes the single-MV purchase dialog so it does not outlive the cleared request.
        dismissPayDialog();
    }

    public void startDownloadCheck(final List<KGFile> files) {

        // Resets the trace before any query events for this batch are reported.
        MvFeeManager.resetTrace();

        // 显示进度条
        showProgress();
        showLoading();

        // buildFeeRequest runs on an IO thread because it performs the fee request. The result is
        // handled on the main thread, where the dialogs are created. On error the loading state
        // and progress are cleared, so the screen is not left waiting.
        subscription3 = Observable
                .just(files)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<KGFile>, FeeResponse>() {
                    public FeeResponse call(List<KGFile> kgFiles) {
                        return buildFeeRequest(kgFiles);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeeResponse>() {
                    public void call(FeeResponse response) {
                        handleCheckResult(response, files);
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable throwable) {
                        dismissLoadingNow();
                        MvFeeManager.onQueryError("", getSourceTag());
                        hideProgress();
                    }
                });

    }

    /**
     * Builds one request entry per file, in the same order as the list, so response entry i
     * describes files.get(i). Each entry carries the file's hash and a key derived from its path.
     */
    private FeeResponse buildFeeRequest(List<KGFile> files) {

        List<FeeResult> requestFeeResults = new ArrayList<>();

        for (KGFile kgFile : files) {
            FeeResult feeResult = new FeeResult();
            feeResult.setFileKey(ScanUtils.getFileKey(kgFile.getFilePath()));
            feeResult.setHash(kgFile.getHash());
            requestFeeResults.add(feeResult);
        }

        return MvFeeUtils.requestFee(requestFeeResults, "download");

    }

    /**
     * 检查请求回来的文件收费情况
     */
    private void handleCheckResult(FeeResponse response, final List<KGFile> files) {

        // If the progress indicator has already been hidden, the user abandoned the check while
        // the query ran, so the result is discarded and reported as cancelled.
        if (!isProgressShowing()) {

            dismissLoading();
            MvFeeManager.onQueryCancelled("", getSourceTag());
            return;
        }

        // 隐藏进度条
        hideProgress();

        if (response == null || response.getStatus() != 1) {
            MvFeeManager.onQueryFailed(response, "", getSourceTag());
            ensureLoggedIn(response);
            return;
        }

        // Results are matched to files by index, so a count mismatch makes every pairing
        // unreliable. For example, 3 results for 2 files stops the whole batch with nothing
        // downloaded.
        if (response.getData() == null || response.getData().size() != files.size()) {
            MvFeeManager.onResultMismatch();
            dismissLoadingNow();
            return;
        }

        completeLoading();

        List<SongInfo2> infoList = response.getData();
        int infoSize = infoList.size();
        SongInfo2 singleInfo;
        KGFile kgFile;
        // The exist* flags record which kinds of file occur anywhere in the batch. Only these
        // flags pick the dialog that is shown after the loop.
        boolean isFreeFile, existPayFile = false, existExistFile = false, existSqFile = false, existBluFile = false;

        FileGroups groups = new FileGroups();
        groups.freeFiles = new ArrayList<KGFile>();
        groups.ownFiles = new ArrayList<KGFile>();
        groups.vipFiles = new ArrayList<PendingFile>();
        groups.sqFiles = new ArrayList<KGFile>();

        for (int i = 0; i < infoSize; i++) {

            isFreeFile = false;
            singleInfo = infoList.get(i);
            kgFile = files.get(i);

            // 根据返回的结果不分情况收费
            if (MvFeeChecker.isFree(singleInfo)) {
                isFreeFile = true;
            } else {
                // A non-free file that needs buying and has price info is a single-purchase file.
                // Any other non-free file goes to ownFiles, the membership-only group.
                if (MusicFeeUtils.isNeedBuy(singleInfo.getPrivilege()) && singleInfo.getPriceInfo() != null) {
                    existPayFile = true;
                    MvPayInfoEntity statInfo = new MvPayInfoEntity();
                    statInfo.mvTitle = kgFile.getMvName();
                    statInfo.mvThumbnail = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), kgFile.getImageUrl(), 2, false);
                    statInfo.mvId = singleInfo.getMvId();
                    statInfo.mvHash = singleInfo.getMvHash();
                    statInfo.fxPrice = singleInfo.getPriceInfo().fxVipPrice;
                    statInfo.pkgPrice = singleInfo.getPriceInfo().vipPrice;
                    statInfo.rglPrice = singleInfo.getPriceInfo().price;
                    groups.vipFiles.add(new PendingFile(kgFile, statInfo, singleInfo.getPriceInfo()));
                } else {
                    existExistFile = true;
                    groups.ownFiles.add(kgFile);
                }
            }

            // This check runs after the pricing branch, so one file can be in both vipFiles or
            // ownFiles and sqFiles. An unpaid user's file at SQ or above is never treated as free.
            // Exactly SQ sets existSqFile, and any higher quality sets existBluFile.
            if (MvFeeChecker.isSqRestricted(singleInfo)) {

                if (kgFile.getQuality() >= AudioQuality.SQ.getType() && !UserPrefs.isPaidUser()) {
                    isFreeFile = false;
                    groups.sqFiles.add(kgFile);
                    if (kgFile.getQuality() == AudioQuality.SQ.getType()) {
                        existSqFile = true;
                    } else {
                        existBluFile = true;
                    }
                }

            }

            if (isFreeFile) {
                groups.freeFiles.add(kgFile);
            }

        }

        // Priority is single purchase, then membership, then SQ membership. For files A free, B
        // priced and C membership-only, only B's pay dialog appears and A downloads at once. C is
        // not offered here.
        if (existPayFile) {
            // Only the first priced file is offered for purchase, even when several are priced.
            PendingFile pf = groups.vipFiles.get(0);
            showPayDialog(activity, groups, pf);

            // 下载全部免费歌曲
            downloadFiles(groups.freeFiles);
        } else {

            if (existExistFile) {
                groups.sqVip = false;
                showVipDialog(groups, activity,"开通会员即可下载MV", "开通会员", "独家MV下载");
                // 下载全部免费歌曲
                downloadFiles(groups.freeFiles);
            } else {

                // With nothing to pay for, the free files download and the progress is finished.
                if (!existSqFile && !existBluFile) {

                    downloadFilesAndFinish(groups.freeFiles);

                } else {

                    groups.sqVip = true;

                    // If the batch mixes SQ and higher-quality files, the higher-quality label is
                    // chosen.
                    String vipTypeName = existBluFile ? "蓝光" : "超清";
                    String msg = activity.getString(com.zaltatro.common.R.string.mv_sq_vip_toast, vipTypeName);
                    showVipDialog(groups, activity, msg, "开通豪华VIP", vipTypeName + "MV下载");

                    downloadFiles(groups.freeFiles);

                }

            }
        }

        MvFeeManager.onQuerySuccess("", false, getSourceTag());
    }

    private void showPayDialog(final AbsFrameworkActivity activity, final FileGroups groups, final PendingFile pending) {

        // checkFxInfo reports the second membership state asynchronously, so the dialog is built
        // inside the callback. Any earlier pay dialog is dismissed first.
        checkFxInfo(new FxCheckCallback() {
            @Override
            public void onResult(final boolean vipFlag) {
                final MvPayInfoEntity statInfo = pending.payInfo;
                final SongInfo2.PriceInfo price = pending.priceInfo;
                statInfo.isKugouVip = UserPrefs.isMusicVipActive();
                statInfo.isFanXinVip = vipFlag;
                dismissPayDialog();
                payDialog = new MvDownBuyDialog(activity);
                // The extra content is visible only when the user holds either membership.
                payDialog.setContentVisible(statInfo.isKugouVip || statInfo.isFanXinVip);
                payDialog.bind(activity.getDelegate().getCurrentFragment(), statInfo);
                payDialog.setButtons(
                        PriceFormatter.formatBuyPrice(price),
                        PriceFormatter.getPriceText(price, statInfo.isFanXinVip),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable e) {
                                }

                                // The first button opens the single-MV purchase page for this
                                // pending file.
                                openVipPage(fragment.getContext(), pending, statInfo);
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable e) {
                                }

                                // The second button takes the membership route, which on success
                                // downloads the ownFiles group rather than this pending file.
                                groups.cancelled = false;
                                ensureLoggedIn(groups);
                            }
                        });
                payDialog.show();
            }
        });
    }

    private void dismissPayDialog() {

        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    private void openVipPage(Context context, final PendingFile pending, final MvPayInfoEntity statInfo) {

        // Created on first use and reused, so later purchases share one callback registration.
        if (payWebHelper == null) {
            payWebHelper = new BuyMvCallBackDelegate();
        }

        payWebHelper.start(new BuyMvCallBackDelegate.BuyMvCallback() {
            @Override
            public void onMvBuySuccess() {

                dismissPayDialog();
                ArrayList<KGFile> vipFiles = new ArrayList<>();
                vipFiles.add(pending.file);
                // After a single-MV purchase, only that one file is downloaded and the progress is
                // finished.
                downloadFilesAndFinish(vipFiles);
            }

            @Override
            public void onPrepare() {

                String url = ConfigManager.getInstance().getConfig(AppConstants.MV_BUY_PAGE_URL);
                // A configured purchase page URL wins. The built-in address is used only when the
                // setting is empty.
                if (TextUtils.isEmpty(url)) {
                    url = "https://h5.musicapp.example/apps/vo-activity/9ce09f30-cafb-11ea-9a61-e91e400cc210/index-android.html";
                }

                KugouWebUtils.openMvBuyPage(context, url, true, statInfo);
                MvFeeStatistics.reportMvFee(statInfo.mvHash, 4002, 306001, 209501);
            }

            @Override
            public void onVipBuySuccess() {

            }
        });

    }

    /**
     * The listener is called on the background executor's thread, not the main thread. Progress is
     * left untouched because other dialogs may still lead to downloads.
     */
    private void downloadFiles(final ArrayList<KGFile> files) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    listener.onFilesReady(files);
                }
            }
        });
    }

    /**
     * Wraps the hand-off in show and hide progress calls, all on the executor thread, marking the
     * end of this download flow.
     */
    private void downloadFilesAndFinish(final ArrayList<KGFile> files) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                showProgress();

                if (listener != null) {
                    listener.onFilesReady(files);
                }

                hideProgress();
            }
        });
    }

    private void hideProgress() {

        if (listener != null) {
            listener.hideProgress();
        }
    }

    private boolean isProgressShowing() {

        if (listener != null) {
            return listener.isProgressShowing();
        } else {
            return false;
        }
    }

    private void showProgress() {

        if (listener != null) {
            listener.showProgress();
        }
    }

    /**
     * The sqVip flag picks the label, the VIP level and the reported event pair. The false case is
     * the plain membership dialog and the true case is the SQ membership dialog.
     */
    private void showVipDialog(final FileGroups groups, Context context, String title, String want, String did) {

        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }

        String donot = groups.sqVip ? "会员畅享" : "会员尊享";

        dialog2 = (SimpleTextBuilder) new SimpleTextBuilder(context).setContent(title)
                .setVipLevel(groups.sqVip ? 0.0f : 2.0f)
                .setButton(want, null, null)
                .setLabel(donot)
                .setPrivilege(did, com.zaltatro.android.remix.R.drawable.eq1)
                .setListener(new MemberDialogListener.MemberDialogAction() {
                    @Override
                    public void onConfirm() {
                        // Before the purchase starts, cancelled is reset so onPayStart reports the
                        // normal event type.
                        groups.cancelled = false;
                        ensureLoggedIn(groups);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
        dialog2.show();

        if (groups.sqVip) {
            reportFeeEvent(null, -1, 3012, 2017);
        } else {
            reportFeeEvent(null, -1, 3060, 2095);
        }
    }

    /**
     * Registers a fresh payment callback that captures these groups, replacing any earlier one, so
     * only the latest dialog's files are downloaded after payment.
     */
    public void ensureLoggedIn(final FileGroups groups) {

        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }

        if (feeRequester == null) {
            feeRequester = new MvFeeChecker2();
        }
        feeRequester.register(new MvFeeChecker2.MvFeeCallback() {
            @Override
            public void onPaySuccess() {

                // In SQ mode only the high-quality files download. Otherwise a now-paid user also
                // gets the SQ files merged into ownFiles without duplicates. For example, own [C]
                // and sq [C, D] become [C, D].
                if (groups.sqVip) {
                    downloadFilesAndFinish(groups.sqFiles);
                } else {

                    if (UserPrefs.isPaidUser()) {
                        for (KGFile sqFile : groups.sqFiles) {
                            if (!groups.ownFiles.contains(sqFile)) {
                                groups.ownFiles.add(sqFile);
                            }
                        }
                    }
                    downloadFilesAndFinish(groups.ownFiles);
                }
            }

            @Override
            public void onPayCancel() {

            }

            @Override
            public void onPayStart() {

                // The defaults fit the SQ branch. The membership branch switches the command and
                // takes the event type from showMessage, and cancelled overrides either type.
                int type = 4001, cmd = 2017;
                if (groups.sqVip) {
                    MusicFeeDispatcher.startVipPurchase(activity, 6, 0, 3, "", 2017, "");
                } else {
                    cmd = 2095;
                    type = MvFeeUtils.showMessage(activity, "", cmd, "");
                }

                if (groups.cancelled) {
                    type = 4004;
                }

                reportFeeEvent(null, type, 3060, cmd);
            }
        });

    }

    @Override
    public void release() {
        dismissLoading();
        // Cancelled before the callbacks are detached, so a late query result cannot open dialogs
        // after release.
        if (subscription3 != null && !subscription3.isUnsubscribed()) {
            subscription3.unsubscribe();
        }
        if (feeRequester != null) {
            feeRequester.unregister();
        }
        if (payWebHelper != null) {
            payWebHelper.stop();
        }

        dismissPayDialog();
    }

    /**
     * 进度监听接口
     */
    public interface ProgressListener {
        /**
         * Called by downloadFilesAndFinish on the executor thread.
         */
        void showProgress();

        /**
         * Receives each group of files cleared for download. It may be called several times per
         * check and off the main thread.
         */
        void onFilesReady(ArrayList<KGFile> files);

        void hideProgress();

        /**
         * Returning false when a query result arrives makes handleCheckResult discard that result
         * as cancelled.
         */
        boolean isProgressShowing();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * One instance per check, shared by the pay dialog, the membership dialog and the payment
     * callback.
     */
    private static class FileGroups {
        ArrayList<KGFile> freeFiles;        // 可以下载的文件
        ArrayList<KGFile> ownFiles;         // 需开通会员的文件
        ArrayList<PendingFile> vipFiles;    // 单独价格文件
        ArrayList<KGFile> sqFiles;          // 需豪华VIP的高画质文件
        /**
         * True when the membership dialog was opened for SQ files, which selects the SQ purchase
         * path and sqFiles on success.
         */
        boolean sqVip;
        /**
         * Changes the event type reported in onPayStart to 4004; both confirm handlers set it to
         * false before paying.
         */
        boolean cancelled;
    }

    /**
     * Pairs a priced file with the entity shown in the pay dialog and the price used for its
     * button texts.
     */
    private static class PendingFile {
        private KGFile file;
        private MvPayInfoEntity payInfo;
        private SongInfo2.PriceInfo priceInfo;

        public PendingFile(KGFile file, MvPayInfoEntity payInfo, SongInfo2.PriceInfo priceInfo) {
            this.file = file;
            this.payInfo = payInfo;
            this.priceInfo = priceInfo;
        }
    }

}
