/*
 * A fragment showing the audio radio tab: a pull-to-refresh grid of recommendation sections,
 * banners and tag rows fed by a rec presenter and a placeholder presenter. onActivityCreated wires
 * presenters, views, receivers and listeners, then showTicketDialog and initTipView start loading
 * sections that have not yet succeeded. Presenter callbacks such as showPartitions, onRecTabLoaded
 * and showTags fill the RadioRecAdapter and move the page between loading, error and content
 * states. Three flags (isResumed, isFragmentVisible, needExpose) decide when exposure tracking
 * starts and stops. A per-user timestamp in LongMapCache triggers a reload once the daily
 * recommendation is over two hours old.
 */
package com.zaltatro.android.audiobook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.pair.PairEvent;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.audiobook.asset.main.ProgramAssetPresenter;
import com.zaltatro.android.audiobook.banner2.ProgramBannerView;
import com.zaltatro.android.audiobook.contract.AudiobookRecContract;
import com.zaltatro.android.audiobook.contract.PlaceholderContract;
import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowItem;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.audiobook.mainv2.ExposureCollector;
import com.zaltatro.android.audiobook.nav.NavHelper;
import com.zaltatro.android.audiobook.nav.recmodule.dialogs.NavDialogManager;
import com.zaltatro.android.audiobook.partition.PartitionItemBuilder;
import com.zaltatro.android.audiobook.rec.RecPresenter;
import com.zaltatro.android.audiobook.rec.callback.ItemSelectListener;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistCallbacks;
import com.zaltatro.android.mymusic.playlist.multiselect.SongPage;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.adapter.RadioRecAdapter;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.pullrefresh.PullRefreshHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.event.MiniBarEvent;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the radio tab and acts as the view for the rec, placeholder and program contracts, so
 * presenters push data back through the callbacks below.
 */
@FragmentId(id = 893928174)
@FragmentConfig(title = "有声电台")
public class ProgramNavFragment extends ProgramNavBannerFragment implements AudiobookRecContract.RecView, PlaceholderContract.PlaceholderView, AnchorEntranceManager.AnchorStatusListener, PlaylistCallbacks.ItemActions, ProgramContract.ProgramView, SkinAware, ScrollableHelper.ScrollableContainer {
    /**
     * Load reporter for the first load and for each retry; it is rebuilt by startLoad and
     * refreshRecData and stays null until one of them runs.
     */
    private LoadInfo loadingHelper;
    /**
     * Set true only by initTipView, so the first showTicketDialog call in onActivityCreated never
     * starts a load itself.
     */
    private boolean needLoad;
    private NavHelper navHelper;
    /**
     * Starts true, like isFragmentVisible, so exposure can begin as soon as needExpose is set,
     * before any resume callback arrives.
     */
    private boolean isResumed;
    private AudiobookRecContract.RecPresenter recDataManager;
    private View stateView;
    private KGLoadFailureCommonView1 loadFailureView;
    private View tipView2;
    /**
     * Tracks the onFragmentResume and onFragmentPause tab visibility, which is separate from the
     * Android resume state held in isResumed.
     */
    private boolean isFragmentVisible;
    private PullToRefreshRecycleView pullRefreshView;
    private RecyclerView recyclerView;
    private GridDividerDecoration itemDecoration;
    /**
     * Built when a pull-down starts; reportRefreshResult reports nothing while it is still null,
     * that is, before the first pull.
     */
    private LoadInfo refreshHelper;
    private RadioRecAdapter radioAdapter;
    private String sourcePath;
    /**
     * Makes showContentState request exposure only the first time content appears.
     */
    private boolean hasExposed;

    /**
     * Set whenever exposure has to restart; updateExposeState clears it once exposure has started
     * and been reported.
     */
    private boolean needExpose;
    private int subscribeCount;
    /**
     * Last daily recommendation entity from onRecTabLoaded, handed to DailyRecommendFragment when
     * its entry is tapped.
     */
    private AudioBookTingTabRecEntitiy dailyRecEntity;


    private PlaceholderContract.PlaceholderCallback presenter;

    /**
     * Guards loadRecModule so the delayed rec-module start is scheduled once per fragment
     * instance.
     */
    private boolean hasScheduledRec;
    private NavDialogManager recModuleHelper;
    private AudiobookRecPartionsModel recPartitionsModel;
    private ProgramTagsModel tagsModel;
    private MusicStateReceiver metaReceiver;

    private View bannerView2;


    /**
     * Visibility and resume flags start true and needExpose starts false, so exposure waits for
     * showContentState or a pause/resume cycle.
     */
    public ProgramNavFragment() {
        this.loadingHelper = null;
        this.needLoad = false;
        this.navHelper = new NavHelper();
        this.isResumed = true;
        this.isFragmentVisible = true;
        this.hasExposed = false;
        subscribeCount = 0;
        hasScheduledRec = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers run
        // only while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.b5t, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: presenters must exist before initViews and showTicketDialog, because
        // canLoad, needsRefresh and the adapter callbacks read recDataManager.
        initEmpty();
        initPresenters();
        initSourcePath();
        initViews(getView());
        enableExposeFragmentDelegate(new EasyTraceTask(new EasyTraceEvent(15125, "发现-电台", "曝光", "各页面有效曝光")));
        navHelper.init(this, this);
        // With needLoad still false this call can only show the error state when offline and
        // nothing is loaded; the real load starts from initTipView below.
        showTicketDialog();
        registerMetaReceiver();
        initTipView();
        // The idle handler returns false, so the queue removes it after its first run and the
        // mini-bar event is posted at most once from here.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                postMiniBarEventIdle();
                return false;
            }
        });
        // The listener is removed in onDestroyView; checkAnchorStatus answers through
        // onStatusChanged.
        AnchorEntranceManager.getInstance().addListener(this);
        AnchorEntranceManager.getInstance().checkAnchorStatus();
    }

    @Override
    public void onStatusChanged(AnchorStatusResult result) {
        // The adapter reports whether the anchor state changed anything, and the list is redrawn
        // only in that case.
        if (radioAdapter != null && radioAdapter.handleStateChange(result)) {
            radioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        // When the banner is not a ProgramBannerView the method returns early, so the rec module's
        // onHide is skipped as well.
        if (!(bannerView instanceof ProgramBannerView)) {
            return;
        }
        ProgramBannerView banner2 = (((ProgramBannerView) bannerView));
        banner2.onOneShotFinished();
        getRecModuleHelper().onHide();
    }

    @Override
    protected OneShotAdEntity createOneShotEntity() {
        final Intent intent = getActivity().getIntent();
        // A one-shot ad is returned only when three checks pass: the launching intent carries the
        // flag, the controller holds a radio-banner ad, and the banner is a ProgramBannerView;
        // otherwise the result is null.
        if (!intent.getBooleanExtra("extra_key_have_oneshot", false)) {
            return null;
        }

        final OneShotAdEntity oneShotAd = OneShotController.getInstance().getAdEntity();
        if (oneShotAd == null || !oneShotAd.isRadioBanner()) {
            return null;
        }

        if (!(bannerView instanceof ProgramBannerView)) {
            return null;
        }
        final ProgramBannerView banner2 = (((ProgramBannerView) bannerView));
        final long startTime = SystemClock.elapsedRealtime();
        // The crop callback runs when the banner's first image frame is ready; startTime lets it
        // log how long that took.
        banner2.setOneShotCallback(oneShotAd, new OneShotCropCallback() {
            @Override
            public void adjustCropRect(ImageView imageView, Rect imageCropRect) {
                long now = SystemClock.elapsedRealtime();
                DebugLog.forceLog("lusonTest", String.format(Locale.CHINA, "radio banner firstFace cost:%d", now - startTime));
                banner2.onOneShotFirstFrame();
                // Narrows the crop rect by 15dp on each side; for example a 0..1080 px rect at 3x
                // density becomes 45..1035 px before the animation starts.
                imageCropRect.left += DisplayUtils.dip2px(15.0F);
                imageCropRect.right -= DisplayUtils.dip2px(15.0F);
                final ImageView exitBtn = ((ImageView) bannerView.getView().findViewById(R.id.jwy));
                OneShotController.getInstance().startAnimate(imageCropRect, exitBtn,
                    new OneShotController.OneShotCallback() {
                        @Override
                        public void onSplashSkipped(WindowManager windowManager, View rootView) {
                            // When the splash is skipped the page leaves full screen, sends the
                            // ad's extra data, reports the exposure twice, and removes the overlay
                            // view after 250 ms.
                            DisplayUtils.setFullScreen(getActivity(), false);
                            AdvertiseUtils.send(oneShotAd.extraData);

                            AdUnionStatistics.reportAsync(new AdSysUnionEntity(oneShotAd.aid, "expose", "shot_radio_banner"));
                            StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.RADIO_ONESHOT_BANNER_EXPOSE).setSvar1("" + oneShotAd.aid));
                            OneShotController.getInstance().removeViewDelayed(250L);
                        }

                        @Override
                        public void onAnimFinished(WindowManager windowManager, View rootView) {

                        }
                    });
            }
        });
        return oneShotAd;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Becoming visible may start exposure and may reload stale daily recommendations.
        isFragmentVisible = true;
        updateExposeState();
        checkDailyRecExpiredIfVisible();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isFragmentVisible = false;
        // needExpose is set first so that exposure restarts on the next resume; with
        // isFragmentVisible false updateExposeState takes the stop branch.
        needExpose = true;
        updateExposeState();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        updateExposeState();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        updateExposeState();
        checkDailyRecExpiredIfVisible();

    }

    /**
     * Listens for track-change and logout broadcasts; MusicStateReceiver refreshes the adapter or
     * hides its extra items. The receiver is unregistered in onDestroyView.
     */
    private void registerMetaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.user_logout");
        metaReceiver = new MusicStateReceiver(this);
        BroadcastHelper.registerReceiver(metaReceiver, filter);
    }

    private void updateExposeState() {
        // Starts exposure only when all three flags hold. Example: after a pause (needExpose true,
        // isResumed false) it stops; on resume isResumed turns true and this branch starts
        // exposure, reports it and clears needExpose. Any other case stops exposure and, if the
        // page is hidden or paused, re-arms needExpose.
        if (needExpose && isResumed && isFragmentVisible) {
            getExposeFragmentDelegate().onExposeStart();
            needExpose = false;
            reportExposeEvent();
        } else {
            getExposeFragmentDelegate().onExposeStop();
            // When the page is resumed and visible but needExpose is false, exposure stops without
            // being re-armed.
            if (!isResumed || !isFragmentVisible) {
                needExpose = true;
            }
        }
    }

    /**
     * A program sync makes the placeholder presenter reload.
     */
    public void onEventMainThread(ProgramSyncEvent e) {
        presenter.reload();
    }

    private void initPresenters() {
        // The second argument is true only when the parent is not XTingMainFragment.
        recDataManager = new RecPresenter(this, !isFromXTingMainFragment());
        presenter = new ProgramAssetPresenter(this);
        if (!isFromXTingMainFragment()) {
            // Outside XTing the daily-rec timestamp restarts when presenters are made, in addition
            // to the save in onCreate.
            saveDailyRecExposeTime();
        }
    }

    private void initSourcePath() {
        this.sourcePath = getSourcePath();
    }


    private void initViews(View view) {
        tipView2 = view.findViewById(R.id.gn5);
        pullRefreshView = (PullToRefreshRecycleView) findViewById(com.zaltatro.common.R.id.recycler_view);
        recyclerView = (RecyclerView) pullRefreshView.getRefreshableView();
        stateView = view.findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonView1) view.findViewById(R.id.d5n);
        bannerView2 = view.findViewById(R.id.izt);
        // onClick records the click for data collection, swallowing any error from it, and then
        // retries the load.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                retryLoad();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {}
                this.onRetryClick(v);
            }
        });
        updateRecyclerPadding();
        initRecyclerView();
    }

    private void updateRecyclerPadding() {
        if (isFromXTingMainFragment()) {
            // Only the bottom padding is set, to the system bottom bar height or the fallback
            // dimension.
            recyclerView.setPadding(0, 0, 0, getBottomPadding());
        } else {
            recyclerView.setPadding(0, 0, 0, getBottomPadding());
        }
    }

    private int getBottomPadding() {
        int navHeight = DeviceUtil.getBottomBarHeight();
        // A non-positive bar height, such as 0, falls back to the R.dimen.eh size.
        if (navHeight <= 0) {
            return getResources().getDimensionPixelSize(R.dimen.eh);
        }
        return navHeight;
    }

    @Override
    public String getIdentifier() {
        return getResources().getString(com.zaltatro.common.R.string.kg_audio_radio_title) + "/精选";
    }

    /** The page that holds this tab (the radio page): the pages this tab's cards open go through it. */
    private final com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase.FragmentHost hostHolder =
            new com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase.FragmentHost() {
                @Override
                public DelegateFragment getOwnerFragment() {
                    return getParentFragment() instanceof DelegateFragment ? (DelegateFragment) getParentFragment() : null;
                }
            };

    private DelegateFragment getHostFragment() {
        if (hostHolder != null) {
            return hostHolder.getFragment();
        }
        return null;
    }

    @Override
    public void startFragment(Class fragmentClass, Bundle bundle) {
        DelegateFragment fragment = getHostFragment();
        // Stamps the host fragment's arguments with this tab's identifier only when none is set,
        // so an earlier value is kept.
        if (fragment != null && TextUtils.isEmpty(fragment.getArguments().getString("key_custom_identifier"))) {
            fragment.getArguments().putString("key_custom_identifier", getIdentifier());
        }
        super.startFragment(fragmentClass, bundle);
    }

    @Override
    public String getSourcePath() {
        // Builds the statistics path from the parent's path and this tab's identifier.
        DelegateFragment parent = (DelegateFragment) getParentFragment();
        String parenHead = parent.getSourcePath();
        // Examples: parent path "/" under XTingMainFragment gives "首页/发现/电台"; "/" under another
        // parent gives "/" plus the identifier; a parent path "A" gives "A/" plus the identifier.
        boolean isRootPath = "/".equalsIgnoreCase(parenHead);
        if (isRootPath) {
            if (parent instanceof XTingMainFragment) {
                parenHead = "首页/发现/电台";
            } else {
                parenHead = parenHead + getIdentifier();
            }
        } else {
            parenHead = parenHead + "/" + getIdentifier();
        }
        return parenHead;
    }

    public void initTipView() {
        // Allows loading and runs showTicketDialog again, now able to start the load, then runs
        // the show hook.
        needLoad = true;
        showTicketDialog();
        onFragmentShow();
    }

    private void showTicketDialog() {
        // Nothing is requested once all four main sections have succeeded.
        if (isAllDataReady()) {
            return;
        }

        // Offline: the error state is shown only when no main section is loaded and the page can
        // load; otherwise loaded content stays.
        if (!checkNetwork(true)) {
            if (needsRefresh() && canLoad()) {
                onResume2();
            }
            return;
        }

        if (needLoad && canLoad()) {
            startLoad();
            // The "42043" record started here is closed by reportRecApm when partitions are shown
            // or hidden.
            ApmManager.getInstance().startRecord("42043");
        }
    }

    private void startLoad() {
        loadingHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
        // The loading view (or the XTing tip banner) is shown only when nothing is loaded yet; a
        // partial load keeps what is on screen while missing sections are requested.
        if (needsRefresh()) {
            if (!isFromXTingMainFragment()) {
                showLoadingState();
            } else {
                showTipView();
            }
        }
        ensureRecLoaders();
    }

    private void showTipView() {
        bannerView2.setVisibility(View.VISIBLE);
    }

    private void hideTipView() {
        bannerView2.setVisibility(View.GONE);
    }

    // Requests every section that has not been loaded yet.
    private void ensureRecLoaders() {
        // Each main section is requested only if its state has not succeeded; the onNetworkChanged
        // call runs every time, and the header is checked last.
        if (!recDataManager.getFooter().isSucceeded()) {
            recDataManager.onPause();
        }
        if (!recDataManager.getSelected().isSucceeded()) {
            recDataManager.onScrollEnd();
        }
        if (!recDataManager.getCurrentItem().isSucceeded()) {
            recDataManager.onLoadMore();
        }
        if (!recDataManager.getItem().isSucceeded()) {
            recDataManager.onDestroy();
        }
        recDataManager.onNetworkChanged();
        if (!recDataManager.getHeader().isSucceeded()) {
            recDataManager.onClick();
        }
    }

    /** The page can load: it is alive and its sections' presenter is made. */
    private boolean canLoad() {
        return isAlive() && recDataManager != null;
    }

    /** The recommendation came: what startLoad showed while loading (the loading view, or the tip in XTing) gives way to the list. */
    private void finishRecLoad() {
        if (isFromXTingMainFragment()) {
            hideTipView();
        } else {
            showContentState();
        }
    }

    /** A pull brought new recommendations: their rows are exposed again. */
    private void onRecRefreshed() {
        needExpose = true;
        updateExposeState();
    }

    // True while none of the four main sections has been loaded.
    private boolean needsRefresh() {
        if (recDataManager == null) {
            return true;
        }
        if (recDataManager.getFooter().isSucceeded()) {
            return false;
        }
        if (recDataManager.getSelected().isSucceeded()) {
            return false;
        }
        if (recDataManager.getCurrentItem().isSucceeded()) {
            return false;
        }
        return !recDataManager.getItem().isSucceeded();
    }

    public boolean hasCachedData() {
        return recDataManager.hasData();
    }


    private boolean isAllDataReady() {
        if (recDataManager == null) {
            return false;
        }
        if (!recDataManager.getFooter().isSucceeded()) {
            return false;
        }
        if (!recDataManager.getSelected().isSucceeded()) {
            return false;
        }
        if (!recDataManager.getCurrentItem().isSucceeded()) {
            return false;
        }
        if (!recDataManager.getItem().isSucceeded()) {
            return false;
        }

        return true;
    }

    /**
     * Offline shows the error state; a pending request in the parent radio page posts
     * RadioTabRefreshEvent(1) instead of loading here; otherwise the loading view is shown and the
     * data and tickets reload.
     */
    public void retryLoad() {
        if (!MusicStoreUtils.isOnline(getActivity())) {
            onResume2();
            return;
        }
        if (getParentFragment() != null && getParentFragment() instanceof DiscoveryRadioMainFragment) {
            DiscoveryRadioMainFragment mainFragment = (DiscoveryRadioMainFragment) getParentFragment();
            if (mainFragment.isRequestPending()) {
                EventBus.getDefault().post(new RadioTabRefreshEvent(1));
                return;
            }
        }
        showLoadingState();
        refreshRecData();
        refreshTickets(true);
    }

    public void isVisibleToUser() {
        // Same offline handling as retryLoad; online, a reload happens only when the rec presenter
        // reports not visible.
        if (!MusicStoreUtils.isOnline(getActivity())) {
            onResume2();
            return;
        }
        if (recDataManager != null) {
            boolean visible = recDataManager.isVisible();
            if (!visible) {
                showLoadingState();
                refreshRecData();
                refreshTickets(true);
            }
        }
    }

    public void onDataTypeChanged(final BookContentItem item) {
        // Returns without changes when offline, with checkNetworkWithToast told to show a toast.
        if (!checkNetworkWithToast(true)) {
            return;
        }
        // The item is switched to data type 32 and redrawn before the recommendations and tickets
        // reload.
        item.setDataType(32);
        radioAdapter.notifyDataSetChanged();
        refreshRecData();
        refreshTickets(true);
    }

    private void refreshRecData() {
        // A fresh load reporter is built for this reload before the rec presenter is asked for
        // data.
        loadingHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
        recDataManager.onEmpty();
    }

    private void initRecyclerView() {
        radioAdapter = new RadioRecAdapter(this);
        // The same adapter serves as the base class's banner adapter, so banner and list rows
        // share one adapter.
        bannerAdapter = (radioAdapter);

        // Two entries are handled: R.id.ixj asks the rec presenter and reports a click; R.id.ixm
        // needs network, passes the daily entity if present and opens DailyRecommendFragment.
        radioAdapter.setRecCallback(new ItemSelectListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == R.id.ixj) {
                    if (recDataManager != null) {
                        recDataManager.onResume();
                    }
                    StatisticsReporter.reportEvent(EasyTraceKeys.RADIO_REC_ENTRY_CLICK);
                } else if (id == R.id.ixm) {
                    if (!DisplayUtils.isNetworkReady(getContext())) {
                        return;
                    }
                    if (dailyRecEntity != null) {
                        DailyRecommendFragment.setPendingEntity(dailyRecEntity);
                    }
                    startFragment(DailyRecommendFragment.class, null);
                    StatisticsReporter.reportEvent(EasyTraceKeys.RADIO_DAILY_REC_CLICK);
                }
            }

        });

        // The full list is shown only outside XTing.
        radioAdapter.setShowFullList(!isFromXTingMainFragment());


        // Head rows are fixed: a group item whose view type is 2, then a footer item.
        ArrayList<RadioItem> items = new ArrayList<>();
        RadioItem head = new GroupListItem() {
            @Override
            public int getViewType() {
                return 2;
            }
        };
        items.add(head);
        items.add(new FooterItem());
        this.radioAdapter.setHeadItems(items);
        // The layout manager is set before the adapter, and its span lookup reads the adapter, so
        // the adapter must be created first.
        loadBanner(0);

        enablePlayListenPartBarDelegate(this.recyclerView);

        radioAdapter.onAttachedToRecyclerView(recyclerView);

        initDecoration();

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(radioAdapter);

        PullRefreshHelper.setup(pullRefreshView);
        initPullRefresh();
        PlayBarHelper.attach(this, recyclerView);
        initScrollListener();
        attachExposure(recyclerView);
    }

    private void initPullRefresh() {
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Offline pulls end at once so the spinner does not stay on screen.
                if (!MusicStoreUtils.isOnline(getActivity())) {
                    pullRefreshView.onRefreshComplete();
                    return;
                }
                // The refresh helper is created here so that reportRefreshResult can report this
                // pull when onRecTabLoaded answers.
                createRefreshHelper();
                recDataManager.setRefreshing(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
    }

    private GridLayoutManager createLayoutManager() {
        // Twelve spans per row; each position takes the adapter's span size, so a row of three
        // cards uses 4 spans each.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 12);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return radioAdapter.getItemSpanSize(position);
            }
        });
        return glm;
    }

    private void initDecoration() {
        itemDecoration = new GridDividerDecoration(12);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, visible rows are reported and the daily data's age is
                // checked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposeEvent();
                    checkDailyRecExpired();
                }
            }
        });
    }

    private void checkDailyRecExpiredIfVisible() {
        // The age check runs only while the tab is visible and the fragment is resumed.
        if (isFragmentVisible && isResumed) {
            checkDailyRecExpired();
        }

    }

    // Reloads the recommendations once the daily data is older than two hours.
    private void checkDailyRecExpired() {
        if (recyclerView == null) {
            return;
        }

        GridLayoutManager llm = (GridLayoutManager) recyclerView.getLayoutManager();

        if (llm == null) {
            return;
        }

        int totalItemCount = llm.getItemCount();

        // An empty list skips the check, and a stored time of 0 or less never triggers a reload.
        if (totalItemCount > 0) {
            long dailyRecFirstExposeDataTime = LongMapCache.getInstance().get(UserPrefs.getValidUserId());
            if (DebugLog.isDebug) {
                DebugLog.debug("yaoxu", "===dailyRecFirstExposeDataTime=====:::" + dailyRecFirstExposeDataTime + "----detal----:::" + (System.currentTimeMillis() - dailyRecFirstExposeDataTime));
            }
            // 7,200,000 ms is two hours; a time saved at 10:00 leads to a refresh on the first
            // check after 12:00.
            if (dailyRecFirstExposeDataTime > 0 && System.currentTimeMillis() - dailyRecFirstExposeDataTime > 7200000) {
                if (recDataManager != null) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("yaoxu", "===loadRecData=====");
                    }
                    recDataManager.onRefresh();
                    // The timestamp is reset after a refresh, so the next reload waits another two
                    // hours.
                    saveDailyRecExposeTime();
                }
            }
        }
    }


    private void saveDailyRecExposeTime() {
        // Keyed by the current user id, so each user has their own daily-rec timestamp.
        LongMapCache.getInstance().put(UserPrefs.getValidUserId(), System.currentTimeMillis());
    }

    private void reportExposeEvent() {
        if (recyclerView == null) {
            return;
        }

        GridLayoutManager mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        if (mLayoutManager == null) {
            return;
        }

        // The loop runs from the first visible position up to, but not including, the last visible
        // one.
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // A negative first position means no visible rows, so nothing is reported.
        if (firstVisibleItemPosition < 0) {
            return;
        }

        // At most one report per call: the first row of view type 33 in range is reported with its
        // member ids, then the loop stops.
        for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
            if (radioAdapter.getItemViewType(i) != 33) {
                continue;
            }
            KuqunFollowItem item = (KuqunFollowItem) radioAdapter.getItem(i);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.RADIO_KUQUN_EXPOSE).setSvar1("电台").setSvar2("1").setIvar1(UserPrefs.hasValidUser() ? "1" : "0").setAbsSvar3(item.joinMemberIds()));
            break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, registerMetaReceiver and
        // onActivityCreated, and releases the helpers.
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(this.metaReceiver);
        this.recDataManager.loadInitial();
        navHelper.release();
        NavDialogManager.safeRelease(recModuleHelper);
        AnchorEntranceManager.getInstance().removeListener(this);
    }

    /** The contract's loading and content states are this page's onShowLoading and onShowContent. */
    @Override
    public void showLoading() {
        onShowLoading();
    }

    @Override
    public void showContent() {
        onShowContent();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // Shows the progress view and hides the list after the base class handles loading.
        showLoadingState();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Both the offline paths and the base class's onResume2 end in the retry view.
        showErrorState();
    }

    @Override
    public void onShowContent() {
        super.onShowContent();
        showContentState();
        // After content shows, the rec module may be scheduled.
        loadRecModule();
    }

    private void loadRecModule() {
        // Scheduled once, and only when the rec presenter reports enabled; the run is posted on
        // the view with a 1000 ms delay.
        if (!hasScheduledRec && recDataManager.isEnabled()) {
            hasScheduledRec = true;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecModuleHelper().onStart();
                }
            }, 1000L);
        }
    }

    private NavDialogManager getRecModuleHelper() {
        // Created on first use, with the same XTing flag inverted as in initPresenters.
        if (recModuleHelper == null) {
            recModuleHelper = new NavDialogManager(this, !isFromXTingMainFragment());
        }
        return recModuleHelper;
    }


    public void showLoadingState() {
        stateView.setVisibility(View.VISIBLE);
        // The state view is visible and the list hidden while loading.
        LoadingViewHelper.showLoadingView(loadingHelper, loadFailureView);
        pullRefreshView.setVisibility(View.GONE);
    }

    public void showErrorState() {
        stateView.setVisibility(View.GONE);
        // The state view and list are both hidden and the failure view shows its retry state.
        LoadingViewHelper.showRetryView(loadingHelper, loadFailureView);
        pullRefreshView.setVisibility(View.GONE);
    }

    public void showContentState() {
        stateView.setVisibility(View.GONE);
        // The list is shown and loading stopped through the load reporter.
        LoadingViewHelper.showLoadingView(loadingHelper, loadFailureView);
        pullRefreshView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadingHelper);

        // The first time content appears, exposure is requested once.
        if (!this.hasExposed) {
            this.hasExposed = true;
            this.needExpose = true;
            updateExposeState();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Each skinned part is refreshed only if it has been created.
        if (itemDecoration != null) {
            itemDecoration.refreshSkin();
        }
        refreshSkinViews();
        if (bannerView != null) {
            bannerView.updateSkin();
        }
        if (radioAdapter != null) {
            radioAdapter.notifyDataSetChanged();
        }
    }

    private void createRefreshHelper() {
        // Load type 120 marks this reporter for pull refreshes.
        refreshHelper = LoadReporter.newBuilder().setFragment(this).
                setLoadType(120).build();
    }

    private void reportRefreshResult(boolean result) {
        // Succeeds or fails the refresh reporter and logs the pull result text.
        if (refreshHelper != null) {
            if (result) {
                refreshHelper.succeed();
            } else {
                refreshHelper.fail();
            }
            EasyTraceReporter.reportIvar1(EasyTraceKeys.RADIO_PULL_REFRESH, result ? "刷新成功" : "刷新失败");
        }
    }

    /**
     * Holds the fragment weakly, so a registered receiver does not keep a destroyed fragment
     * reachable.
     */
    static class MusicStateReceiver extends BroadcastReceiver {

        private final WeakReference<ProgramNavFragment> fragmentRef;

        public MusicStateReceiver(ProgramNavFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ProgramNavFragment fragment = (fragmentRef.get());
            // Broadcasts are ignored once the fragment is collected or no longer alive.
            if (fragment != null && fragment.isAlive()) {
                String action = intent.getAction();
                if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    if (fragment.radioAdapter != null) {
                        fragment.radioAdapter.refresh();
                    }
                } else if ("com.zaltatro.android.user_logout".equals(action) && fragment.radioAdapter != null) {
                    // On logout the adapter's extra items are hidden.
                    fragment.radioAdapter.setExtraItemsVisible(false);
                }
            }
        }
    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    public void refreshSkin() {
        onSkinAllChanged();
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The daily-rec clock starts when the fragment is created.
        saveDailyRecExposeTime();
    }

    @Override
    protected ExposureCollector createExposureCollector() {
        return new ExposureCollector(getString(com.zaltatro.common.R.string.lbook_nav_tab_selection), getSourcePath());
    }

    @Override
    public void onPlayEntity(SongItem2 entity) {
        // The loading dialog opened here is dismissed in showTracks.
        showLoadingDialog();
        recDataManager.onChannelChanged(entity, getRecentPlayPath(entity));
    }

    private String getRecentPlayPath(SongItem2 entity) {
        // For example a source path "P" and title "T" give "P/最近播放/T".
        return getSourcePath() + "/最近播放/" + entity.getTitle();
    }

    @Override
    public void onRetry() {
        // A retry waits for the fragment's first start.
        waitForFragmentFirstStart();
    }

    @Override
    public void showPartitions(AudiobookRecPartionsModel result) {
        recPartitionsModel = result;
        ArrayList<RadioItem> primaryList = new ArrayList<>();
        ArrayList<RadioItem> secondaryList = new ArrayList<>();
        // The partition model is split into primary and secondary lists before the adapter gets
        // both.
        AudiobookListBuilder.distributeRecPartitions(result, primaryList, secondaryList);
        radioAdapter.setPrimaryAndSecondaryItems(primaryList, secondaryList);
        radioAdapter.notifyDataSetChanged();
        // Closes the "42043" record for this load.
        reportRecApm(result);
    }

    @Override
    public void hidePartitions(AudiobookRecPartionsModel result) {
        reportRecApm(result);
        // Inside XTing a content item of view type 30 and data type 31 is added even when
        // partitions are hidden.
        if (isFromXTingMainFragment()) {
            BookContentItem contentItem = new BookContentItem();
            contentItem.setViewType(30);
            contentItem.setDataType(31);
            radioAdapter.addItem(contentItem);
            radioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void playAt(int position) {

    }

    @Override
    public void onRecLoaded(AudioBookTingTabRecEntitiy rec) {

    }

    @Override
    public void onRecPageLoaded(AudioBookTingTabRecEntitiy tabRec, List<AudioBookAlbumBean> contentList) {
        // Tag rows are rebuilt from the tab entity and album list, then the loading or tip view
        // gives way to the list.
        radioAdapter.setTagItems(PartitionItemBuilder.buildPartitionItems(tabRec, contentList));
        radioAdapter.notifyDataSetChanged();
        finishRecLoad();
    }

    @Override
    public void onRecTabLoaded(AudioBookRecTabData data) {
        // A null result only matters during a pull: the pull is reported as failed and the spinner
        // stops.
        if (data == null) {
            if (pullRefreshView.isRefreshing()) {
                reportRefreshResult(false);
                pullRefreshView.onRefreshComplete();
            }
            return;
        }
        // Tag rows and the daily entity change only when albums came back.
        if (data.hasAlbums()) {
            dailyRecEntity = data.tabEntity;
            radioAdapter.setTagItems(PartitionItemBuilder.buildPartitionItems(data.tabEntity, data.albumList));
            radioAdapter.notifyDataSetChanged();
        }
        // When data.loaded is false the refresh ends and the list shows; with albums the pull
        // counts as success and rows are exposed again, without albums the tab entity's own
        // success is reported.
        if (!data.loaded) {
            pullRefreshView.onRefreshComplete();
            finishRecLoad();
            if (data.hasAlbums()) {
                reportRefreshResult(true);
                onRecRefreshed();
            } else if (data.tabEntity != null) {
                reportRefreshResult((data.tabEntity.isSuccess()));
            }
        }
    }

    @Override
    public void showRadio(AudioBookAIReadRadioModel result) {
        radioAdapter.setRankItems(AudiobookListBuilder.buildAIReadRadioItems(result));
        radioAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTracks(List<KGLongAudio> list, SongItem2 entity) {
        dismissLoadingDialog();
        // With no tracks the album detail page opens instead, using the entity's total and title.
        if (!CollectionUtils.hasItems(list)) {
            AudioBookNavigator.startAlbumDetail(entity.getTotal(), entity.getTitle(), "最近播放");
            return;
        }
        AudioBookUtils.playAudioBooksAndShow(this, list, entity, false);
    }

    @Override
    public void showTags(ProgramTagsModel tagsModel) {
        this.tagsModel = tagsModel;
        // The tags model is kept for getTagsModel and also given to the adapter with the built
        // category rows.
        radioAdapter.setCategoryItems(AudiobookListBuilder.buildTagItems(tagsModel));
        radioAdapter.setTagsModel(tagsModel);
        radioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgramChanged(ProgramContract.ProgramPresenterApi presenter) {

    }

    @Override
    public void showChannels(List<SongItem2> items) {
    }

    @Override
    public void setEmptyState(boolean visible) {
        // Shows or hides the adapter's extra items and redraws the list.
        radioAdapter.setExtraItemsVisible(visible);
        radioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgramsLoaded(List<LocalProgram> list) {

    }

    @Override
    public void showRadioList(List<RadioItem> items) {
        // Only hands the items to the adapter; no redraw is requested here.
        radioAdapter.setMoreItems(items);
    }

    @Override
    public void showTitle() {
        // In XTing the tip banner is hidden when the title arrives.
        if (isFromXTingMainFragment()) {
            hideTipView();
        }
    }

    @Override
    public void deleteItems(List<RadioItem> deletingItems) {

    }

    public int getTotalCount() {
        return 0;
    }

    public void onPositionChanged(int position) {

    }

    public ProgramTagsModel getTagsModel() {
        return tagsModel;
    }

    @Override
    public DelegateFragment getSelfFragment() {
        return this;
    }

    public void onEventMainThread(MineListItem event) {
        // Type 3 events write subscribeCount under a key made of the prefix and the current user
        // id.
        if (event != null && event.getType() == 3) {
            SettingPreferences.getInstance().writeInt("subscribe_increase_total_count"
                + UserPrefs.getValidUserId(), subscribeCount);
        }
    }

    public void onEventMainThread(SongPage event) {
        if (event == null) {
            return;
        }
        // Events for this fragment's own container are ignored.
        if (event.getPage() == getContainerId()) {
            return;
        }
        event.getSongs();
        // Pages from other containers make the rec presenter reset.
        recDataManager.onReset();
    }

    public void onEventMainThread(MusicFeeEvent e) {
        // The bottom margin follows the event value.
        updateBottomMargin(e.getValue());
        onMusicFeeChanged(e);
    }

    public void onEventMainThread(PairEvent event) {
        // A pair event makes the rec presenter run its network-changed step.
        recDataManager.onNetworkChanged();
    }

    private void initEmpty() {

    }

    private void onMusicFeeChanged(MusicFeeEvent e) {

    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // Showing the tab posts the mini-bar event, resumes the rec module and checks the daily
        // data's age.
        postMiniBarEvent();
        getRecModuleHelper().onShow();
        checkDailyRecExpiredIfVisible();
    }


    private void postMiniBarEventIdle() {
        postMiniBarEvent();
    }


    private void postMiniBarEvent() {
        // Only pages inside XTingMainFragment post the mini-bar event.
        if (!isFromXTingMainFragment()) {
            return;
        }
        MainFragmentContainer container = (getMainFragmentContainer());
        // Posted only when the container and its delegate exist, no AI mini bar is attached yet,
        // and the view exists.
        boolean needPostEvent = container != null && (container.getDelegate() != null) && (container.getDelegate().getAiMiniBar() == null) && (getView() != null);
        if (!needPostEvent) {
            return;
        }
        // Two seconds later the event is posted if the fragment is still alive; hasAIMiniBar here
        // always returns true.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                EventBus.getDefault().post(new MiniBarEvent(hasAIMiniBar()));
            }
        }, 2000L);

    }

    public void refreshSkinViews() {

    }

    @Override
    public int getTab() {
        return 1;
    }

    @Override
    public boolean hasAIMiniBar() {
        return true;
    }

    private void reportRecApm(AudiobookRecPartionsModel model) {
        // A successful model sets state 1; otherwise state 0 plus the network record's fs, te and
        // position when present.
        if (model != null && model.isSuccess()) {
            ApmManager.getInstance().addParam("42043", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam("42043", "state", String.valueOf(0));
            if (model != null && model.netApmData != null) {
                ApmRecord netApmData = model.netApmData;
                ApmManager.getInstance().addParam("42043", "fs", netApmData.getFs());
                ApmManager.getInstance().addParam("42043", "te", netApmData.getTe());
                ApmManager.getInstance().addParam("42043", "position", String.valueOf(netApmData.getPosition()));
            }
        }
        // state_2 is 2 for cached data and 3 otherwise, added only when a model exists.
        if (model != null) {
            ApmManager.getInstance().addParam("42043", "state_2", String.valueOf(model.isCache() ? 2 : 3));
        }
        // The record is ended in every case, including a null model.
        ApmManager.getInstance().endRecord("42043");
    }

    @Override
    public boolean isBusy() {
        return false;
    }
}
