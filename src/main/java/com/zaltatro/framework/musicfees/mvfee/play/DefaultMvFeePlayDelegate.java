/*
 * Provides the default play-side fee delegate: it creates one DefaultMvFeeView on first bind,
 * reuses it and wires its continue, back and play buttons to payment, re-query and login flows.
 * Before a fee request it shows the retry view and stops when the network is down or play is
 * restricted. A view is stale when it is missing, tagged with another request or hidden, and
 * resetting state hides it. Load reports are built against a page-info owner created on first use.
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
 * mv播放检测
 */
public class DefaultMvFeePlayDelegate extends AbstractMvFeePlayDelegate {
    private MVFePageInfo pageInfo;

    public DefaultMvFeePlayDelegate(DelegateFragment fragment, AbsFrameworkActivity activity) {
        super(fragment, activity);
        MVFeeDelegateRegistry.getInstance().resetAll();
    }

    /**
     * Created once from the fragment's page id and the activity, then reused; this method never
     * returns null.
     */
    @Override
    public LoadCallback getLoadingOwner() {
        if (pageInfo == null) {
            pageInfo = new MVFePageInfo(
                    PageIdHelper.getPageId(getFragment()),
                    activity);
        }
        return pageInfo;
    }

    /**
     * The view is built once, but the listeners are set on every call so they capture the current
     * request; attachTo then tags the view with that request, which isFeeViewHidden compares
     * against.
     */
    @Override
    protected void bindFeeView(final MvFeeRequest mvFeeRequest, ViewGroup container) {
        if (feeView == null) {
            feeView = new DefaultMvFeeView(activity);
        }
        feeView.setContinueListener(new View.OnClickListener() {
            // Logged-in users go to payment; others get updateFileInfo instead.
            public void onContinue(View v) {
                if (UserPrefs.hasValidUser()) {
                    requestPayment(activity, mvFeeRequest);
                } else {
                    updateFileInfo(mvFeeRequest);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onContinue(view);
            }
        });
        feeView.setBackListener(new View.OnClickListener() {
            public void onBack(View v) {
                // Offline taps are ignored; restricted play only shows a toast; otherwise loading
                // is shown and the fee is queried again with action 0.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    return;
                }
                if (DisplayUtils.isPlayRestricted(activity)) {
                    DisplayUtils.showToast(activity, "继续播放");
                } else {
                    showLoading();
                    requestFee(mvFeeRequest, 0);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onBack(view);
            }
        });
        feeView.setPlayListener(new View.OnClickListener() {
            public void onPlay(View v) {
                requestFeeWithLogin(mvFeeRequest);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onPlay(view);
            }
        });
        feeView.attachTo(mvFeeRequest, container);
    }

    @Override
    protected void ensureLoggedIn(FeeResponse resp) {
        cancelLoading();
    }

    @Override
    protected boolean canShowFeeView(MvFeeRequest mvFeeRequest, ViewGroup container) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            onLoadingFinished();
            bindFeeView(mvFeeRequest, container);
            feeView.showRetryView();
            return false;
        }
        if (DisplayUtils.isPlayRestricted(activity)) {
            bindFeeView(mvFeeRequest, container);
            feeView.showRetryView();
            DisplayUtils.showToast(activity, "继续播放");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void loadFeeViewData() {
        LoadInfo.Builder builder = LoadReporter.newBuilder();
        if (activity != null) {
            LoadCallback owner = getLoadingOwner();
            if (owner != null) {
                builder.setCallback(owner);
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
            builder.setPreferPageId(429271443)
                    .setLoadType(124)
                    .build()
                    .cancel();
        }
    }

    @Override
    public void resetFeeState() {
        super.resetFeeState();
        if (feeView != null) {
            feeView.hideView();
        }
    }

    @Override
    protected boolean isFeeViewHidden(MvFeeRequest mvFeeRequest) {
        return feeView == null || feeView.isStale(mvFeeRequest);
    }

    @Override
    public void onViewClick(int viewType, View view) {
    }
}
