package com.zaltatro.framework.musicfees.mvfee.play;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.musiccircle.event.DynamicClearEvent;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.musicfees.mediastore.entity.MediaFeeEntry;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker;
import com.zaltatro.framework.musicfees.mvfee.MvFeeManager;
import com.zaltatro.framework.musicfees.mvfee.MvFeeStatistics;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvPurchaseFlow;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MV收费弹框策略实现
 */
public abstract class AbstractMvFeePlayDelegate extends MvPurchaseFlow {

    /**
     * Read once when the delegate is built; when true, cache lookups ask for LE quality whatever
     * the screen size.
     */
    private boolean preferLowQuality = AudioEffectPreferences.getInstance().isPhoneInMvBlackList();

    /**
     * Null until a subclass's bindFeeView assigns it; most uses check for null before touching it.
     */
    MvFeeView2 feeView;
    /**
     * Holds the pending cache-check pipeline so unsubscribeCheck can cancel it when a new flow
     * starts or on release.
     */
    Subscription playSubscription;

    public AbstractMvFeePlayDelegate(DelegateFragment fragment, AbsFrameworkActivity activity) {
        super(fragment, activity);
    }

    void unsubscribeCheck() {
        RxUtils.unsubscribeAll(playSubscription);
    }

    /**
     * 播放检测接口
     *
     * @param mvFeeRequest 请求参数
     * @param container    容器
     */
    public void startFeeFlow(final MvFeeRequest mvFeeRequest, final ViewGroup container) {
        // Clearing any earlier flow and dismissing loading first keeps state from a previous
        // request out of this one.
        cancel();
        resetFeeState();
        if (DebugLog.isDebug) {
            FeesLog.start("AbstractMVFeePlayDelegatestartCheck");
        }
        showLoading();
        // Cancels an earlier cache check so its main-thread callback cannot act after this newer
        // request has started.
        unsubscribeCheck();
        // hasLocalCopy runs on an IO thread because it queries files and the disk; the result
        // comes back on the main thread because the next step touches views.
        playSubscription = rx.Observable
                .just(mvFeeRequest)
                .observeOn(Schedulers.io())
                .map(new Func1<MvFeeRequest, Boolean>() {
                    @Override
                    public Boolean call(final MvFeeRequest request) {
                        if (DebugLog.isDebug)
                            FeesLog.step("AbstractMVFeePlayDelegatestartCheck", "1");
                        return hasLocalCopy(request);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean alreadyCache) {
                        if (DebugLog.isDebug) {
                            FeesLog.step("AbstractMVFeePlayDelegatestartCheck", "2");
                        }
                        // A complete cached file skips the fee request and tells the callback to
                        // continue with true.
                        if (alreadyCache) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("AbstractMVFeePlayDelegate", "alreadyCache:true");
                            }
                            playMv(mvFeeRequest, true);
                        } else {
                            // The default canShowFeeView returns true; a subclass may return false
                            // after showing its own retry view, and then no fee request is made.
                            if (canShowFeeView(mvFeeRequest, container)) {
                                bindFeeView(mvFeeRequest, container);
                                if (DebugLog.isDebug) {
                                    DebugLog.info("AbstractMVFeePlayDelegate", "startCheck name");
                                }
                                MvFeeManager.onStartCheck();
                                // The second argument is the action value; onFeeQueryResult only
                                // acts on 1 (purchase page) and 2 (VIP), so 0 requests neither
                                // jump.
                                requestFee(mvFeeRequest, 0);
                            }
                        }
                        if (DebugLog.isDebug) {
                            FeesLog.end("AbstractMVFeePlayDelegatestartCheck", "end");
                        }
                    }
                }, new Action1<Throwable>() {
                    // Failures are only printed in debug builds; no callback fires and the flow
                    // stops here.
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.printStack(throwable);
                        }
                    }
                });

    }

    /**
     * The longer screen side decides: a 480x800 screen gives 800 <= 800, so true; 720x1280 gives
     * 1280, so false unless preferLowQuality is set.
     */
    private boolean isLowResolutionScreen() {
        int[] wh = DisplayUtils.getScreenSize(KGApplication.getContext());
        return Math.max(wh[0], wh[1]) <= 800 || preferLowQuality;
    }

    private AudioQuality getPreferredQuality() {
        return isLowResolutionScreen() ? AudioQuality.LE : AudioQuality.SD;
    }

    /**
     * 检查是否缓存
     */
    protected boolean hasLocalCopy(MvFeeRequest mvFeeRequest) {
        KGFile fileInfo = TextUtils.isEmpty(mvFeeRequest.getSourceName()) ? null : FileQuery.getFile(mvFeeRequest.getSourceName());
        if (fileInfo == null) {
            fileInfo = CacheClearer.selectFile(CacheClearer.getCachedFiles(mvFeeRequest.getMv()), false, getPreferredQuality(), false);
        }
        boolean result = false;
        String localUri = "";
        if (fileInfo != null && FileUtils2.isFileExist(fileInfo.getFilePath())) {
            boolean canPlay = CacheClearer.isComplete(fileInfo);
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "getLocalUri cachedComplete:" + canPlay);
            }
            // The second pick only counts if it exists on disk; otherwise canPlay stays false and
            // the method returns false.
            if (!canPlay) {
                fileInfo = CacheClearer.selectFile(CacheClearer.getCachedFiles(mvFeeRequest.getMv()), false, getPreferredQuality(), false);
                if (fileInfo != null && FileUtils2.isFileExist(fileInfo.getFilePath())) {
                    canPlay = CacheClearer.isComplete(fileInfo);
                }
            }
            if (canPlay) {
                localUri = fileInfo.getFilePath();
            }
        }
        if (!TextUtils.isEmpty(localUri)) {
            result = true;
        }
        return result;
    }

    /**
     * Called only from the open-membership branch of onFeeQueryResult, just before
     * showFeeViewCover.
     */
    private void dispatchFeeView(MvFeeRequest mvFeeRequest) {
        // Only the hash comes from the MV; -1 (no album) and the request's statistics category and
        // source ids are passed as they are.
        reportFeeEvent(
                mvFeeRequest.getMv().getHash(),
                -1,
                mvFeeRequest.getCategoryId(),
                mvFeeRequest.getSourceId()
        );
    }

    /**
     * A result for a request whose fee view is hidden or tagged with another request is dropped,
     * so a superseded request cannot start playback. Otherwise loading is dismissed and the
     * callback gets locally as its startDownload flag.
     */
    @Override
    protected void applyFeeResult(MvFeeRequest mvFeeRequest, boolean locally) {
        if (isFeeViewHidden(mvFeeRequest)) {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "continueMVFeeFlow feeViewNotShow");
            }
            return;
        }
        resetFeeState();
        playMv(mvFeeRequest, locally);
    }


    /**
     * Nothing happens when the request's tag is null or not a MvFeePlayCallback; the same guard is
     * used by the other callback helpers.
     */
    private void playMv(MvFeeRequest mvFeeRequest, boolean valid) {
        if (mvFeeRequest != null && mvFeeRequest.getTag() != null && mvFeeRequest.getTag() instanceof MvFeePlayCallback) {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "continueMVFeeFlow play mv");
            }
            ((MvFeePlayCallback) mvFeeRequest.getTag()).onContinuePlay(valid);
        }
    }

    private void showNoCopyrightCallback(MvFeeRequest mvFeeRequest) {
        if (mvFeeRequest != null && mvFeeRequest.getTag() != null && mvFeeRequest.getTag() instanceof MvFeePlayCallback) {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "showNoCopyRightCallback");
            }
            ((MvFeePlayCallback) mvFeeRequest.getTag()).onNoCopyright();
        }
    }

    /**
     * Subclasses assign feeView here and attach it to container; later result handling shows its
     * states through that field.
     */
    protected abstract void bindFeeView(MvFeeRequest mvFeeRequest, ViewGroup container);

    /**
     * True means the result no longer belongs to what is on screen; checked both before handling a
     * response and before continuing playback.
     */
    protected abstract boolean isFeeViewHidden(MvFeeRequest mvFeeRequest);

    /**
     * 获取buyView
     */
    public MvFeeView2 getFeeView() {
        return feeView;
    }

    /**
     * Notifies onFeeShown, then shows the buy panel, passing whether a valid user is logged in
     * (DefaultMvFeeView hides its toggle when this is true).
     */
    private void showFeeViewForLogin(MvFeeRequest mvFeeRequest) {
        notifyPlayCallback(mvFeeRequest);
        if (feeView != null) {
            feeView.showBuyView(UserPrefs.hasValidUser());
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("AbstractMVFeePlayDelegate", "showFeeViewCallback feeView is null");
            }
        }
    }


    /**
     * Notifies onFeeShown, then switches the view to its fee-info panel.
     */
    private void showFeeViewCover(MvFeeRequest mvFeeRequest) {
        notifyPlayCallback(mvFeeRequest);
        if (feeView != null) {
            feeView.showSuccessView();
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("AbstractMVFeePlayDelegate", "showFeeViewCallback feeView is null");
            }
        }
    }

    private void notifyPlayCallback(MvFeeRequest mvFeeRequest) {
        if (mvFeeRequest != null && mvFeeRequest.getTag() != null && mvFeeRequest.getTag() instanceof MvFeePlayCallback) {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "showFeeViewCallback play mv");
            }
            ((MvFeePlayCallback) mvFeeRequest.getTag()).onFeeShown();
        }
    }

    /**
     * This and the three loading hooks below follow one pattern: when a loading dialog exists,
     * reload the fee view data, then defer to the parent's behaviour.
     */
    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadFeeViewData();
        }
        super.dismissLoading();
    }

    @Override
    protected void cancelLoading() {
        if (loadingDialog != null) {
            loadFeeViewData();
        }
        super.cancelLoading();
    }

    @Override
    protected void dismissLoadingNow() {
        if (loadingDialog != null) {
            loadFeeViewData();
        }
        super.dismissLoadingNow();
    }

    @Override
    protected void showLoadingMessage(String text) {
        if (loadingDialog != null) {
            loadFeeViewData();
        }
        super.showLoadingMessage(text);
    }

    /**
     * Cancelling the cache check last keeps its main-thread callback from touching the view after
     * release.
     */
    @Override
    public void release() {
        super.release();
        dismissLoading();
        resetFeeState();
        unsubscribeCheck();
        if (DebugLog.isDebug) {
            DebugLog.info("AbstractMVFeePlayDelegate", "destory");
        }
    }

    @Override
    protected void onFeeQueryResult(FeeResponse resp, MvFeeRequest mvFeeRequest, int action) {
        if (DebugLog.isDebug) {
            DebugLog.info("AbstractMVFeePlayDelegate", "checkPermissions");
        }
        // Quality data is copied into the MV before the staleness check, so the MV gets it even
        // when nothing is shown.
        fillQualityInfo(resp, mvFeeRequest);
        // A stale view ends the flow here: loading is dismissed and a not-shown event is reported
        // with the "play" source tag.
        if (isFeeViewHidden(mvFeeRequest)) {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "feeViewNotShow");
            }
            dismissLoading();
            MvFeeManager.reportNotShown(mvFeeRequest.getMv().getHash(), getSourceTag());
            return;
        }
        // Success needs status 1 and exactly one song entry; a null response, another status or a
        // list of 0 or 2+ entries all fall to the error branch.
        if (resp != null && resp.getStatus() == 1 && resp.getSongInfos() != null && resp.getSongInfos().size() == 1) {
            completeLoading();
            final SongInfo2 songInfo = resp.getSongInfos().get(0);
            // Playable or otherwise allowed songs continue, with isPlayable passed as the
            // startDownload flag.
            if (MvFeeChecker.canContinue(songInfo)) {
                if (DebugLog.isDebug) {
                    DebugLog.info("AbstractMVFeePlayDelegate", "continueMVFeeFlow");
                }
                applyFeeResult(mvFeeRequest, MvFeeChecker.isPlayable(songInfo));
            } else if (!MvFeeChecker.hasCopyright(songInfo)) {//无版权
                showNoCopyrightCallback(mvFeeRequest);
                feeView.showNoCopyrightView();
            } else if (MusicFeeUtils.isBuyable(songInfo) && songInfo.getPriceInfo() != null && mvFeeRequest.getMv() != null) {
                final SongInfo2.PriceInfo priceInfo = songInfo.getPriceInfo();
                checkFxInfo(new FxCheckCallback() {
                    @Override
                    public void onResult(boolean fxVal) {
                        MvPayInfoEntity entity = buildPayInfo(mvFeeRequest, priceInfo);
                        entity.isKugouVip = UserPrefs.isMusicVipActive();
                        entity.isFanXinVip = fxVal;
                        // Action 1 opens payment at once; action 2 opens the permission dialog
                        // only for users without an active music VIP; any other action opens
                        // neither, yet the buy view below is still shown.
                        if (action == 1) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("AbstractMVFeePlayDelegate", "跳转mv购买页");
                            }
                            payForMv(fragment.getContext(), entity, mvFeeRequest);
                        } else if (action == 2) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("AbstractMVFeePlayDelegate", "跳转Vip开通页");
                            }
                            if (!UserPrefs.isMusicVipActive()) {
                                showPermissionDialog(fragment.getContext(), mvFeeRequest, 0);
                            }
                        }
                        // Logged-in users go straight to payment; others trigger a fee request
                        // that goes through login first.
                        View.OnClickListener payListener = new View.OnClickListener() {
                            public void onPayClick(View v) {
                                if (UserPrefs.hasValidUser()) {
                                    payForMv(fragment.getContext(), entity, mvFeeRequest);
                                } else {
                                    requestFeeAfterLogin(mvFeeRequest);
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                try {
                                    DataCollector.getInstance().trackClick(view);
                                } catch (Throwable e) {
                                }
                                onPayClick(view);
                            }
                        };
                        MvFeeStatistics.reportMvFee(entity.mvHash, -1, 306001, 209501);
                        // The buy panel is shown before the price is bound, so the price text is
                        // filled into an already visible panel.
                        showFeeViewForLogin(mvFeeRequest);
                        // hasVipDiscount decides whether DefaultMvFeeView shows the VIP text in
                        // place of the plain price.
                        feeView.bindPriceInfo(
                                payListener,
                                PriceFormatter.hasVipDiscount(priceInfo, entity.isFanXinVip),
                                PriceFormatter.formatBuyPrice(priceInfo),
                                PriceFormatter.getPriceText(priceInfo, fxVal)
                        );

                    }
                });
            } else {
                if (action == 2) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("AbstractMVFeePlayDelegate", "跳转会员中心");
                    }
                    requestPayment(activity, mvFeeRequest);
                }
                if (DebugLog.isDebug) {
                    DebugLog.info("AbstractMVFeePlayDelegate", "显示开通页");
                }
                dispatchFeeView(mvFeeRequest);
                showFeeViewCover(mvFeeRequest);
            }
            // Reported for every successful response, whichever branch above ran.
            MvFeeManager.reportCheckResult(mvFeeRequest.getMv().getHash(), MvFeeChecker.isPlayable(songInfo), getSourceTag());
        } else {
            if (DebugLog.isDebug) {
                DebugLog.info("AbstractMVFeePlayDelegate", "showErrorToast");
            }
            // Errors are reported first; isChargeRequired responses then continue playback with
            // true, and all others cancel loading via ensureLoggedIn, show the error state and
            // post a DynamicClearEvent.
            MvFeeManager.reportCheckError(resp, mvFeeRequest.getMv().getHash(), getSourceTag());
            if (isChargeRequired(resp)) {
                completeLoading();
                applyFeeResult(mvFeeRequest, true);
            } else {
                ensureLoggedIn(resp);
                hideFeeView();
                EventBus.getDefault().post(new DynamicClearEvent());
            }
        }
    }

    /**
     * Switches the fee view to its error state when one exists.
     */
    private void hideFeeView() {
        if (feeView != null) {
            feeView.showErrorState();
        }
    }

    private void fillQualityInfo(FeeResponse resp, MvFeeRequest mvFeeRequest) {
        // Nothing changes when the list is null or empty. Only levels 1 to 5 are copied (as the
        // purchase flow maps quality types: SQ, SD, HD, the URL quality, LQ); other levels are
        // ignored, and a repeated level overwrites the earlier entry's hash, size and bitrate.
        if (resp != null && resp.getQualityEntries() != null && resp.getQualityEntries().size() > 0 &&
                mvFeeRequest != null && mvFeeRequest.getMv() != null) {
            for (MediaFeeEntry mediaFeeEntry : resp.getQualityEntries()) {
                if (mediaFeeEntry.getLevel() == 1) {
                    mvFeeRequest.getMv().setHashSq(mediaFeeEntry.getHash());
                    mvFeeRequest.getMv().setSizeSq(mediaFeeEntry.getSize());
                    mvFeeRequest.getMv().setBitrateSq(mediaFeeEntry.getBitrate());
                } else if (mediaFeeEntry.getLevel() == 2) {
                    mvFeeRequest.getMv().setHashSd(mediaFeeEntry.getHash());
                    mvFeeRequest.getMv().setSizeSd(mediaFeeEntry.getSize());
                    mvFeeRequest.getMv().setBitrateSd(mediaFeeEntry.getBitrate());
                } else if (mediaFeeEntry.getLevel() == 3) {
                    // Level 3 writes through the HdLow hash, Hd size and HdValue bitrate setters;
                    // level 4 writes its hash through setUrlSq and its bitrate through
                    // setBitrateHd.
                    mvFeeRequest.getMv().setHashHdLow(mediaFeeEntry.getHash());
                    mvFeeRequest.getMv().setSizeHd(mediaFeeEntry.getSize());
                    mvFeeRequest.getMv().setBitrateHdValue(mediaFeeEntry.getBitrate());
                } else if (mediaFeeEntry.getLevel() == 4) {
                    mvFeeRequest.getMv().setUrlSq(mediaFeeEntry.getHash());
                    mvFeeRequest.getMv().setSizeUrl(mediaFeeEntry.getSize());
                    mvFeeRequest.getMv().setBitrateHd(mediaFeeEntry.getBitrate());
                } else if (mediaFeeEntry.getLevel() == 5) {
                    mvFeeRequest.getMv().setHashLqValue(mediaFeeEntry.getHash());
                    mvFeeRequest.getMv().setSizeLq(mediaFeeEntry.getSize());
                    mvFeeRequest.getMv().setBitrateLq(mediaFeeEntry.getBitrate());
                }
            }
        }
    }

    /**
     * 加载mv收费页view数据
     */
    protected abstract void loadFeeViewData();

    /**
     * Puts the view into its loading state before a fee check, when a view exists.
     */
    @Override
    protected void onBeforeFeeCheck() {
        //检测收费信息时，加载事情的状态
        if (feeView != null) {
            feeView.showLoading();
        }
    }

    /** Loads the MV fee page's data again (loadFeeViewData). */
    public void reload() {
        loadFeeViewData();
    }

    /**
     * Called when each flow starts, before playback continues and on release; subclasses add
     * hiding the view.
     */
    public void resetFeeState() {
        dismissLoading();
    }

    /**
     * 判断是否显示收费页
     */
    protected boolean canShowFeeView(MvFeeRequest mvFeeRequest, ViewGroup container) {
        return true;
    }

    @Override
    protected String getSourceTag() {
        return "play";
    }

    public abstract void onViewClick(int viewType, View view);

    public interface MvFeePlayCallback {
        void onFeeShown();

        void onContinuePlay(boolean startDownload);

        void onNoCopyright();
    }
}
