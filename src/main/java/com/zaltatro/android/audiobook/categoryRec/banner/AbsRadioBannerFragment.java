/*
 * Mounts an ad banner as the header of a BannerAdapter list and ties its slide loop to page
 * visibility. Subclasses supply the banner view in initData and the loader in initBanner.
 * addBannerView then inflates the header, wires state listeners that collapse or expand it,
 * registers the loader for release and starts a load. Resume, pause and parent-page selection all
 * lead into onFragmentShow and onFragmentHide, which drive the registered LifecycleCallbacks and
 * the banner view together. onDestroyView releases the loaders, destroys the callbacks and tears
 * the banner down.
 */
package com.zaltatro.android.audiobook.categoryRec.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.banner.FragmentHost;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.banner.LifecycleCallback;
import com.zaltatro.android.audiobook.banner2.BannerViewContract;
import com.zaltatro.android.audiobook.mainv2.abs.BannerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbsRadioBannerFragment extends DelegateFragment implements FragmentHost {
    /**
     * Assigned by subclasses in initBanner, and added to releasables so it is released in
     * onDestroyView.
     */
    protected BannerViewContract.BannerDataView bannerLoader;
    // 广告等内容view
    protected BannerViewContract.BannerPresenterView bannerView;

    protected BannerAdapter bannerAdapter;

    protected ArrayList<AdProcessReleasable> releasables = new ArrayList<>(1);
    /**
     * Entries are deduplicated in addBannerListener. Each callback is started, stopped and finally
     * destroyed along with the banner.
     */
    private ConcurrentLinkedQueue<LifecycleCallback> lifecycleCallbacks = new ConcurrentLinkedQueue<>();
    /**
     * Holds whether the parent page is selected. It starts true, so isShown depends only on
     * visible until onParentPageSelected is called.
     */
    protected boolean selected = true;
    /**
     * Set by onFragmentShow and onFragmentHide; together with selected it gives isShown.
     */
    private boolean visible = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (bannerAdapter != null) {
            bannerAdapter.updateSkin();
        }
    }

    public  abstract void initData();

    public abstract void initBanner();

    /**
     * Hook that runs after each no-data or data-loaded report from the banner view.
     */
    public void onBannerLoaded() {

    }

    /**
     * Preconditions: bannerAdapter must be set, initData must assign bannerView and initBanner
     * must assign bannerLoader, because each is dereferenced right after those calls. The layout
     * is inflated against the fragment's view so it gets layout params, but it is not attached,
     * because the adapter hosts it as its header.
     */
    protected void addBannerView() {
        LinearLayout bannerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ble, (ViewGroup) this.getView(), false);
        bannerAdapter.setHeaderView(bannerLayout);
        setupBannerLayout(bannerLayout);

        initBanner();
        releasables.add(bannerLoader);
        // fromUser true means an offline state may show the no-network toast.
        loadBanner(true);
    }

    /**
     * When offline, falls back to loadLocalBanner; when online, asks the loader to refresh.
     */
    protected void loadBanner(boolean fromUser) {
        if (!checkNetwork(fromUser)) {
            bannerLoader.loadLocalBanner();
        } else {
            bannerLoader.notifyDataChanged();
        }
    }

    private void releaseItems() {
        for (AdProcessReleasable r : releasables) {
            if (r != null)
                r.release();
        }

    }

    /**
     * initData runs first, so bannerView exists before it is attached to the inflated layout.
     */
    private void setupBannerLayout(LinearLayout layout) {
        final LinearLayout bannerLayout = layout;
        initData();
        // Passing false lets parent views keep intercepting touches that start on the banner.
        layout.requestDisallowInterceptTouchEvent(false);
        bannerView.attachTo(this, layout, null);
        // Slide touches are accepted here but ignored.
        bannerView.onBannerAdded(new BannerSlideListener() {
            @Override
            public void onSlideTouch(boolean touch) {
            }
        });
        bannerView.onBannerUpdated(new BannerStateListener() {
            public void onNoData() {
                // With no data, the header is collapsed to zero height rather than removed from
                // the adapter.
                if (bannerLayout != null && bannerLayout.getLayoutParams() != null)
                bannerLayout.getLayoutParams().height = 0;
                onBannerLoaded();

            }

            public void onDataLoaded() {
                if (bannerLayout != null && bannerLayout.getLayoutParams() != null)
                bannerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // After restoring natural height, the adapter rebuilds and redraws, so the header
                // shows at its new size.
                bannerAdapter.resetData();
                bannerAdapter.notifyDataSetChanged();
                onBannerLoaded();
            }
        });
        // With BannerPresenter, both createView calls return the same root, so the background and
        // the slide lookup act on the banner that was just attached.
        bannerView.createView().setBackgroundResource(R.color.a44);
        ImageLoopSlideView bannerUI = bannerView.createView().findViewById(R.id.iwn);
        bannerUI.setDisallowInterceptTouchEventTag(false);
    }

    /**
     * Makes two checks. If DisplayUtils reports no network and the call is user-initiated, it
     * returns false with no toast. Otherwise, an offline EnvManager returns false, with a toast
     * only when fromUser is true. For example, fromUser=false with DisplayUtils offline but
     * EnvManager online returns true.
     */
    public boolean checkNetwork(boolean fromUser) {
        if (!DisplayUtils.isNetworkAvailable(getContext()) && fromUser) {
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (fromUser) {
                DisplayUtils.showNoNetworkToast(getContext());
            }
            return false;
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release must run before onFragmentDestroy, which clears releasables.
        releaseItems();
        onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // canResume lets subclasses keep onResume from restarting the banner.
        if (canResume()) {
            onFragmentShow();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (canResume()) {
            onFragmentShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentHide();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        onFragmentHide();
    }

    private String getLogTag() {
        return "radioBannerCmm" + "_" + getClass().getSimpleName();
    }

    @Override
    public void addBannerListener(LifecycleCallback cb) {
        if (cb != null && !lifecycleCallbacks.contains(cb)) {
            lifecycleCallbacks.add(cb);
        }
    }

    /**
     * True only while the banner was last shown and the parent page is selected.
     */
    public boolean isShown() {
        return visible && selected;
    }

    protected void onFragmentShow() {
        for (LifecycleCallback callback : lifecycleCallbacks) {
            callback.startRunning();
        }
        // visible flips only after the callbacks and the banner have started.
        startBannerRunning();
        visible = true;

        if (DebugLog.isDebug) {
            DebugLog.logDebug(getLogTag(), "onFragmentShow");
        }
    }

    protected void onFragmentHide() {
        for (LifecycleCallback callback : lifecycleCallbacks) {
            callback.stopRunning();
        }
        stopBannerRunning();
        visible = false;

        if (DebugLog.isDebug) {
            DebugLog.logDebug(getLogTag(), "onFragmentHide");
        }
    }

    private void onFragmentDestroy() {
        for (LifecycleCallback callback : lifecycleCallbacks) {
            callback.destroy();
        }
        // Both lists are emptied after the destroy pass, so no released object is reached again.
        lifecycleCallbacks.clear();
        releasables.clear();
        releaseBanner();

        if (DebugLog.isDebug) {
            DebugLog.logDebug(getLogTag(), "onFragmentDestory");
        }
    }

    /**
     * Records the parent selection and starts or stops the banner at once; canResume is not
     * consulted here.
     */
    public void onParentPageSelected(boolean selecteds) {
        this.selected = selecteds;
        if (selecteds) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(getLogTag(), "onParentPageSelected");
        }
    }

    /**
     * With BannerPresenter as the view, onPageReady starts the slide loop, onEmptyState stops it
     * and onLoadError destroys it.
     */
    private void startBannerRunning() {
        if (bannerView != null) {
            bannerView.onPageReady();
        }
    }

    private void stopBannerRunning() {
        if (bannerView != null) {
            bannerView.onEmptyState();
        }
    }

    private void releaseBanner() {
        if (bannerView != null) {
            bannerView.onLoadError();
        }
    }

    /** The page switched to its loading view; subclasses show theirs. */
    public void onShowLoading() {
    }

    /** The page switched to its content; subclasses show theirs. */
    public void onShowContent() {
    }

    /**
     * Subclasses override this to keep onResume and onFragmentResume from showing the banner.
     */
    protected boolean canResume() {
        return true;
    }
}
