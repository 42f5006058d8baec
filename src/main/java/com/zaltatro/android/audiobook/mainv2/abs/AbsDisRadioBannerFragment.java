/*
 * Base fragment for radio tab pages that puts a banner header at the top of the page's list and
 * starts radio or song playback when a banner is clicked. loadBanner builds the header and a
 * ProgramBannerView, binds an AudioBookBannerPresenter to it and issues one first request, which
 * checkNetwork routes to either a restore call or a load call. Resume, pause, parent-tab and
 * main-tab events all end in onFragmentShow or onFragmentHide, which start or stop the banner view
 * and the registered LifecycleCallbacks and track the result in fragmentShown. onDestroyView
 * releases the presenter, the listeners, the banner view and the exposure delegate, in that order.
 */
package com.zaltatro.android.audiobook.mainv2.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.banner.FragmentHost;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.banner.LifecycleCallback;
import com.zaltatro.android.audiobook.banner2.AudioBookBannerPresenter;
import com.zaltatro.android.audiobook.banner2.BannerViewContract;
import com.zaltatro.android.audiobook.banner2.ProgramBannerView;
import com.zaltatro.android.audiobook.mainv2.ExposureCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.SubviewHelper;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.radio.ui.RadioSubFragmentBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbsDisRadioBannerFragment extends RadioSubFragmentBase implements FragmentHost, TabChangeListener, BannerContract.PlayFlowListener {
    /**
     * Null until attachExposure runs; every use checks for null, so pages without exposure
     * tracking work too.
     */
    private RecycleViewExposeDelegate exposureHelper;
    /**
     * Null until loadBanner; startBanner, stopBanner and releaseBanner check it, so visibility
     * events that arrive before the banner loads do nothing to it.
     */
    protected BannerViewContract.VipAdView bannerView;
    protected BannerContract.FlowPresenter bannerPresenter;
    /**
     * A page must assign this before calling loadBanner, which calls setHeaderView on it without a
     * null check.
     */
    protected BannerAdapter bannerAdapter;
    /**
     * Created in initBannerView and used unchecked by onBannerClick; clicks come from bannerView,
     * which exists only after that point.
     */
    private RadioSongLoader playHelper;
    /**
     * Checked and cleared on the UI thread once channel playback has started; when it is set, the
     * player fragment is opened if it is not already showing.
     */
    private boolean pendingPlayerShow;
    /**
     * Each loadBanner call appends its new presenter here; onDestroyView releases every non-null
     * entry.
     */
    protected ArrayList<AdProcessReleasable> flowCallbacks = new ArrayList<>(1);
    /**
     * Null when the parent fragment does not implement ParentTabCallback; isVisibleToUser then
     * returns false, so resuming alone never shows the page.
     */
    protected ParentTabCallback parentTabCallback;

    /**
     * A concurrent queue, so onFragmentShow and onFragmentHide can iterate it while
     * addBannerListener adds to it without an exception; addBannerListener keeps entries unique.
     */
    private ConcurrentLinkedQueue<LifecycleCallback> bannerListeners = new ConcurrentLinkedQueue<>();
    /**
     * True between onFragmentShow and onFragmentHide; onFragmentShow reads it to bind exposure
     * only on a hidden-to-shown transition.
     */
    private boolean fragmentShown = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a parent that implements ParentTabCallback can report tab selection; otherwise the
        // field stays null.
        Fragment parent = getParentFragment();
        if (parent instanceof ParentTabCallback) {
            this.parentTabCallback = (ParentTabCallback) parent;
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (bannerAdapter != null) {
            bannerAdapter.updateSkin();
        }
    }

    /** The page's list is built: its rows' exposures are collected from now on (attachExposure). */
    protected void attachRecyclerView(RecyclerView recyclerView) {
        attachExposure(recyclerView);
    }

    protected void attachExposure(RecyclerView recyclerView) {
        // Each call builds a fresh delegate; the collector comes from createAdapter, which is null
        // unless a page overrides createExposureCollector.
        exposureHelper = new RecycleViewExposeDelegate();
        exposureHelper.attachCollector(createAdapter(), recyclerView);
    }

    protected void loadBanner(int refreshType) {
        // The view root is passed only to build layout params (attachToRoot is false); the header
        // is then handed to the adapter.
        LinearLayout bvs = (LinearLayout) getLayoutInflater().inflate(R.layout.ble, (ViewGroup) getView(), false);
        this.bannerAdapter.setHeaderView(bvs);
        this.initBannerView(bvs);
        // initBannerView must run first, because the presenter is bound to the bannerView it
        // creates.
        this.bannerPresenter = new AudioBookBannerPresenter(this.bannerView);
        ((AudioBookBannerPresenter) this.bannerPresenter).setPendingAdEnabled(this.isFromXTingMainFragment());
        ((AudioBookBannerPresenter) this.bannerPresenter).setPendingAd(this.createBannerStyle());
        // Registered so that onDestroyView releases the presenter through notifyFlowCallbacks.
        this.flowCallbacks.add(this.bannerPresenter);
        // refreshType picks which presenter request runs first
        switch (refreshType) {
            // Any value other than 0, 1 or 2 leaves the presenter idle until a page calls one of
            // the three request methods itself.
            case 0:
                this.refreshBanner(true);
                break;
            case 1:
                this.updateBannerStatus(true);
                break;
            case 2:
                this.updateBannerLoading(true);
        }

    }

    protected void refreshBanner(boolean tipNoti) {
        // Offline falls back to restoreBanners; online calls refreshBanners. tipNoti only decides
        // whether an offline tip is shown.
        if (!this.checkNetwork(tipNoti)) {
            this.bannerPresenter.restoreBanners();
        } else {
            this.bannerPresenter.refreshBanners();
        }

    }

    protected void updateBannerStatus(boolean tipNoti) {
        // Same routing as refreshBanner, but for the VIP banner: restoreVipAd when offline,
        // loadVipBanner when online.
        if (!this.checkNetwork(tipNoti)) {
            this.bannerPresenter.restoreVipAd();
        } else {
            this.bannerPresenter.loadVipBanner();
        }

    }

    protected void updateBannerLoading(boolean tipNotis) {
        // Same routing for the free banner: restoreFreeAd when offline, loadFreeBanner when
        // online.
        if (!this.checkNetwork(tipNotis)) {
            this.bannerPresenter.restoreFreeAd();
        } else {
            this.bannerPresenter.loadFreeBanner();
        }

    }

    protected OneShotAdEntity createBannerStyle() {
        return createOneShotEntity();
    }

    /** The one-shot ad the banner opens with; none unless a page gives one. */
    protected OneShotAdEntity createOneShotEntity() {
        return null;
    }

    private void notifyFlowCallbacks() {
        for (AdProcessReleasable callback : this.flowCallbacks) {
            if (callback != null) {
                // Null entries are skipped; each releasable is released once per onDestroyView.
                callback.release();
            }
        }

    }

    private void initBannerView(final LinearLayout container) {
        this.bannerView = new ProgramBannerView(this.getContext());
        // Passing false lets ancestors of the header keep intercepting touch events, for example
        // the list's scroll.
        container.requestDisallowInterceptTouchEvent(false);
        this.bannerView.attachTo(this, container, null);
        if (this.bannerView instanceof ProgramBannerView) {
            ((ProgramBannerView) this.bannerView).setTouchDisallowListener(new SubviewHelper.TouchDisallowListener() {
                @Override
                public void setDisallowIntercept(boolean isAllowed) {
                }
            });
            ((ProgramBannerView) this.bannerView).setSlideListener(new ProgramBannerView.BannerStateListener() {
                @Override
                public void onBannerShown() {
                    // collapse the header container
                    if (container != null && container.getLayoutParams() != null) {
                        container.getLayoutParams().height = 0;
                    }

                }

                @Override
                public void onBannerHidden() {
                    // restore the header container to wrap_content
                    if (container != null && container.getLayoutParams() != null) {
                        container.getLayoutParams().height = -2;
                    }

                    // Once the banner hides, the adapter's data is reset and redrawn with the
                    // header at wrap_content height.
                    AbsDisRadioBannerFragment.this.bannerAdapter.resetData();
                    AbsDisRadioBannerFragment.this.bannerAdapter.notifyDataSetChanged();
                }
            });
        }

        this.bannerView.getView().setBackgroundResource(R.color.a44);
        ((ImageLoopSlideView) this.bannerView.getView().findViewById(R.id.iwn)).setDisallowInterceptTouchEventTag(false);
        this.pendingPlayerShow = false;
        this.playHelper = new RadioSongLoader(this.getSelfFragment(), new RadioSongLoader.RadioSongLoadListener() {
            @Override
            public void onGetSongDataComplete(KGSong[] songs) {
                // A null or empty result plays nothing.
                if (songs != null && songs.length > 0) {
                    String pagePath = AbsDisRadioBannerFragment.this.getPagePath();
                    // The path gets a suffix naming the loader's source: guess adds ",94" and
                    // related adds ",95". For example, page path "P" from guess becomes "P,94".
                    // Any other source leaves it unchanged.
                    if (AbsDisRadioBannerFragment.this.playHelper.isFromGuess()) {
                        pagePath = pagePath + ",94";
                    } else if (AbsDisRadioBannerFragment.this.playHelper.isFromRelated()) {
                        pagePath = pagePath + ",95";
                    }

                    Initiator entranceId = Initiator.create(AbsDisRadioBannerFragment.this.getPageKey()).withPagePath(pagePath);
                    PlaybackServiceUtil.playSongs(AbsDisRadioBannerFragment.this.getActivity(), songs, -1, -3L, entranceId, AbsDisRadioBannerFragment.this.getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onGetRadioSongDataComplete(KGSong[] songs, int categoryId, int sourcetype, Channel channel) {
                // When the channel is missing or has no name, a channel is built from categoryId
                // and sourcetype if needed. The name is then taken from the first item of a
                // synchronous FM list fetch. If the fetch fails or returns no items, the name
                // stays empty and playback still proceeds.
                if (channel == null || TextUtils.isEmpty(channel.getChannelName())) {
                    if (channel == null) {
                        channel = new Channel();
                        channel.setCategoryId(categoryId);
                        channel.setSourceType(sourcetype);
                    }

                    FmListLoader.FmListResult rst = (new FmListLoader(AbsDisRadioBannerFragment.this.getActivity())).fetchFmList(categoryId, sourcetype);
                    if (rst != null && rst.isSuccess() && rst.items.size() > 0) {
                        channel.setChannelName(rst.items.get(0).fmName);
                    }
                }

                // Channel playback always uses the page path plus ",90", whatever the loader's
                // source.
                Initiator initiator = Initiator.create(AbsDisRadioBannerFragment.this.getPageKey()).withPagePath(AbsDisRadioBannerFragment.this.getPagePath() + "," + 90);
                PlaybackServiceUtil.setPlayingChannel(channel, initiator);
                PlaybackServiceUtil.playChannelSongs(AbsDisRadioBannerFragment.this.getContext(), songs, 0, categoryId, -4L, initiator, AbsDisRadioBannerFragment.this.getContext().getMusicFeesDelegate());
                // The player-fragment check and opening are posted to the UI thread, after the
                // channel has been set and playback requested.
                AbsDisRadioBannerFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AbsDisRadioBannerFragment.this.pendingPlayerShow) {
                            AbsDisRadioBannerFragment.this.pendingPlayerShow = false;
                            if (!AbsDisRadioBannerFragment.this.isPlayerFragmentShowing()) {
                                AbsDisRadioBannerFragment.this.showPlayerFragment(false);
                            }
                        }

                    }
                });
            }

            @Override
            public void showIncomeTag(KGSong[] songs, long songId, int categoryId) {
                // Works like onGetSongDataComplete, but plays the whole list starting from songId
                // within categoryId.
                if (songs != null && songs.length > 0) {
                    String pagePath = AbsDisRadioBannerFragment.this.getPagePath();
                    if (AbsDisRadioBannerFragment.this.playHelper.isFromGuess()) {
                        pagePath = pagePath + ",94";
                    } else if (AbsDisRadioBannerFragment.this.playHelper.isFromRelated()) {
                        pagePath = pagePath + ",95";
                    }

                    Initiator entranceId = Initiator.create(AbsDisRadioBannerFragment.this.getPageKey()).withPagePath(pagePath);
                    PlaybackServiceUtil.playAllFrom(AbsDisRadioBannerFragment.this.getActivity(), songs, -1, -3L, entranceId, AbsDisRadioBannerFragment.this.getContext().getMusicFeesDelegate(), songId, categoryId);
                }
            }
        }, this.getSelfFragment().getSourcePath());
    }

    @Override
    public void openFragment(String title, Class<? extends Fragment> clazz, Bundle args) {
        // The title is not used; only the class and arguments reach startFragment.
        this.startFragment(clazz, args);
    }

    @Override
    public void onBannerReset() {
    }

    @Override
    public DiscoveryFlowAdapter getBannerAdapter() {
        return null;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public void onBannerClick(View bannerView, int playMode, int value, int index) {
        // index is zero-based, so the first banner (index 0) gives key "推荐/banner大图1" and a source
        // path of source + "/推荐/banner大图1/电台".
        String bannerKey = "推荐/banner大图" + (index + 1);
        this.playHelper.setSourcePath(this.getSelfFragment().getSourcePath() + "/" + bannerKey + "/电台");
        this.playHelper.playRadio(bannerView, playMode, value, 5);
    }

    @Override
    public boolean checkNetwork(boolean tipOnError) {
        // Traced cases: disconnected with tipOnError true returns false with no tip. Disconnected
        // with tipOnError false falls through to the EnvManager.isOnline check. Connected but not
        // online returns false and shows the offline tip only when tipOnError is true.
        if (!DisplayUtils.isNetworkConnected(this.getContext()) && tipOnError) {
            return false;
        } else {
            if (!EnvManager.isOnline()) {
                if (tipOnError) {
                    DisplayUtils.showOfflineTip(this.getContext());
                }

                return false;
            } else {
                return true;
            }
        }
    }

    public boolean checkNetworkWithToast(boolean isToast) {
        // Unlike checkNetwork, a disconnected device always returns false here, and a toast is
        // shown when isToast is true.
        if (!DisplayUtils.isNetworkConnected(this.getContext())) {
            if (isToast) {
                ToastUtils.show(this.getContext(), this.getContext().getString(R.string.c2a));
            }

            return false;
        } else {
            if (!EnvManager.isOnline()) {
                if (isToast) {
                    DisplayUtils.showOfflineTip(this.getContext());
                }

                return false;
            } else {
                return true;
            }
        }
    }

    public DelegateFragment getSelfFragment() {
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Presenters are released first, then the listeners and the banner view, then the exposure
        // delegate.
        this.notifyFlowCallbacks();
        this.onFragmentDestroy();
        if (this.exposureHelper != null) {
            this.exposureHelper.release();
        }

    }

    private boolean isVisibleToUser() {
        // All three must hold. A selected tab whose current child is a sibling page gives false.
        return this.parentTabCallback != null && this.parentTabCallback.isTabSelected() && this.parentTabCallback.getCurrentFragment() == this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume shows the page only when it is the selected child; pause hides it
        // unconditionally.
        if (this.isVisibleToUser()) {
            this.onFragmentShow();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.isVisibleToUser()) {
            this.onFragmentShow();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding can repeat (pause and fragment-pause both call it), so listeners and the banner
        // may get stopRunning more than once.
        this.onFragmentHide();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        this.onFragmentHide();
    }

    protected void bindExposureAdapter() {
        // Binding happens only when both the adapter and the exposure delegate exist; either
        // missing makes this a no-op.
        if (this.bannerAdapter != null && this.bannerAdapter instanceof RecyclerView.Adapter && this.exposureHelper != null) {
            this.exposureHelper.disposeStaticExpose((RecyclerView.Adapter) this.bannerAdapter);
        }

    }

    protected ExposureCollector createAdapter() {
        return createExposureCollector();
    }

    /** The collector of the list's exposures; none unless a page gives one. */
    protected ExposureCollector createExposureCollector() {
        return null;
    }

    private String getLogTag() {
        return "gehu.banner" + this.getClass().getSimpleName();
    }

    @Override
    public void addBannerListener(LifecycleCallback listener) {
        // Null and already-registered listeners are ignored, so each listener is started or
        // stopped once per event.
        if (listener != null && !this.bannerListeners.contains(listener)) {
            this.bannerListeners.add(listener);
        }

    }

    @Override
    public void onParentSelected(Object parentTab) {
        // Another tab being selected hides this page only if it was shown, so an already hidden
        // page gets no extra stop calls.
        if (this == parentTab) {
            this.onFragmentShow();
        } else if (this.fragmentShown) {
            this.onFragmentHide();
        }

        if (DebugLog.isDebug) {
            DebugLog.log(this.getLogTag(), "onParentSelected");
        }

    }

    @Override
    public void onMainTabChanged(int mainTab) {
        // Unlike onParentSelected, a page that is not visible is hidden even if it was already
        // hidden.
        if (this.isVisibleToUser()) {
            this.onFragmentShow();
        } else {
            this.onFragmentHide();
        }

        if (DebugLog.isDebug) {
            DebugLog.log(this.getLogTag(), "onMainTabChanged");
        }

    }

    protected void onFragmentShow() {
        // Listeners start before the banner view; the flag is set last, so a second show in a row
        // skips the exposure bind.
        for (LifecycleCallback listener : this.bannerListeners) {
            listener.startRunning();
        }

        // exposure is bound only on the first show after being hidden
        if (!this.fragmentShown) {
            this.bindExposureAdapter();
        }

        this.startBanner();
        this.fragmentShown = true;
        if (DebugLog.isDebug) {
            DebugLog.log(this.getLogTag(), "onFragmentShow");
        }

    }

    /** Whether the page is shown to the user now (between onFragmentShow and onFragmentHide). */
    public boolean isShowing() {
        return this.fragmentShown;
    }

    /**
     * The page's loading, failure (onResume2: nothing could load, as while offline) and content
     * states; the banner part has nothing of its own to show, the pages add their views.
     */
    public void onShowLoading() {
    }

    public void onResume2() {
    }

    public void onShowContent() {
    }

    protected void onFragmentHide() {
        // Clearing the flag makes the next onFragmentShow bind exposure again.
        for (LifecycleCallback listener : this.bannerListeners) {
            listener.stopRunning();
        }

        this.stopBanner();
        this.fragmentShown = false;
        if (DebugLog.isDebug) {
            DebugLog.log(this.getLogTag(), "onFragmentHide");
        }

    }

    private void onFragmentDestroy() {
        // Listeners are destroyed but stay in the queue; the banner view is released after them.
        for (LifecycleCallback listener : this.bannerListeners) {
            listener.destroy();
        }

        this.releaseBanner();
        if (DebugLog.isDebug) {
            DebugLog.log(this.getLogTag(), "onFragmentDestory");
        }

    }

    private void startBanner() {
        // Null until loadBanner, so a show before the banner loads starts nothing.
        if (this.bannerView != null) {
            this.bannerView.startRunning();
        }

    }

    private void stopBanner() {
        if (this.bannerView != null) {
            this.bannerView.stopRunning();
        }

    }

    private void releaseBanner() {
        if (this.bannerView != null) {
            this.bannerView.release();
        }

    }
}
