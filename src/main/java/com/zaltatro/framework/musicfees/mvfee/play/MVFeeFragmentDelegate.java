/*
 * Fee play delegate that shows its fee and error states inside the host fragment's own layout
 * through MVFeeErrorView. Creating one resets every registered delegate; this class does not
 * register itself, so resetAll does not reach it. Before the fee view is shown it needs a network
 * connection and no playback restriction. Under restriction it binds the view, runs
 * onBeforeFeeCheck and reports through FailureCallback. Requests that already carry permission
 * count as locally available.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;

/**
 * MV付费播放处理，付费信息显示在页面已有布局中
 *
 */
public class MVFeeFragmentDelegate extends AbstractMvFeePlayDelegate {
    private FailureCallback failureCallback;
    private MVFePageInfo pageInfo;

    public MVFeeFragmentDelegate(DelegateFragment fragment, AbsFrameworkActivity activity, FailureCallback failureCallback) {
        super(fragment, activity);

        this.failureCallback = failureCallback;

        // 重置已注册的其他付费播放代理
        MVFeeDelegateRegistry.getInstance().resetAll();
    }

    @Override
    public LoadCallback getLoadingOwner() {
        // Built lazily on first use and then reused, so the fragment's page id is read only once.
        if (pageInfo == null) {
            pageInfo = new MVFePageInfo(PageIdHelper.getPageIdFor(getFragment()), activity);
        }
        return pageInfo;
    }

    @Override
    public void resetFeeState() {
        super.resetFeeState();
        if (feeView != null) {
            feeView.hideView();
        }
    }

    @Override
    protected boolean hasLocalCopy(MvFeeRequest request) {
        // Permission on the request settles it; otherwise the base class decides.
        if (request.getHasPermission()) {
            return true;
        }
        return super.hasLocalCopy(request);
    }

    @Override
    protected void loadFeeViewData() {
        LoadInfo.Builder builder = LoadReporter.newBuilder();

        if (activity != null) {
            // The report owner is chosen in this order: the loading callback, the fragment, the
            // pager's current fragment, then the activity.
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
            // Builds the report with the preferred page id and load type 125, then cancels it
            // right away.
            builder.setPreferPageId(429271443)
                    .setLoadType(125)
                    .build()
                    .cancel();
        }
    }

    @Override
    protected boolean canShowFeeView(final MvFeeRequest request, ViewGroup group) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            DisplayUtils.showNetworkError(activity);
            return false;
        }

        // Under restriction the error layout is bound and the failure is reported only when a
        // callback exists; false is returned in both cases.
        if (DisplayUtils.isPlaybackRestricted(activity)) {
            if (failureCallback != null) {
                bindFeeView(request, group);
                onBeforeFeeCheck();
                failureCallback.onFailure();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void bindFeeView(final MvFeeRequest request, final ViewGroup group) {
        if (feeView == null) {
            feeView = new MVFeeErrorView(failureCallback);
        }
        feeView.attachTo(request, group);
        feeView.setContinueListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking failures are swallowed so they cannot block the click's action.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Logged-in users go to payment; the others go through updateFileInfo.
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
        // Wired to retryButton in MVFeeErrorView. It rechecks network and restriction, silently
        // ignores taps when there is no network, then shows loading and calls requestFee with 0.
        feeView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    return;
                }

                if (DisplayUtils.isPlaybackRestricted(activity)) {
                    DisplayUtils.showRestrictionTip(activity, "继续播放");
                    return;
                }

                showLoading();
                requestFee(request, 0);
            }
        });
    }

    @Override
    protected void ensureLoggedIn(FeeResponse response) {
        // Here the response is not inspected; only cancelLoading runs.
        cancelLoading();
    }

    @Override
    protected boolean isFeeViewHidden(MvFeeRequest request) {
        // Hidden when there is no view yet, or when the error view reports this request as stale.
        return feeView == null || feeView.isStale(request);
    }

    @Override
    public void onViewClick(int offset, View clickedView) {

    }

    public interface FailureCallback {
        void onFailure();
    }
}
