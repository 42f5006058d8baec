/*
 * Specialises the MV list fragment for the video tab and for the pages that reuse it (search,
 * navigation, collection, tag, related, recommend and a full-screen feed page), switching title,
 * skin, layout and statistics on inherited source flags. Loading for the flagged page kinds is
 * gated: onActivityCreated and startLoadIfReady each set their half of the condition and call
 * tryLoadData, so the load starts once both have run, while any other page kind loads at once. On
 * the feed page, playback is deferred through a cancellable timer held in requestSubscription,
 * which is released along with the EventBus registration when the view is destroyed.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.player.sv.SongRelatedMvManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.MomentsZoneResult.MomentsZoneData;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.mv.NewMvBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

@FragmentId(id = 298475632)
public class KanMVFragment extends NewMvBaseFragment implements ScrollableHelper.ScrollableContainer {

    //记录onActivityCreated已被调用
    private boolean isActivityCreated = false;
    /**
     * Set by startLoadIfReady and cleared only when tryLoadData actually starts a load, so a
     * request made before the activity exists, or while offline, is kept for the next tryLoadData
     * call.
     */
    private boolean isPendingLoad = false;
    /**
     * Looked up in initView only for pages opened from another page and for the feed page; it
     * stays null for every other page kind.
     */
    private PullToRefreshListView refreshListView;
    /**
     * Pending delayed play of the feed page; it starts as an empty subscription, so the first
     * unsubscribe in playWithDelay or onDestroyView has a real object to act on.
     */
    private Subscription requestSubscription = new rx.subscriptions.BooleanSubscription();

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Tag, related and recommend pages set the main skin drawable as their background in
        // initView, so a skin change has to apply it again.
        if (isFromTagMv || isFromRelativeMv || isFromRecommend) {
            getView().setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
        // The feed page keeps a white title and a white back icon on its black bar whatever the
        // skin, so these are set again after super has applied the new skin.
        if (isFeedPage && getTitleDelegate() != null && getTitleDelegate().getBackButton() != null) {
            getTitleDelegate().setTitleTextColor(Color.WHITE);
            getTitleDelegate().setBackIcon(R.drawable.fm8);
            getTitleDelegate().getBackButton().setColorFilter(Color.WHITE);
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void traceEnterPage() {
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.KAN_MV_TAB_ENTER).setSource(getSourcePath()));
    }

    @Override
    protected void traceExitPage() {
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.KAN_MV_TAB_EXIT).setSource(getSourcePath()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.akx, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        // These page kinds also wait for startLoadIfReady, because tryLoadData loads only once
        // isPendingLoad is set too. For example, if startLoadIfReady ran first, isPendingLoad is
        // already true and this call starts the load.
        if (isMainPage || isFromSearch || isFromNavigation || isFromMyCollection
                || isFromTagMv || isFromRelativeMv || isFromRecommend || isFeedPage) {
            tryLoadData();
        } else {
            // Every other page kind loads right away under the default tab name, without waiting
            // for startLoadIfReady.
            tabName = "推荐";//默认为推荐
            loadData();
        }
    }

    @Override
    public void initView(View view) {
        ViewStub viewStub;
        // The feed page and the other pages inflate different stubs into the same layout;
        // inflating before super.initView puts the stub's views in place for the base setup and
        // for the lookups below.
        if (isFeedPage) {
            viewStub = (ViewStub) findViewById(R.id.hnj);
        } else {
            viewStub = (ViewStub) findViewById(R.id.hni);
        }
        // An inflated ViewStub leaves the hierarchy, so a repeated initView finds null here and
        // skips inflation.
        if (viewStub != null) {
            viewStub.inflate();
        }
        super.initView(view);
        if (isFromPage) {
            refreshListView = (PullToRefreshListView) findViewById(R.id.c9p);
            refreshListView.setLoadingLayoutMode(PullToRefreshBase.AnimationStyle.XFRAME_DARK_COLOR);
        }
        if (isFromTagMv || isFromRelativeMv || isFromRecommend || isFeedPage) {
            // These pages show their own title bar, so full-screen mode is cleared and the title
            // delegates are set up before the title is used.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉全屏
            enableTitleDelegate();
            initDelegates();
            getView().setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            getTitleDelegate().setRightButtonVisible(false);
            getTitleDelegate().setTitle((CharSequence) title);
            // A related page, or one started from a song, replaces the passed title with the
            // related-video title; the feed page gets its fixed title instead.
            if (isFromRelativeMv || isStartedBySong) {
                getTitleDelegate().setTitle((CharSequence) "相关视频");
            } else if (isFeedPage) {
                getTitleDelegate().setTitle((CharSequence) "推荐视频");
            }
        }
        if (isFromNavigation) {
            EasyTraceEvent event = new EasyTraceEvent(15125, "发现-视频", "曝光", "各页面有效曝光");
            enableExposeFragmentDelegate(new EasyTraceTask(event));
        }

        if (isFeedPage) {
            if (getTitleDelegate() != null) {
                getTitleDelegate().setTitleTextColor(Color.WHITE);
                if (getTitleDelegate().getBackButton() != null) {
                    getTitleDelegate().getBackButton().setImageResource(R.drawable.fm8);
                    getTitleDelegate().getBackButton().setColorFilter(Color.WHITE);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("MvFragment", "visible: " + getTitleDelegate().getBackButton().getVisibility());
                    }
                }
                getTitleDelegate().setTitleBarBackgroundColor(Color.BLACK);
            }
            // The feed page hides its title, so the header and the list are pushed down by the
            // status bar height to start below it.
            if (headerView != null && headerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((TextView) headerView.findViewById(R.id.d5s)).setTextColor(getContext().getResources().getColor(R.color.skin_secondary_text));
                ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).topMargin = DisplayUtils.getStatusBarHeight(getContext());
            }
            singerNameView.setBackgroundColor(Color.BLACK);
            // refreshListView is set above only for isFromPage, so the feed page looks it up here
            // and then turns pull-to-refresh off.
            if (refreshListView == null) {
                refreshListView = (PullToRefreshListView) findViewById(R.id.c9p);
            }
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // If the list's params are not margin params the method returns here, which also skips
            // the black background and the show report below.
            if (!(refreshListView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refreshListView.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.getStatusBarHeight(getContext());
            layoutParams.bottomMargin = 0;
            refreshListView.setLayoutParams(layoutParams);
            refreshListView.setBackgroundColor(Color.BLACK);

            // When the page was started from a song, the show report carries the related-MV
            // summary; otherwise a plain feed show event is sent.
            if (isStartedBySong) {
                StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.FEED_MV_FROM_SONG_SHOW);
                event.setSvar1(SongRelatedMvManager.getRelatedMvSummary());
                StatisticsReporter.report(event);
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.FEED_MV_SHOW));
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getPageSourceCode() {
        return "113";
    }

    @Override
    protected ApmDataEnum getApmDataType() {
        return ApmDataEnum.APM_KAN_ENTER_MV_TAB;
    }

    @Override
    public void startLoadIfReady() {
        // Records the request and loads at once if onActivityCreated has already run; otherwise
        // the load waits for it.
        isPendingLoad = true;
        tryLoadData();
    }

    public void bindMomentsData(MomentsZoneData seedData, MomentsPlayerView playerView) {
        // Each argument replaces the stored value only when it is non-null, so passing null keeps
        // the current value; new seed data takes this page's song-name right padding.
        if (seedData != null) {
            this.momentsZoneData = seedData;
            this.momentsZoneData.setSongNameRightPadding(songNameRightPadding);
        }
        if (playerView != null) {
            this.playerView = playerView;
        }
    }

    /**
     * 反过来调用父Fragment的方法
     */
    @Override
    public void requestParentDisableScroll(int position, boolean mute) {
        // After the base handling, an XTingMainFragment parent is told whether to lock its
        // scrolling; any other parent is left alone. Position 0 always frees scrolling, and at
        // other positions mute decides, e.g. (3, true) locks and (3, false) frees.
        super.requestParentDisableScroll(position, mute);
        final Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof XTingMainFragment)) {
            return;
        }
        final XTingMainFragment mainFragment = (XTingMainFragment) parentFragment;
        if (position == 0) {
            mainFragment.setScrollDisabled(false);
        } else {
            if (mute) {
                mainFragment.setScrollDisabled(true);
            } else {
                mainFragment.setScrollDisabled(false);
            }
        }
    }

    private void tryLoadData() {
        // Runs only when both flags are set, so whichever of onActivityCreated or startLoadIfReady
        // comes second triggers the load.
        if (isPendingLoad && isActivityCreated) {
            //没有网络 弹出提示
            if (DisplayUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(getContext());
                showOfflineView();
                return;
            }
            //开始加载
            isPendingLoad = false;
            isPageVisible = true;
            loadData();
        }
    }

    @Override
    public void onDataEmpty() {
    }


    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so each created view holds exactly one
        // registration.
        EventBus.getDefault().unregister(KanMVFragment.this);
        super.onDestroyView();
        isActivityCreated = false;
        // Cancels a feed-page delayed play still waiting on its timer, so it does not fire after
        // the view is gone.
        requestSubscription.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDataError() {
    }

    @Override
    public View getScrollableView() {
        // Uses the base class's pullToRefreshListView, not refreshListView, and returns null while
        // that list does not exist.
        if (pullToRefreshListView == null) {
            return null;
        }
        return pullToRefreshListView.getRefreshableView();
    }

    @Override
    public int getStatusBarActionType() {
        // The feed page takes status bar action type 2 and, below, hides the menu, the playing bar
        // and the title; other pages keep the base behaviour.
        return isFeedPage ? 2 : super.getStatusBarActionType();
    }

    @Override
    public boolean hasMenu() {
        return isFeedPage ? false : super.hasMenu();
    }

    @Override
    public boolean hasPlayingBar() {
        return isFeedPage ? false : super.hasPlayingBar();
    }

    @Override
    public boolean isTitleVisible() {
        return isFeedPage ? false : super.isTitleVisible();
    }

    @Override
    public boolean onLayerChange() {
        // Reads the is_feed_page argument directly: a feed page returns false and every other page
        // defers to the base class.
        return getArguments() != null && getArguments().getBoolean("is_feed_page") ? false : super.onLayerChange();
    }

    @Override
    protected void playWithDelay(final FanxingRoomItem item) {
        // On the feed page any earlier pending play is cancelled first, then after 10 seconds, on
        // the main thread, adapter loading is enabled and the base play runs. onErrorReturn turns
        // an error into a null value, so a failure ends the stream instead of reaching the bare
        // subscribe(). Other pages hand the item straight to the base delay.
        if (isFeedPage) {
            requestSubscription.unsubscribe();
            requestSubscription = Observable.timer(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, Long>() {
                @Override
                public Long call(Long e) {
                    if (adapter != null) {
                        adapter.setLoadingEnabled(true);
                    }
                    KanMVFragment.super.playWithDelay(item);
                    return null;
                }
            }).onErrorReturn(new Func1<Throwable, Long>() {
                @Override
                public Long call(Throwable throwable) {
                    return null;
                }
            }).subscribe();
        } else {
            super.playWithDelay(item);
        }
    }

    /**
     * EventBus delivers MusicFeeEvent here on the main thread because of the onEventMainThread
     * name, but only while the view is registered; the fee data is passed on to
     * onMusicFeesChanged.
     */
    public void onEventMainThread(MusicFeeEvent event) {
        onMusicFeesChanged(event.getData());
    }

}
