/*
 * Runs the fee check that gates an MV download and routes the outcome to the request's tag and to
 * an optional listener. requestFee starts the check statistics and a loading view, then the base
 * class queries the fee off the main thread and calls onFeeQueryResult back on it. That method
 * picks a branch from the first song info: grant at once, open a buy dialog after an async VIP
 * check, hand off to a permission dialog or a paid-flow task, or show an error. The feeTask and
 * dialog fields hold pending UI that clearPendingRequest and onStop act on, so each new request
 * first settles the previous one.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker;
import com.zaltatro.framework.musicfees.mvfee.MvFeeManager;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;
import com.zaltatro.framework.musicfees.mvfee.play.MVFeeDelegateRegistry;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;

public class MvDownloadFeeFlow extends MvPurchaseFlow {
    /**
     * Task built by startPaidFlow or startOtherFlow; clearPendingRequest executes it and onStop
     * finishes it, in both cases only while isReady() is true.
     */
    private MvFeeCheckTask feeTask;
    /**
     * Buy dialog built after the VIP check and replaced on each priced result; clearPendingRequest
     * calls show2 and onStop dismisses it, each only while it is showing.
     */
    private MvPayDialogView dialog;
    /**
     * Null when the two-argument constructor is used; every use checks for null first.
     */
    private DownloadFeeListener callback;

    public MvDownloadFeeFlow(DelegateFragment fragment, AbsFrameworkActivity activity) {
        this(fragment, activity, null);
    }

    public MvDownloadFeeFlow(DelegateFragment fragment, AbsFrameworkActivity activity, DownloadFeeListener callback) {
        super(fragment, activity);
        this.callback = callback;
        // Each new flow resets the shared delegate registry before any request runs.
        MVFeeDelegateRegistry.getInstance().resetAll();
    }

    @Override
    public void requestFee(MvFeeRequest request, int paymode) {
        // The loading view from showLoading must exist before the base class starts the query,
        // because onFeeQueryResult ends it with completeLoading, dismissLoading or an error
        // message.
        MvFeeManager.startCheck();
        this.showLoading();
        super.requestFee(request, paymode);
    }

    @Override
    protected void onFeeQueryResult(FeeResponse result, final MvFeeRequest request, final int payMode) {
        // The progress dialog doubles as a cancel signal: a back key in onKey calls release, whose
        // onAfterFeeCheck dismisses the dialog, so a result that arrives afterwards is treated as
        // a user cancel and only reported.
        if (!this.activity.isProgressDialogShowing()) {
            this.dismissLoading();
            MvFeeManager.reportCancel(request.getMv().getSingerName(), this.getSourceTag());
        } else {
            // Status 1 is the only success status handled here; any other status, and a null
            // result, go to the failure branch below.
            if (result != null && result.getStatus() == 1) {
                this.completeLoading();
                // Only the first song info is read, so a success response must carry at least one.
                SongInfo2 info = result.getSongInfos().get(0);
                if (MvFeeChecker.isFree(info)) {
                    // A free MV is granted at once; the flag given to the tag is whether the info
                    // carries a privilege.
                    this.applyFeeResult(request, MvFeeChecker.hasPrivilege(info));
                } else if (MvFeeChecker.needPay(info)) {
                    if (MusicFeeUtils.isBuyable(info) && info.getPriceInfo() != null && request.getMv() != null) {
                        final SongInfo2.PriceInfo price = info.getPriceInfo();
                        // The buy dialog needs the VIP state from a network call, so everything
                        // below runs later inside the callback, using the request, price and
                        // payMode captured as finals.
                        this.checkFxInfo(new FxCheckCallback() {
                            @Override
                            public void onResult(boolean isFxVip) {
                                final MvPayInfoEntity payEntity = MvDownloadFeeFlow.this.buildPayInfo(request, price);
                                payEntity.isKugouVip = UserPrefs.isMusicVipActive();
                                payEntity.isFanXinVip = isFxVip;
                                // payMode 1 comes from requestFeeAfterLogin and goes straight to
                                // purchase; payMode 2 comes from startFeeCheck and opens the
                                // permission dialog only for users without an active music VIP.
                                if (payMode == 1) {
                                    MvDownloadFeeFlow.this.payForMv(MvDownloadFeeFlow.this.activity, payEntity, request);
                                } else if (payMode == 2 && !UserPrefs.isMusicVipActive()) {
                                    MvDownloadFeeFlow.this.showPermissionDialog(MvDownloadFeeFlow.this.activity, request, 0);
                                }

                                if (MvDownloadFeeFlow.this.dialog != null && MvDownloadFeeFlow.this.dialog.isShowing()) {
                                    MvDownloadFeeFlow.this.dialog.show2();
                                    MvDownloadFeeFlow.this.dialog = null;
                                }

                                MvDownloadFeeFlow.this.dialog = new MvDownBuyController(MvDownloadFeeFlow.this.fragment.getContext());
                                MvDownloadFeeFlow.this.dialog.setPayInfo(MvDownloadFeeFlow.this.fragment, payEntity);
                                boolean isVip = false;
                                // Either VIP flag is enough: for example isKugouVip false and
                                // isFanXinVip true still gives setSq(true).
                                if (payEntity.isKugouVip || payEntity.isFanXinVip) {
                                    isVip = true;
                                }

                                MvDownloadFeeFlow.this.dialog.setSq(isVip);
                                View.OnClickListener payFee = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Errors from click tracking are swallowed so they
                                            // cannot stop the pay step that follows.
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable e) {
                                        }

                                        this.payClicked(v);
                                    }

                                    public void payClicked(View v) {
                                        // A logged-out user goes through login first, after which
                                        // updateFileInfo restarts the check with payMode 2 instead
                                        // of paying directly.
                                        if (UserPrefs.hasValidUser()) {
                                            MvDownloadFeeFlow.this.payForMv(MvDownloadFeeFlow.this.fragment.getContext(), payEntity, request);
                                        } else {
                                            MvDownloadFeeFlow.this.updateFileInfo(request);
                                        }

                                    }
                                };
                                View.OnClickListener upgradeFee = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable e) {
                                        }

                                        this.payClicked(v);
                                    }

                                    public void payClicked(View v) {
                                        // Same login gate as the pay button, but a logged-in user
                                        // gets the permission dialog instead of a direct purchase.
                                        if (UserPrefs.hasValidUser()) {
                                            MvDownloadFeeFlow.this.showPermissionDialog(MvDownloadFeeFlow.this.fragment.getContext(), request, 0);
                                        } else {
                                            MvDownloadFeeFlow.this.updateFileInfo(request);
                                        }

                                    }
                                };
                                // Both button labels are derived from the same price object used
                                // for the pay info; isFxVip is passed only to the second label.
                                MvDownloadFeeFlow.this.dialog.setButtons(PriceFormatter.formatBuyPrice(price), PriceFormatter.getPriceText(price, isFxVip), payFee, upgradeFee);
                                MvDownloadFeeFlow.this.dialog.cancel();
                            }
                        });
                    } else if (payMode == 2) {
                        this.showDialog(this.activity, request);
                    } else {
                        this.startPaidFlow(request);
                    }
                } else if (request != null && request.getTag() != null && request.getTag() instanceof MvDownloadFeeFlow.PayDialogCallback) {
                    ((MvDownloadFeeFlow.PayDialogCallback) request.getTag()).onPayDialogDismissed();
                }

                // Runs for every success-status result whichever branch ran, so getMv() must be
                // non-null here.
                MvFeeManager.reportResult(request.getMv().getSingerName(), MvFeeChecker.hasPrivilege(info), this.getSourceTag());
            } else {
                MvFeeManager.reportFailure(result, request.getMv().getSingerName(), this.getSourceTag());
                // Response codes accepted by FeeCodes.isAllowedCode still grant with true; other
                // failures replace the loading view with the response's error text.
                if (this.isChargeRequired(result)) {
                    this.completeLoading();
                    this.applyFeeResult(request, true);
                } else {
                    this.ensureLoggedIn(result);
                }
            }

            // Runs after both success and failure, so the progress dialog from onBeforeFeeCheck is
            // dismissed once the result is handled.
            this.onAfterFeeCheck();
        }
    }

    @Override
    protected void startFeeCheck(MvFeeRequest request) {
        // The base call only queues a new query with payMode 2, so this listener call fires before
        // that query's result arrives.
        super.startFeeCheck(request);
        if (this.callback != null) {
            this.callback.onDownloadCancelled();
        }

    }

    @Override
    protected void onFeeGranted(MvFeeRequest request) {
        // The base call forwards to applyFeeResult with request.isFromCache(), so the tag hears
        // the result before the listener does.
        super.onFeeGranted(request);
        if (this.callback != null) {
            this.callback.onDownloadSucceeded();
        }

    }

    @Override
    protected void onFeeSuccess(MvFeeRequest request) {
        // As in onFeeGranted, the tag is notified through applyFeeResult before this listener
        // call.
        super.onFeeSuccess(request);
        if (this.callback != null) {
            this.callback.onDownloadFailed();
        }

    }

    @Override
    protected void applyFeeResult(MvFeeRequest result, boolean fromCache) {
        // Pending task and dialog are settled before the tag hears the result. The boolean is
        // forwarded unchanged; callers in this flow pass hasPrivilege, true or isFromCache.
        this.clearPendingRequest();
        if (result != null && result.getTag() != null && result.getTag() instanceof MvDownloadFeeFlow.FeeCheckCallback) {
            ((MvDownloadFeeFlow.FeeCheckCallback) result.getTag()).onFeeResult(fromCache);
        }

    }

    /**
     * Keys the request by the MV's singer name, so getMv() must be non-null. The
     * MvDownloadFeeDialog task gets this flow as its listener, so its handleCheck leads back to
     * showDialog or updateFileInfo.
     */
    protected void startPaidFlow(MvFeeRequest request) {
        this.clearPendingRequest();
        request.setHash(request.getMv().getSingerName());
        this.feeTask = new MvDownloadFeeDialog(this.activity, request);
        this.feeTask.setListener(this);
        this.feeTask.prepare();
        this.reportFeeEvent(request.getHash(), -1, request.getCategoryId(), request.getSourceId());
    }

    @Override
    protected boolean isAlreadyPaid(MvFeeRequest request) {
        // Lets the tag veto payment: requestPayment does nothing when canHandle returns true, and
        // a request without a FeeCheckCallback tag is never treated as paid.
        return request != null && request.getTag() != null && request.getTag() instanceof MvDownloadFeeFlow.FeeCheckCallback ? ((MvDownloadFeeFlow.FeeCheckCallback) request.getTag()).canHandle(request) : false;
    }

    @Override
    protected String getSourceTag() {
        // Passed to the fee query and to every report made by this flow.
        return "download";
    }

    @Override
    protected void clearPendingRequest() {
        // Called by requestFee, applyFeeResult and release; with no ready task and no showing
        // dialog it does nothing.
        if (this.feeTask != null && this.feeTask.isReady()) {
            this.feeTask.execute();
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.show2();
        }

    }

    @Override
    protected void onBeforeFeeCheck() {
        // Passing this as the key listener routes the back key to onKey, which cancels the whole
        // flow.
        this.activity.showCheckFeeProgressDialog(R.string.d0p, this);
    }

    @Override
    protected void onAfterFeeCheck() {
        this.activity.dismissProgressDialog();
    }

    public void startOtherFlow(MvFeeRequest request) {
        this.clearPendingRequest();
        // Marking the request as cached makes later grants pass true. The hash becomes the MV's
        // hash for the chosen quality only when both are set.
        request.setFromCache(true);
        if (request.getMv() != null && request.getQuality() != null) {
            request.setHash(request.getMv().getHashOf(request.getQuality()));
        }

        // Fixed ids replace the request's defaults before the report, so this path is reported
        // under 2017 and 3012 instead of 2095 and 3060.
        request.setSourceId(2017);
        request.setCategoryId(3012);
        this.feeTask = new MvSqVipDialog(this.activity, request);
        this.feeTask.setListener(this);
        this.feeTask.prepare();
        this.reportFeeEvent(request.getHash(), -1, request.getCategoryId(), request.getSourceId());
    }

    public void onStop() {
        // Only a ready task is finished and only a showing dialog dismissed; the flow itself is
        // not released here.
        if (this.feeTask != null && this.feeTask.isReady()) {
            this.feeTask.finish();
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

    /**
     * A tag implementing this gets everything FeeCheckCallback gets, plus the notice sent when an
     * MV is neither free nor payable.
     */
    public interface PayDialogCallback extends MvDownloadFeeFlow.FeeCheckCallback {
        void onPayDialogDismissed();
    }

    /**
     * Implemented by the object stored with MvFeeRequest.setTag; applyFeeResult and isAlreadyPaid
     * find it with instanceof.
     */
    public interface FeeCheckCallback {
        boolean canHandle(MvFeeRequest request);

        void onFeeResult(boolean result);
    }

    /**
     * Optional listener: onFeeGranted calls onDownloadSucceeded, startFeeCheck calls
     * onDownloadCancelled and onFeeSuccess calls onDownloadFailed.
     */
    public interface DownloadFeeListener {
        void onDownloadSucceeded();

        void onDownloadCancelled();

        void onDownloadFailed();
    }
}
