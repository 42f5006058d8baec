/*
 * Fee play delegate that shows fees in a floating MVFeeFloatView over a host group, and registers
 * itself so that a fragment delegate can reset it. startFeeFlow is the entry point: it clears
 * earlier work, shows loading and binds the overlay, then checks for a local copy on an IO thread
 * and continues on the main thread. There the overlay's staleness decides whether the result still
 * matters. A local copy applies the result directly, an unavailable network resets the state, and
 * otherwise a fee request starts. Dismissing the overlay stops loading and unsubscribes the check.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import android.view.View;
import com.zaltatro.common.utils.DisplayUtils;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.mvfee.MvFeeManager;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * MV付费播放处理，付费信息以浮层视图展示
 *
 */
public class MVFeePlayDelegate extends AbstractMvFeePlayDelegate {
    public MVFeePlayDelegate(DelegateFragment fragment, AbsFrameworkActivity activity) {
        super(fragment, activity);
        // Registered through a weak reference, so the registry does not keep this delegate alive.
        MVFeeDelegateRegistry.getInstance().register(this);
    }

    @Override
    public void resetFeeState() {
        super.resetFeeState();
        if (feeView != null) {
            // Removing the overlay fires its dismiss callback, which also unsubscribes the current
            // check.
            feeView.hideView();
        }
    }

    @Override
    public void startFeeFlow(final MvFeeRequest request, final ViewGroup group) {
        // Order matters: earlier work and the old overlay are cleared before loading shows, and
        // bindFeeView tags the overlay with this request before the async result is checked
        // against it.
        cancel();
        resetFeeState();
        if (DebugLog.enabled) FeesLog.start("AbstractMVFeePlayDelegatestartCheck");
        showLoading();
        bindFeeView(request, group);
        // Any earlier check subscription is dropped before playSubscription is replaced.
        unsubscribeCheck();
        playSubscription = rx.Observable.just(request)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1<MvFeeRequest, Boolean>() {
                    @Override
                    public Boolean call(MvFeeRequest feeRequest) {
                        if (DebugLog.enabled) FeesLog.mark("AbstractMVFeePlayDelegatestartCheck", "1");
                        // Runs on the IO scheduler, off the main thread.
                        return hasLocalCopy(feeRequest);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean cached) {
                        if (DebugLog.enabled) FeesLog.mark("AbstractMVFeePlayDelegatestartCheck", "2");
                        // If the overlay was removed or retagged while the check ran, the result
                        // is dropped and loading is dismissed.
                        if (isFeeViewHidden(request)) {
                            if (DebugLog.enabled) DebugLog.debug("AbstractMVFeePlayDelegate", "continueMVFeeFlow feeViewNotShow");
                            dismissLoading();
                            return;
                        }
                        if (cached) {
                            if (DebugLog.enabled) DebugLog.debug("AbstractMVFeePlayDelegate", "alreadyCache:true");
                            dismissLoading();
                            applyFeeResult(request, true);
                        } else if (!canShowFeeView(request, group)) {
                            DisplayUtils.showNetworkError(activity);
                            resetFeeState();
                        } else {
                            if (DebugLog.enabled) DebugLog.debug("AbstractMVFeePlayDelegate", "startCheck name");
                            // MvFeeManager is reset before each new fee request, which starts with
                            // 0.
                            MvFeeManager.reset();
                            requestFee(request, 0);
                        }
                        if (DebugLog.enabled) FeesLog.end("AbstractMVFeePlayDelegatestartCheck", "end");
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Any error in the chain resets the fee state, which hides the overlay.
                        resetFeeState();
                        if (DebugLog.enabled) DebugLog.printException(error);
                    }
                });
    }

    @Override
    protected void loadFeeViewData() {
        LoadInfo.Builder builder = LoadReporter.newBuilder();

        if (activity != null) {
            LoadCallback loadingOwner = getLoadingOwner();
            if (loadingOwner != null) {
                builder.setCallback(loadingOwner);
            } else if (getFragment() != null) {
                builder.setFragment(getFragment());
            } else {
                ViewPagerFrameworkDelegate delegate = activity.getDelegate();
                if (delegate != null && delegate.getCurrentFragment() != null) {
                    builder.setFragment(delegate.getCurrentFragment());
                } else {
                    builder.setActivity(activity);
                }
            }

            // Uses the same owner selection as the fragment delegate, with load type 124.
            builder.setPreferPageId(429271443)
                    .setLoadType(124)
                    .build()
                    .cancel();
        }
    }

    @Override
    protected boolean canShowFeeView(MvFeeRequest request, ViewGroup group) {
        // When isKmaProcess is true, the fragment's activity is used instead of the stored
        // activity; bindFeeView makes the same choice when it inflates the overlay.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.isKmaProcess() ? fragment.getActivity() : activity)) {
            return false;
        }
        return true;
    }

    @Override
    protected void bindFeeView(final MvFeeRequest request, final ViewGroup group) {
        if (feeView == null) {
            // The overlay is created once per delegate and reused across requests, while the
            // listeners are rebound on every call so they capture the current request.
            MVFeeFloatView mvFeeFloatView = new MVFeeFloatView(KGCommonApplication.isKmaProcess() ? fragment.getActivity() : activity);
            mvFeeFloatView.setDismissCallback(new DismissCallback() {
                @Override
                public void onDismiss() {
                    dismissLoading();
                    unsubscribeCheck();
                }
            });
            feeView = mvFeeFloatView;
        }
        feeView.setContinueListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (UserPrefs.hasValidUser()) {
                    requestPayment(activity, request);
                } else {
                    updateFileInfo(request);
                }
            }
        });
        feeView.setPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                requestFeeWithLogin(request);
            }
        });
        // Attached after the listeners are set; this retags the overlay with this request and
        // shows loading.
        feeView.attachTo(request, group);
    }

    @Override
    protected boolean isFeeViewHidden(MvFeeRequest request) {
        // Through isStale, an overlay outside the supported containers also counts as hidden.
        return feeView == null || feeView.isStale(request);
    }

    @Override
    public void onViewClick(int offset, View clickedView) {
        if (feeView != null)
            feeView.onViewClick(offset, clickedView);
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
