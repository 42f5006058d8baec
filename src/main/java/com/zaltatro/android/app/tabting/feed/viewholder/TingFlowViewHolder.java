/*
 * Hosts the top of the tab's feed: a header card plus banner strips, each strip being a view
 * paired with the presenter that loads its data. The constructor builds the views, creates
 * presenters around them and starts loading, and two flags decide which banner pairs exist. Later
 * methods null-check every part, because a disabled or unbuilt part stays null. Host lifecycle
 * calls are forwarded to the header card and banners. On resume or selection, checkRefreshTimers
 * compares static timestamps on TingMainFragment to decide whether to request banners again.
 */
package com.zaltatro.android.app.tabting.feed.viewholder;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.x.header.HeaderCardHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowBannerPresenter;
import com.zaltatro.android.netmusic.discovery.flow.banner.TopBannerPresenter;
import com.zaltatro.android.netmusic.discovery.flow.config.FlowConfig;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.BannerView;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.TopBannerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class TingFlowViewHolder extends BaseTingViewHolder {
    private BannerContract.View2 primaryFlowView;
    private BannerContract.Presenter primaryFlowTask;
    private BannerContract.View2 secondaryFlowView;
    private BannerContract.Presenter secondaryFlowTask;
    /**
     * Gate building, creating, starting and refreshing of each banner pair; primary starts false
     * and secondary starts true.
     */
    private boolean secondaryEnabled = true;
    private boolean primaryEnabled = false;

    public TingFlowViewHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
        // The row itself is not clickable; interaction belongs to its child views.
        view.setClickable(false);
        view.setLongClickable(false);
        // Order matters: presenters wrap the views, so buildSubviews must run before createTasks,
        // and startTasks needs the presenters.
        buildSubviews((ViewGroup) view);
        createTasks();
        startTasks();
    }

    private void createTasks() {
        if (primaryEnabled) {
            primaryFlowTask = new FlowBannerPresenter(primaryFlowView);
        }
        if (secondaryEnabled) {
            secondaryFlowTask = new TopBannerPresenter(secondaryFlowView);
        }
    }

    /**
     * Each enabled presenter requests fresh banners when checkNetworkAvailable passes and calls
     * loadBanners otherwise; only the primary check may show the offline tip.
     */
    private void startTasks() {
        if (primaryEnabled) {
            if (!checkNetworkAvailable(true)) {
                primaryFlowTask.loadBanners();
            } else {
                primaryFlowTask.requestBanners();
            }
        }
        if (secondaryEnabled) {
            if (!checkNetworkAvailable(false)) {
                secondaryFlowTask.loadBanners();
            } else {
                // Stamps the session time that checkRefreshTimers later compares against the
                // secondary refresh interval.
                TingMainFragment.lastSessionTime = System.currentTimeMillis();
                secondaryFlowTask.requestBanners();
            }
        }
    }

    /**
     * Returns false without a tip when the device has no network, false with an optional tip when
     * the app is not in online mode, and true only when both checks pass.
     */
    public boolean checkNetworkAvailable(boolean asError) {
        if (!DisplayUtils.hasNetwork(fragment.getContext())) {
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (asError) {
                DisplayUtils.showOfflineModeTip(fragment.getContext());
            }
            return false;
        }
        return true;
    }

    private void buildSubviews(ViewGroup rootView) {
        // Outside TingMainFragment nothing is built, headerCard stays null and no view is added.
        if (!(fragment instanceof TingMainFragment)) {
            return;
        }
        TingMainFragment parent = (TingMainFragment) fragment;
        if (primaryEnabled) {
            primaryFlowView = new BannerView(fragment.getContext(), 1);
            // Registered for skin updates so theme changes reach the banner.
            fragment.addSkinUpdate(primaryFlowView);
            primaryFlowView.bindView(parent, rootView, null);
            if (primaryFlowView instanceof BannerView) {
                ((BannerView) primaryFlowView).setTouchDisallowListener(new BannerView.TouchDisallowListener() {
                    @Override
                    public void onTouchDisallow(boolean disallow) {
                    }
                });
            }
        }
        if (secondaryEnabled) {
            secondaryFlowView = new TopBannerView(fragment.getContext(), 4);
            fragment.addSkinUpdate(secondaryFlowView);
            secondaryFlowView.bindView(parent, rootView, null);
        }

        headerCard = new HeaderCardHolder(fragment);
        // Added before the secondary banner, so the header card comes first in the row's child
        // order.
        rootView.addView(headerCard.getView());

        if (secondaryEnabled) {
            rootView.addView(secondaryFlowView.getView());
        }
    }

    private HeaderCardHolder headerCard;


    /**
     * Forwards a theme change to each part that was built.
     */
    public void onSkinChanged() {
        if (primaryFlowView != null) {
            primaryFlowView.updateSkin();
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.updateSkin();
        }
        if (headerCard != null) {
            headerCard.updateSkin();
        }

    }

    /**
     * Pauses the header card and stops the secondary banner's paging.
     */
    public void onPause() {
        if (headerCard != null) {
            headerCard.onPause();
        }

        if (secondaryFlowView != null) {
            secondaryFlowView.stopRunning();
        }
    }

    /**
     * The secondary banner is started whatever the value of selected; refresh timers are checked
     * only when the tab becomes selected.
     */
    public void onSelectedChanged(boolean selected) {
        if (headerCard != null) {
            headerCard.onSelectedChanged(selected);
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.startRunning();
        }
        if (selected) {
            checkRefreshTimers();
        }
    }

    /**
     * Restarts paging on both banners and forwards the tab change; timers are checked only when
     * isResume is true.
     */
    public void onTabChanged(boolean isResume) {
        if (headerCard != null) {
            headerCard.onTabChanged(isResume);
        }
        if (primaryFlowView != null) {
            primaryFlowView.startRunning();
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.startRunning();
        }
        if (isResume) {
            checkRefreshTimers();
        }
    }

    /** The banners turn their pages by themselves again. */
    public void startAutoScroll() {
        if (primaryFlowView != null) {
            primaryFlowView.startRunning();
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.startRunning();
        }
    }

    /** The banners stop turning their pages. */
    public void stopAutoScroll() {
        if (primaryFlowView != null) {
            primaryFlowView.stopRunning();
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.stopRunning();
        }
    }

    public void onResume() {
        if (headerCard != null) {
            headerCard.onPause();
        }
        if (primaryFlowView != null) {
            primaryFlowView.stopRunning();
        }
        if (secondaryFlowView != null) {
            secondaryFlowView.stopRunning();
        }
    }

    private void checkRefreshTimers() {
        //判断是否为6小时周期
        if (TingMainFragment.newSongTime != 0 && SystemClock.elapsedRealtime() - TingMainFragment.newSongTime >= 6 * 60 * 60 * 1000) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage("");
            }
        }
        //判断是否为12小时周期
        if (TingMainFragment.newSongTime != 0 && SystemClock.elapsedRealtime() - TingMainFragment.newSongTime >= 12 * 60 * 60 * 1000) {
            // Past 12 hours of elapsedRealtime since newSongTime, the stored filter is cleared and
            // primary banners are requested; a zero newSongTime skips this. newSongTime is not
            // reset here, so the branch runs again on each later check.
            clearFilterPrefs();
            if (primaryFlowTask != null) {
                primaryFlowTask.requestBanners();
            }
        }

        // Same refresh keyed on lastResumeTime, which is then moved to now. For example, with
        // lastResumeTime at 1,000 ms and now at 43,201,000 ms the gap is exactly 43,200,000 ms (12
        // hours), so it refreshes and stores 43,201,000.
        if (TingMainFragment.lastResumeTime != 0 && SystemClock.elapsedRealtime() - TingMainFragment.lastResumeTime >= 12 * 60 * 60 * 1000) {
            clearFilterPrefs();
            if (primaryFlowTask != null) {
                primaryFlowTask.requestBanners();
            }
            TingMainFragment.lastResumeTime = SystemClock.elapsedRealtime();
        }

        // Wall-clock check against the interval from FlowConfig. The secondary banner refreshes
        // and the session time moves only on a usable, ready network; otherwise the next check
        // tries again.
        if (TingMainFragment.lastSessionTime != 0 && System.currentTimeMillis() - TingMainFragment.lastSessionTime >= FlowConfig.getRefreshInterval(false)) {
            if (DisplayUtils.isNetworkUsable() && UserPrefs.isNetworkReady()) {
                if (secondaryFlowTask != null) {
                    secondaryFlowTask.requestBanners();
                }
                TingMainFragment.lastSessionTime = System.currentTimeMillis();
            }
        }
    }

    private void clearFilterPrefs() {
        SharedPreferencedUtil.putLong(fragment.getContext(), "selected", "filter", 0);
        SharedPreferencedUtil.putString(fragment.getContext(), "selected", "tagid", "");
    }

    public void onRefreshIntervalElapsed(int what) {
        // Primary banners are requested whatever the network state. The secondary banner requests
        // and stamps the session time only on a usable, ready network, and calls loadBanners
        // otherwise.
        if (primaryFlowTask != null) {
            primaryFlowTask.requestBanners();
        }
        if (secondaryFlowTask != null) {
            if (DisplayUtils.isNetworkUsable() && UserPrefs.isNetworkReady()) {
                TingMainFragment.lastSessionTime = System.currentTimeMillis();
                secondaryFlowTask.requestBanners();
            } else {
                secondaryFlowTask.loadBanners();
            }
        }
    }

    public void onDataRefresh() {
        // Only the secondary banner gets the exposure check after a data refresh.
        if (secondaryFlowView != null) {
            secondaryFlowView.onCheckExposure();
        }
    }
}
