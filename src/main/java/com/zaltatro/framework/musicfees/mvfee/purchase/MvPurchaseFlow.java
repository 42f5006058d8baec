/*
 * Base of the MV fee flows: it runs the fee query, the login, permission and purchase dialogs and
 * the loading view, and leaves the decision on each result to subclasses. requestFee runs
 * onBeforeFeeCheck on the main thread and the network query on an IO thread, then runs
 * fillQualityInfo and onFeeQueryResult back on the main thread. The buy, permission and login
 * helpers are created lazily, reused, and all stopped by release. Dialog callbacks lead back into
 * requestFee with a payMode, or into onFeeGranted and onFeeSuccess, which end in the subclass's
 * applyFeeResult.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.fees.FeeCodes;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.musicfees.mediastore.entity.MediaFeeEntry;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.fx.FxInfoEntity;
import com.zaltatro.framework.musicfees.fx.FxInfoProtocol;
import com.zaltatro.framework.musicfees.mvfee.BuyMvCallBackDelegate;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker2;
import com.zaltatro.framework.musicfees.mvfee.MvFeeManager;
import com.zaltatro.framework.musicfees.mvfee.MvFeePlaceholder;
import com.zaltatro.framework.musicfees.mvfee.MvFeeStatistics;
import com.zaltatro.framework.musicfees.mvfee.MvFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;

import java.util.Iterator;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class MvPurchaseFlow implements DialogInterface.OnKeyListener, MvFeeDialogCallback {
    protected AbsFrameworkActivity activity;
    protected DelegateFragment fragment;
    /**
     * Current loading view; dismissLoading and each ending method below null it, so only the first
     * of them acts on a given view.
     */
    protected LoadInfo loadingDialog;

    private BuyMvCallBackDelegate mvPayDialog;
    private MvFeeChecker2 permissionChecker;
    private LoginHelper accountLogin;
    /**
     * Latest fee query; each new requestFee and release unsubscribe it.
     */
    private Subscription subscription;

    public MvPurchaseFlow(DelegateFragment fragment, AbsFrameworkActivity activity) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void release() {
        // The progress dialog is dismissed and pending UI settled before unsubscribing, so a query
        // still in flight delivers nothing afterwards.
        onAfterFeeCheck();
        clearPendingRequest();
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }

        if (this.accountLogin != null) {
            this.accountLogin.release();
        }

        if (this.permissionChecker != null) {
            this.permissionChecker.unregister();
        }

        if (this.mvPayDialog != null) {
            this.mvPayDialog.stop();
        }

    }

    protected abstract String getSourceTag();

    protected void clearPendingRequest() {
    }

    /**
     * Maps MV fields onto the pay info as the accessors stand: mvId from getStatus, mvHash from
     * getSingerName, mvTitle from getGenre and description from getSongName. A null price leaves
     * the three price fields at their defaults; without an MV the entity gets id -1 and a fixed
     * title.
     */
    protected MvPayInfoEntity buildPayInfo(MvFeeRequest request, SongInfo2.PriceInfo price) {
        MvPayInfoEntity payEntity = new MvPayInfoEntity();
        if (request != null && request.getMv() != null) {
            MV mv = request.getMv();
            payEntity.mvId = mv.getStatus();
            payEntity.mvHash = mv.getSingerName();
            payEntity.mvTitle = mv.getGenre();
            payEntity.description = mv.getSongName();
            payEntity.mvThumbnail = DisplayUtils.resizeImageUrl(KGCommonApplication.getContext(), mv.getImageUrl(), 2, false);
            if (price != null) {
                payEntity.fxPrice = price.fxVipPrice;
                payEntity.pkgPrice = price.vipPrice;
                payEntity.rglPrice = price.price;
            }
        } else {
            payEntity.mvId = -1;
            payEntity.mvTitle = "unknow";
        }
        return payEntity;
    }

    public void requestFee(final MvFeeRequest request, final int payMode) {
        // Unsubscribing first means only the latest request's result reaches onFeeQueryResult; an
        // earlier query that is still running is dropped.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }

        clearPendingRequest();
        this.subscription = rx.Observable.just(request).observeOn(AndroidSchedulers.mainThread()).map(new Func1<MvFeeRequest, MvFeeRequest>() {
            @Override
            public MvFeeRequest call(MvFeeRequest mvFeeRequest) {
                MvPurchaseFlow.this.onBeforeFeeCheck();
                return mvFeeRequest;
            }
        }).observeOn(Schedulers.io()).map(new Func1<MvFeeRequest, FeeResponse>() {
            @Override
            public FeeResponse call(MvFeeRequest mvFeeRequest) {
                // Needs the MV's singer name, status and genre, so the request must carry an MV
                // before requestFee is called.
                return MvFeeUtils.requestMvFee(mvFeeRequest.getMv().getSingerName(),
                        mvFeeRequest.getMv().getStatus(),
                        mvFeeRequest.getMv().getGenre(),
                        MvPurchaseFlow.this.getSourceTag());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeeResponse>() {
            @Override
            public void call(FeeResponse mvFeeResponse) {
                MvPurchaseFlow.this.fillQualityInfo(mvFeeResponse, request);
                MvPurchaseFlow.this.onFeeQueryResult(mvFeeResponse, request, payMode);
            }
        }, new Action1<Throwable>() {
            // On error only a report is made; onFeeQueryResult is not called for this request.
            @Override
            public void call(Throwable throwable) {
                MvFeeManager.reportError(request.getMv().getSingerName(), MvPurchaseFlow.this.getSourceTag());
            }
        });


    }

    // Copies the per-quality details from the fee response into the MV
    private void fillQualityInfo(FeeResponse result, MvFeeRequest request) {
        // Every guard must hold; otherwise only a debug line is logged and the MV stays unchanged.
        if (result != null && result.getQualityList() != null && result.getQualityList().size() > 0 && request != null && request.getMv() != null) {
            Iterator iterator = result.getQualityList().iterator();

            while (iterator.hasNext()) {
                MediaFeeEntry entry = (MediaFeeEntry) iterator.next();
                // Each quality type from 1 to 5 writes one set of hash, bitrate and size fields.
                // While the MV is loading, a slot that already has a hash is kept; otherwise it is
                // overwritten. Example: a loading MV with HashSq set and HashSd empty skips a type
                // 1 entry but writes a type 2 one. Status comes from each written entry, so the
                // last one written wins; other types are ignored.
                if (entry.getQualityType() == 1) {
                    if (!request.getMv().isLoading() || TextUtils.isEmpty(request.getMv().getHashSq())) {
                        request.getMv().setHashSq(entry.getHash());
                        request.getMv().setBitrateSq(entry.getBitrate());
                        request.getMv().setSizeSq(entry.getSize());
                        request.getMv().setStatus(entry.getStatus());
                    }
                } else if (entry.getQualityType() == 2) {
                    if (!request.getMv().isLoading() || TextUtils.isEmpty(request.getMv().getHashSd())) {
                        request.getMv().setHashSd(entry.getHash());
                        request.getMv().setBitrateSd(entry.getBitrate());
                        request.getMv().setSizeSd(entry.getSize());
                        request.getMv().setStatus(entry.getStatus());
                    }
                } else if (entry.getQualityType() == 3) {
                    if (!request.getMv().isLoading() || TextUtils.isEmpty(request.getMv().getHashHdLow())) {
                        request.getMv().setHashHdLow(entry.getHash());
                        request.getMv().setBitrateHdValue(entry.getBitrate());
                        request.getMv().setSizeHd(entry.getSize());
                        request.getMv().setStatus(entry.getStatus());
                    }
                } else if (entry.getQualityType() == 4) {
                    if (!request.getMv().isLoading() || TextUtils.isEmpty(request.getMv().getUrlSq())) {
                        // Type 4 stores the entry hash through setUrlSq and uses getUrlSq as its
                        // slot check.
                        request.getMv().setUrlSq(entry.getHash());
                        request.getMv().setBitrateHd(entry.getBitrate());
                        request.getMv().setSizeUrl(entry.getSize());
                        request.getMv().setStatus(entry.getStatus());
                    }
                } else if (entry.getQualityType() == 5) {
                    if (!request.getMv().isLoading() || TextUtils.isEmpty(request.getMv().getHashLqValue())) {
                        request.getMv().setHashLqValue(entry.getHash());
                        request.getMv().setBitrateLq(entry.getBitrate());
                        request.getMv().setSizeLq(entry.getSize());
                        request.getMv().setStatus(entry.getStatus());
                    }
                }
            }
        } else {
            DebugLog.debug("hch-mvplay", "checkPermissions completeMvQualityInfo result is avalable = " + (result != null && result.getQualityList() != null && result.getQualityList().size() > 0) + " entity is null = " + (request != null && request.getMv() != null));
        }

    }

    protected abstract void onFeeQueryResult(FeeResponse response, MvFeeRequest request, int payMode);

    protected void ensureLoggedIn(FeeResponse response) {
        // Shows the response's error text on the loading view, which also ends it.
        this.showLoadingMessage(MvFeeUtils.getErrorMessage(response));
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on key-down, so one back press cancels once; returning false leaves the key
        // unconsumed for the dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.dismissLoading();
            this.cancel();
        }

        return false;
    }

    public void cancel() {
        this.release();
    }

    protected void onBeforeFeeCheck() {
    }

    protected void onAfterFeeCheck() {
    }

    protected abstract void applyFeeResult(MvFeeRequest request, boolean result);

    protected void startFeeCheck(MvFeeRequest request) {
        // updateFileInfo calls this after a login; subclasses may add work after the queued query.
        this.requestFee(request, 2);
    }

    @Override
    public void updateFileInfo(final MvFeeRequest request) {
        // Cancelling the login does nothing, so the flow stays idle until a new request.
        this.runAfterLogin(new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                MvPurchaseFlow.this.startFeeCheck(request);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * This method and requestFeeWithLogin differ only in payMode: 1 here, 0 there.
     */
    public void requestFeeAfterLogin(final MvFeeRequest request) {
        this.runAfterLogin(new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                MvPurchaseFlow.this.requestFee(request, 1);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    public void requestFeeWithLogin(final MvFeeRequest request) {
        this.runAfterLogin(new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                MvPurchaseFlow.this.requestFee(request, 0);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    protected void runAfterLogin(LoginHelper.LoginCallback callback) {
        // One LoginHelper serves all login prompts; release frees it.
        if (this.accountLogin == null) {
            this.accountLogin = new LoginHelper();
        }

        this.accountLogin.checkLogin(KGCommonApplication.getContext(), callback);
    }

    protected void onFeeSuccess(MvFeeRequest request) {
        // Both success paths forward request.isFromCache() as the result, which startOtherFlow
        // sets to true.
        this.applyFeeResult(request, request.isFromCache());
    }

    protected void onFeeGranted(MvFeeRequest request) {
        this.applyFeeResult(request, request.isFromCache());
    }

    public void payForMv(final Context context, final MvPayInfoEntity payInfo, final MvFeeRequest request) {
        if (this.mvPayDialog == null) {
            this.mvPayDialog = new BuyMvCallBackDelegate();
        }

        // Buy success grants through onFeeSuccess; VIP success re-queries with payMode 0 instead,
        // and only a download flow also posts MvFeePlaceholder on the EventBus.
        this.mvPayDialog.start(new BuyMvCallBackDelegate.BuyMvCallback() {
            @Override
            public void onMvBuySuccess() {
                ToastUtils.show(MvPurchaseFlow.this.fragment.getContext(), "购买成功");
                MvPurchaseFlow.this.onFeeSuccess(request);
            }

            @Override
            public void onVipBuySuccess() {
                MvPurchaseFlow.this.requestFee(request, 0);
                if (MvPurchaseFlow.this instanceof MvDownloadFeeFlow) {
                    EventBus.getDefault().post(new MvFeePlaceholder());
                }

            }

            @Override
            public void onPrepare() {
                // The purchase page address comes from config, with a built-in page used when the
                // value is empty; payInfo is handed to the page.
                String url = ConfigManager.getInstance().getString(AppConstants.MV_BUY_PAGE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://h5.musicapp.example/apps/vo-activity/9ce09f30-cafb-11ea-9a61-e91e400cc210/index-android.html";
                }

                KugouWebUtils.openWebPage(context, url, true, payInfo);
                MvFeeStatistics.reportMvFee(payInfo.mvHash, 4002, 306001, 209501);
            }
        });
    }

    public void showPermissionDialog(final Context context, final MvFeeRequest request, final int payMode) {
        if (this.permissionChecker == null) {
            this.permissionChecker = new MvFeeChecker2();
        }

        // Unlike showDialog, success here re-queries with the caller's payMode instead of
        // granting; both share one checker and send onPay to requestPayment.
        this.permissionChecker.start(new MvFeeChecker2.MvFeeCallback() {
            @Override
            public void onSuccess() {
                MvPurchaseFlow.this.requestFee(request, payMode);
                if (MvPurchaseFlow.this instanceof MvDownloadFeeFlow) {
                    EventBus.getDefault().post(new MvFeePlaceholder());
                }

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onPay() {
                MvPurchaseFlow.this.requestPayment(context, request);
            }
        });
    }

    @Override
    public void showDialog(final Context context, final MvFeeRequest request) {
        if (this.permissionChecker == null) {
            this.permissionChecker = new MvFeeChecker2();
        }

        this.permissionChecker.start(new MvFeeChecker2.MvFeeCallback() {
            @Override
            public void onSuccess() {
                MvPurchaseFlow.this.onFeeGranted(request);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onPay() {
                MvPurchaseFlow.this.requestPayment(context, request);
            }
        });
    }

    protected void requestPayment(Context context, MvFeeRequest request) {
        // Skipped when isAlreadyPaid is true. Otherwise the result is 4001 after starting payment
        // or 4000 after a message, and a quality lock overrides either with 4004: feeNeeded true
        // with qualityLocked true starts payment yet reports 4004.
        if (!this.isAlreadyPaid(request)) {
            int feeResult = 0;
            if (request.isFeeNeeded()) {
                feeResult = 4001;
                MusicFeeDispatcher.startPayment(context, 1, 2, request.getHash(), 2017, request.getMvName());
            } else {
                feeResult = 4000;
                MvFeeUtils.showMessage(context, request.getHash(), request.getSourceId(), request.getMvName());
            }

            if (request.isQualityLocked()) {
                feeResult = 4004;
            }

            this.reportFeeEvent(request.getHash(), feeResult, request.getCategoryId(), request.getSourceId());
        }

    }

    protected void reportFeeEvent(String hash, int feeResult, int categoryId, int sourceId) {
        MvFeeStatistics.reportMvFee(hash, feeResult, categoryId, sourceId);
    }

    protected boolean isAlreadyPaid(MvFeeRequest request) {
        return false;
    }

    protected boolean isChargeRequired(FeeResponse result) {
        // A null response is never a charge case; otherwise the code is checked against FeeCodes'
        // allowed set.
        return result != null && FeeCodes.isAllowedCode(result.getCode());
    }

    public AbsFrameworkActivity getActivity() {
        return this.activity;
    }

    public DelegateFragment getFragment() {
        return this.fragment;
    }

    public LoadCallback getLoadingOwner() {
        // Null here, so showLoading falls back to a fragment or the activity unless a subclass
        // supplies a callback.
        return null;
    }

    protected void showLoading() {
        // Any earlier view is cancelled first so only one exists. The owner is picked in order:
        // getLoadingOwner, this flow's fragment, the activity delegate's current fragment, then
        // the activity; without an activity no view is built.
        dismissLoading();
        LoadInfo.Builder builder = LoadReporter.newBuilder();
        if (this.activity != null) {
            LoadCallback owener = this.getLoadingOwner();
            if (null != owener) {
                builder.setCallback(owener);
            } else if (null != this.getFragment()) {
                builder.setFragment(this.getFragment());
            } else {
                ViewPagerFrameworkDelegate delegate = this.activity.getDelegate();
                if (null != delegate && null != delegate.getCurrentFragment()) {
                    builder.setFragment(delegate.getCurrentFragment());
                } else {
                    builder.setActivity(this.activity);
                }
            }

            builder.setLoadType(41);
            this.loadingDialog = builder.build();
        }

    }

    public void dismissLoading() {
        // This and the five methods below each call a different LoadInfo ending (cancel,
        // suppressReport, showLoadFailedLegacy, completeWith, failWithMessageLegacy, succeed) and
        // then drop the view.
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
        }

        this.loadingDialog = null;
    }

    protected void onLoadingFinished() {
        if (this.loadingDialog != null) {
            this.loadingDialog.suppressReport();
        }

        this.loadingDialog = null;
    }

    protected void cancelLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.showLoadFailedLegacy();
        }

        this.loadingDialog = null;
    }

    protected void dismissLoadingNow() {
        if (this.loadingDialog != null) {
            this.loadingDialog.completeWith(null);
        }

        this.loadingDialog = null;
    }

    protected void showLoadingMessage(String message) {
        if (this.loadingDialog != null) {
            this.loadingDialog.failWithMessageLegacy(message);
        }

        this.loadingDialog = null;
    }

    protected void completeLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.succeed();
        }

        this.loadingDialog = null;
    }

    protected void checkFxInfo(final MvPurchaseFlow.FxCheckCallback callback) {
        // Uses Retrofit's async enqueue; a network failure reaches the callback as false, so a
        // failed VIP check still lets the download flow build its buy dialog.
        FxInfoProtocol api = new FxInfoProtocol();
        api.requestFxInfo().enqueue(new Callback<FxInfoEntity>() {
            @Override
            public void onResponse(Call<FxInfoEntity> call, Response<FxInfoEntity> response) {
                boolean result = FxInfoProtocol.isFxVip(response);
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call<FxInfoEntity> call, Throwable t) {
                callback.onResult(false);
            }
        });
    }

    public interface FxCheckCallback {
        void onResult(boolean result);
    }
}
