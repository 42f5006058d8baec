/*
 * Drives one row of a tab feed that shows a list of short-video cards in a RecyclerView, plays one
 * fully visible card inline, reports exposures and clicks, and opens the full player list when a
 * card is tapped. bindData stores the TabModel, decides whether the title row is shown and hands
 * the model to OpusAdapter. Scroll-idle, first-load, resume and page-select events lead to
 * autoPlayVisible, mostly through a 500 ms delayed runnable; autoPlayVisible reports exposure,
 * picks the first fully visible card, and startPlayer attaches that card's MaterialPlayerView.
 * Pause, detach and page-switch events release the player. Mute state lives in the static
 * OpusVideoHolder.playingState, shared with every card holder, and setMuted keeps player volume
 * and the holders' icons in step with it.
 */
package com.zaltatro.android.app.tabting.holder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.tabting.adapter2.OpusAdapter;
import com.zaltatro.android.app.tabting.adapter.PlayStateDelegate;
import com.zaltatro.android.app.tabting.adapter.PlayStateListener;
import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.recommend.TabSwitchEvent;
import com.zaltatro.android.app.tabting.feed.model.ShortVideoModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.feed.OpusPageLoader;
import com.zaltatro.android.app.tabting.modules.manager.RecAllDataDynSortHelper;
import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.app.tabting.layout.PlayDurationTracker;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.tingtab.ExposeVideoRequest;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.service.ipc.core.player.state.PlayStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.shortvideo.player.MaterialPlayerView;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered as a layout-change listener on its own item view between onAttached and onDetached,
 * and as the delegate's PlayStateListener while the list shows views, so the page's dispatch*
 * calls reach it.
 */
public class ShortVideoTabViewHolder extends BaseTingHolder implements View.OnLayoutChangeListener, PlayStateListener {
    /**
     * Share of a card's area, about one third, that must be on screen before reportExposure counts
     * the card as exposed.
     */
    private static final float TOP_RATIO = 0.33333334f;
    private final View parentView;
    /**
     * Page-level delegate: answers isPaused, filters report ids through tryReportId and
     * tryReportKey, and receives this holder as its PlayStateListener once the list shows views.
     */
    private final PlayStateDelegate listener;

    private TextView titleView6;
    private TextView subtitleView;
    private View subtitleContainer;
    private View moreButton;
    private KGXRecycleView recyclerView;
    private ScrollableLinearLayoutManager layoutManager;
    private OpusAdapter adapter;
    private TabModel currentItem;
    // 1: 横向列表, 0: 纵向列表
    private int orientation = 1;
    private View titleContainer;

    // 当前播放的页面
    private MaterialPlayerView playerView;
    /**
     * Set true when scrolling stops and false on dispatchPageReset; passed to autoPlayVisible as
     * the auto flag, and reported as "1" when true and "2" when false.
     */
    private boolean visible;
    /**
     * Mirrors whether the most recent first-load callback reported any views.
     */
    private boolean idle = false;
    private boolean scrollingHorizontally = false;
    /**
     * Set by dispatchScrollState; while true, the first-load callback does not start playback.
     */
    private boolean paused;

    /**
     * Holder and opus chosen by the last autoPlayVisible, kept so layoutPlayRunnable can restart
     * the same card after a width change.
     */
    private RecyclerView.ViewHolder currentHolder;
    private OpusInfo currentInfo;

    /**
     * 17 dp converted to pixels once per holder and used as the bottom padding of coverView.
     */
    int padding = DisplayUtil.dp2px(KGCommonApplication.getContext(), 17.0f);

    @Override
    public void bind(Object o, int position) {
        // Precondition: o must be a TabModel or null; any other type fails the cast with
        // ClassCastException.
        bindData((TabModel) o, position);
    }

    public ShortVideoTabViewHolder(View itemView, DelegateFragment delegate, PlayStateDelegate listener) {
        super(itemView, delegate);
        this.parentView = delegate.getView();
        this.listener = listener;

        initViews(itemView);
    }

    private void initViews(View itemView) {
        titleContainer = itemView.findViewById(R.id.jyf);
        // coverView is inherited and may be null; when present, only its bottom padding is
        // replaced.
        if (coverView != null) {
            coverView.setPadding(coverView.getPaddingLeft(), coverView.getPaddingTop(), coverView.getPaddingRight(), padding);
        }
        titleView6 = (TextView) itemView.findViewById(R.id.jyh);
        // Title and subtitle views start hidden and appear only when setTitle or setSubtitle
        // receive non-empty text.
        titleView6.setVisibility(View.GONE);
        subtitleView = (TextView) itemView.findViewById(R.id.jyi);
        subtitleView.setVisibility(View.GONE);
        subtitleContainer = itemView.findViewById(R.id.guz);
        subtitleContainer.setVisibility(View.GONE);
        moreButton = itemView.findViewById(R.id.h7g);
        // The more button's own visibility is fixed here by whether TabConfig has key "f"; later
        // binds only toggle titleContainer through setMoreVisible.
        moreButton.setVisibility(TabConfig.isKeyLoaded("f") ?
                View.VISIBLE : View.GONE);
        initRecyclerView(itemView);
    }

    public void setSubtitle(String subtitle) {
        // Null or empty text hides both the subtitle and its container, so no empty frame is left
        // in the header.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
            subtitleContainer.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        // Null or empty text hides the title instead of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView6.setVisibility(View.GONE);
        } else {
            titleView6.setText(title);
            titleView6.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (KGXRecycleView) view.findViewById(R.id.k02);

        // The field is flipped for the layout manager: orientation 1 becomes 0 and any other value
        // becomes 1.
        int layoutOrientation = orientation == 1 ? 0 : 1;
        layoutManager = new ScrollableLinearLayoutManager(fragment.getContext(), layoutOrientation, false);

        layoutManager.setSubScrollCallback(this);

        recyclerView.setLayoutManager(layoutManager);
        // 设置默认缓存数量
        recyclerView.setItemViewCacheSize(3);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setOnTopReachedListener(new KGXRecycleView.OnTopReachedListener() {
            @Override
            public void onTopReached() {
                // Only the vertical list (orientation 0) hands scrolling back to its container at
                // the top; the horizontal list ignores this callback.
                if (orientation != 0) {
                    return;
                }
                //到顶以后开放容器的 touch拦截 ( 拦截容器执行滚动 )

                ViewParent parent = recyclerView.getParent();
                if (parent != null) {
                    // Passing false lets the parent intercept touches again, so further drags
                    // scroll the outer container instead of this list.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                // When the parent fragment is a TingMainFragment, reaching the top also switches
                // it back to its top tab.
                if (fragment.getParentFragment() != null) {
                    if (fragment.getParentFragment() instanceof TingMainFragment) {
                        ((TingMainFragment) fragment.getParentFragment()).resetToTopTab();
                    }
                }
            }
        });

        recyclerView.load();

        adapter = new OpusAdapter(fragment);
        adapter.setListener(new OpusAdapter.OpusItemListener() {
            @Override
            public void onMoreClick() {
                // Toggles mute. When muted (playingState true), other players are paused first and
                // volumeOff is false, so sound comes on. When unmuted and no background playback
                // runs, volumeOff is true and the row mutes. When unmuted while the playback
                // service plays, volumeOff stays false.
                if (OpusVideoHolder.playingState) {
                    PlayStateHelper.pauseOthers(MaterialPlayerView.mControlMember);
                }
                boolean volumeOff = !OpusVideoHolder.playingState && !PlaybackServiceUtil.isPlaying();
                setMuted(volumeOff);
                // The tracked label and the "1"/"2" event value both follow the new volumeOff
                // state, not the old one.
                TingTrackUtils.trackSectionClick(currentItem, "全部", volumeOff ? "短视频声音关" : "短视频声音开");
                UmsAgent.onEventWithThreeParams(
                        activity.getApplicationContext(), "dk_sv_all_tab_list_switch_volume",
                        "", (volumeOff ? "1" : "2"), "", "");
            }

            @Override
            public void onOpusClick(OpusInfo info, TabModel tabModel) {
                // A card tap leaves the row and opens the full play list at that opus.
                playVideo(info);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.computeHorizontalScrollOffset();
                DisplayUtil.dp2px(KGCommonApplication.getContext(), 217.0f);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 播放视频
                loadVideoStats();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reaching idle marks the row as seen by the user, so the following autoplay
                    // is reported as automatic.
                    visible = true;
                    autoPlayVisible(true);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SV_LIST_SCROLL));
                    // A drag sets the flag; the first idle after it sends one horizontal-scroll
                    // track event and clears the flag, so a fling that settles without a drag is
                    // not tracked.
                    if(scrollingHorizontally){
                        TingTrackUtils.trackScroll(currentItem, "全部", "横向滚动列表", false);
                        scrollingHorizontally = false;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollingHorizontally = true;
                }
                // Passes false while the user is dragging and true in any other state.
                updateScrollLock(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });
        recyclerView.setOnFirstLoadListener(new KGXRecycleView.OnFirstLoadListener() {
            @Override
            public void onFirstLoad(boolean hasView) {
                // The static appResumed flag is consumed once: the first load after an app resume
                // releases any leftover player before deciding what to do.
                if (RecAllTabFragment.appResumed) {
                    RecAllTabFragment.appResumed = false;
                    if (playerView != null) {
                        playerView.release();
                    }
                }
                idle = hasView;
                // With views present this holder subscribes to page play-state events and, unless
                // paused, schedules autoplay; with none it unsubscribes and releases the player.
                if (hasView) {
                    if (listener != null) {
                        listener.setListener(ShortVideoTabViewHolder.this);
                    }
                    if (!paused) {
                        refreshPlayback();
                    }
                } else {
                    if (listener != null) {
                        listener.setListener(null);
                    }
                    if (playerView != null) {
                        playerView.release();
                    }
                }
            }
        });
    }

    /**
     * Builds the key from title, display mode, source id and loader sort order plus one. Example:
     * title "A", mode 2, source id 5, sort order 3 gives "A:2:5:4". With no current item the key
     * is "短视频".
     */
    private String getStatKey() {
        String key = "短视频";
        if (currentItem != null) {
            int mode = currentItem.getDisplayMode();
            int style = BasePresenter.getSourceId(currentItem);
            int order = 1;
            if (currentItem.getLoader() != null) {
                order += currentItem.getLoader().getSortOrder();
            }
            key = currentItem.getTitle() + ":" + mode + ":" + style + ":" + order;
        }
        return key;
    }

    private void playVideo(OpusInfo info) {
        // Needs both an opus and a bound item; otherwise nothing is opened or reported.
        if (info != null && currentItem != null) {
            openPlayList(fragment, info, adapter.getOpusList());
            // Concatenation with "" turns the int source value into a string for the report
            // fields.
            String url = "" + info.getVideoFromInt();
            UmsAgent.onEventWithThreeParams(activity.getApplicationContext(), "dk_sv_all_tab_list_enter_play",
                    "", info.id, url + "," + (visible ? "1" : "2"), "");
            EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.SV_COVER_CLICK);
            event.setSvar1(getStatKey());
            event.setSvar2("短视频封面");
            event.setAbsSvar3(info.id);
            event.setIvar1(url);
            // "1" means the row had settled after a scroll when tapped, "2" otherwise, matching
            // the UMS event above.
            event.setIvarr2(!visible ? "2" : "1");
            StatisticsReporter.report(event);
            // Tells RecAllDataDynSortHelper that this row's item was chosen.
            recordItemSelected();
        }
    }

    private RecyclerView.ItemDecoration createItemDecoration() {

        // Horizontal rows get 4.5 dp on both sides of each card, with zero spacing for the first
        // card; vertical rows get 10 dp above and below, with zero at the header, footer, first
        // card's top and last card's bottom.
        if (orientation == 1) {
            //左右间隔
            int space01 = DisplayUtil.dp2px(this.fragment.getContext(), 4.5f);
            SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space01, space01, 0, 0);
            itemDecoration.setFirstItemLeft(0);
            itemDecoration.setFirstItemRight(0);
            itemDecoration.setFirstItemLeftHasHeader(0);
            return itemDecoration;
        } else if (orientation == 0) {
            int space = DisplayUtil.dp2px(this.fragment.getContext(), 10f);
            VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(0, 0, space, space);
            verticalSpaceItemDecoration
                    .setHasHeader(true).setHasFooter(true)
                    .setHeaderTop(0).setHeaderBottom(0)
                    .setFooterTop(0).setFooterBottom(0)
                    .setFirstItemTop(0).setFirstItemBottom(space)
                    .setLastItemTop(space).setLastItemBottom(0);
            return verticalSpaceItemDecoration;
        }
        // Any orientation other than 0 or 1 yields no decoration.
        return null;
    }

    private void setupMoreButton() {
        setTitle("短视频");
        setSubtitle("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            // Ignored until an item is bound; otherwise reports the click and posts a
            // TabSwitchEvent to the index of tab key "f".
            public void handleClick(View v) {
                if (currentItem != null) {
                    UmsAgent.onEventWithId(activity.getApplicationContext(), "dk_sv_all_tab_list_more");
                    EventBus.getDefault().post(new TabSwitchEvent(TabConfig.indexOfKey("f")));
                    TingTrackUtils.trackSectionClick(currentItem, "全部", "短视频查看更多");
                }
            }

            @Override
            public void onClick(View v) {
                // Collector errors are swallowed so the real click handling still runs.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    private void updateItem(TabModel item) {
        if (item == null) {
            return;
        }

        QueueItem queueItem = item.getLoader();
        // The header row shows only when the loader has a non-empty key,
        // TabtingListAdapter.isStateG accepts the item and the loader count is exactly 1; every
        // other case hides it.
        if (queueItem != null && !TextUtils.isEmpty(queueItem.getKey()) && TabtingListAdapter.isStateG(item)) {
            if (queueItem.getCount() == 1) {
                setupMoreButton();
            } else {
                setMoreVisible(false);
            }
        } else {
            setMoreVisible(false);
        }
    }

    /**
     * Controls the whole title container, not the more button alone.
     */
    private void setMoreVisible(boolean visible) {
        if (titleContainer != null) {
            titleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindData(TabModel item, int position) {
        super.bind(item, position);

        // Each bind re-applies mute: the row stays muted if it was already muted or the playback
        // service is playing.
        setMuted(OpusVideoHolder.playingState || PlaybackServiceUtil.isPlaying());

        // Rebinding the same instance skips the header update and the adapter reset; only
        // ShortVideoModel instances are pushed to the adapter.
        if (item != null && item != currentItem) {
            currentItem = item;
            updateItem(item);
            if (item instanceof ShortVideoModel) {
                adapter.setTabModel(item);
            }
        }
    }

    public void startAutoPlay() {
        if (recyclerView != null) {
            cancelAutoPlay();
            // Cancelling first means repeated calls within 500 ms collapse into one
            // playVisibleItem run.
            recyclerView.postDelayed(playRunnable, 500);
        }
    }

    /**
     * Runs on the UI thread through the recycler view's handler, reading the visible flag at run
     * time rather than at post time.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playVisibleItem();
        }
    };

    public void cancelAutoPlay() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(playRunnable);
        }
    }

    public void refreshPlayback() {
        clearTempState();
        startAutoPlay();
    }

    private void clearTempState() {
        TabModel item = this.currentItem;
    }

    private void playVisibleItem() {
        autoPlayVisible(visible);
    }

    private void autoPlayVisible(boolean isVisible) {
        if (currentItem == null && recyclerView == null) {
            return;
        }

        if (layoutManager == null || adapter == null) {
            return;
        }

        // A null range means nothing is laid out yet, so neither exposure nor playback happens.
        int[] range = getVisibleRange();
        if (range == null) {
            return;
        }

        int firstVisiblePos = range[0];
        int lastVisiblePos = range[1];

        // Exposure is reported before the play checks, so cards count as seen even when autoplay
        // is turned off.
        reportExposure(firstVisiblePos, lastVisiblePos, isVisible);

        // find one fully displayed item view
        int position = -1;
        // Positions here are data indices; header views are added back with headerAreaCount before
        // asking the layout manager.
        for (int i = firstVisiblePos; i <= lastVisiblePos; ++i) {
            View view = layoutManager.findViewByPosition(recyclerView.headerAreaCount() + i);
            // The card must be completely visible; when the row was not marked visible it must
            // also be shown on screen.
            boolean match = isVisible ? ViewUtils.isVisibleRatio(view, 1.0f) :
                    ViewUtils.isShown(view) && ViewUtils.isVisibleRatio(view, 1.0f);
            if (match) {
                position = i;
                break;
            }
        }

        // 没有足够体积的视图，不需要播放
        if (position == -1) {
            return;
        }

        //找到view对应的holder
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition
                (recyclerView.headerAreaCount() + position);

        // 同步选中到数据
        OpusInfo info = adapter.getOpus(position);
        if (info == null) {
            return;
        }
        boolean disableAutoPlay = shouldDisableAutoPlay();
        // Stops after exposure reporting but before the player is touched, so the current player
        // keeps whatever state it had.
        if (disableAutoPlay) {
            return;
        }

        // Remembered before starting so a later resize can replay the same card.
        currentHolder = holder;
        currentInfo = info;
        startPlayer(isVisible, holder, info);
    }

    public static boolean shouldDisableAutoPlay() {
        // Autoplay is off when any one of these holds: low-end device, no network, young-mode
        // dialog pending, or unsupported decoding.
        return DeviceCapability.isLowEndDevice() ||
                !DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext()) ||
                YoungModeManager.shouldShowDialog() ||
                !SvDecodeConfigHelper.isDecodeSupported();
    }

    private void startPlayer(boolean auto, RecyclerView.ViewHolder holder, final OpusInfo info) {
        // Nothing plays without a delegate, while the delegate reports paused, or when the holder
        // is not an OpusVideoHolder.
        if (listener != null && !listener.isPaused() && holder instanceof OpusVideoHolder) {
            final OpusVideoHolder holder1 = (OpusVideoHolder) holder;

            //准备并获取播放器视图

            MaterialPlayerView temp = holder1.getPlayerView();
            //如果播放器不是当前holder中的播放器,就给播放器赋值
            if (temp != playerView) {
                // Switching to another card's player releases the old one first, so only one
                // inline player stays active.
                if (playerView != null) {
                    playerView.release();
                }
                playerView = temp;
            } else if (playerView.isAttachParent(info.getId()) && playerView.isPlaying()) {
                //如果播放器是同一个且正在播放,就直接返回
                return;
            }

            // The registered callback releases the player once its view is detached.
            playerView.registerVisibilityChangedCallback(new MaterialPlayerView.VisibilityChangedCallback() {
                @Override
                public void VisibilityChanged(boolean attach) {
                    if (!attach && playerView != null) {
                        playerView.release();
                    }
                }
            });

            // 开始播放时先清空旧状态
            playerView.release();
            playerView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // Tapping the playing video stops inline playback before opening the full play
                    // list.
                    playerView.release();
                    playVideo(info);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            playerView.setVideoId(info.getId());
            playerView.setContainerDimen(3,
                    holder1.coverContainer.getWidth(), holder1.coverContainer.getHeight());

            // Captured for the callbacks: reports use "1" for autoplay and "2" otherwise.
            final boolean autoPlay = auto;
            playerView.setOnStateListener(new MaterialPlayerView.OnStateListener() {
                @Override
                public void firstRender() {
                    // Each callback bails out once the fragment is gone, so no views of a
                    // destroyed page are touched.
                    if (isFragmentDead()) {
                        return;
                    }
                    // Duration tracking starts at the first rendered frame, and the cover and
                    // controls are hidden only then, so no black frame shows before video appears.
                    PlayDurationTracker.start(info.id);
                    UmsAgent.onEventWithTwoParams(
                            activity.getApplicationContext(), "dk_sv_all_tab_list_play",
                            "", info.id, info.getVideoFromInt() + "," + (autoPlay ? "1" : "2"));
                    holder1.coverImage.setVisibility(View.INVISIBLE);
                    holder1.controlsView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void startLoading() {
                    if (isFragmentDead()) {
                        return;
                    }
                    // While loading, the controls are hidden and the bottom bar is shown.
                    holder1.controlsView.setVisibility(View.INVISIBLE);
                    holder1.bottomBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void loadedSucceed() {
                    if (isFragmentDead()) {
                        return;
                    }
                    holder1.controlsView.setVisibility(View.INVISIBLE);
                    holder1.bottomBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCompletion() {
                    if (isFragmentDead()) {
                        return;
                    }

                }

                @Override
                public void release() {
                    if (isFragmentDead()) {
                        return;
                    }
                    FxLog.log("chq1  reportPlay1");
                    // Duration is reported only if the player was still playing. The duration
                    // string is parsed with 10 as the fallback given to parseIntOrDefault and then
                    // multiplied by 1000, so "15" gives 15000.
                    if (playerView.isPlaying()) {
                        PlayDurationTracker.stop(info.id, info.view_id, info.getVideoFromInt() + "",
                                CommonUtil.parseIntOrDefault(info.getDuration(), 10) * 1000, autoPlay);
                    }
                    // 重置展示状态,显示封面
                    holder1.bottomBar.setVisibility(View.INVISIBLE);
                    // Restores the cover and controls so the card looks as it did before playback.
                    holder1.controlsView.setVisibility(View.VISIBLE);
                    holder1.coverImage.setVisibility(View.VISIBLE);
                    FxLog.log("chq1  reportPlay2");

                }

                @Override
                public void loadedFailed() {
                    if (isFragmentDead()) {
                        return;
                    }
                    // 重置展示状态,显示封面
                    holder1.bottomBar.setVisibility(View.INVISIBLE);
                    // A failed load restores the cover the same way as a release.
                    holder1.controlsView.setVisibility(View.VISIBLE);
                    holder1.coverImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void askStop() {
                    // Muting is posted to the main thread because it changes player volume and
                    // holder views.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFragmentDead()) {
                                return;
                            }
                            setMuted(true);
                        }
                    });
                }

                //缓冲
                @Override
                public void onBuffer() {
                    // The bottom bar doubles as a buffering indicator: shown while buffering,
                    // hidden when it ends.
                    holder1.bottomBar.setVisibility(View.VISIBLE);
                }

                //缓冲结束
                @Override
                public void onBufferEnd() {
                    holder1.bottomBar.setVisibility(View.INVISIBLE);
                }
            });

            // Configure player and load actual data
            playerView.setDataSource(info.getPlayUrl(), 0, -1);
            // Volume follows the shared mute flag: muted gives -5, unmuted gives 5.
            playerView.setVolume(OpusVideoHolder.playingState ? -5 : 5);
            playerView.setVisibility(View.VISIBLE);
            // Re-applies the same mute state so every visible card's volume icon matches the new
            // player.
            setMuted(OpusVideoHolder.playingState);
        }
    }


    /**
     * Pairs with onDetached so the layout listener is added and removed once per attach cycle.
     */
    public void onAttached() {
        if (itemView != null) {
            itemView.addOnLayoutChangeListener(this);
        }
    }

    public void onDetached() {
        if (itemView != null) {
            itemView.removeOnLayoutChangeListener(this);
            // Detaching drops the player reference, so the next startPlayer adopts a fresh view.
            if (playerView != null) {
                playerView.release();
                playerView = null;
            }
        }
    }

    private void reportExposure(int begin, int end, boolean isVisible) {
        for (int i = begin; i <= end; ++i) {
            // Indices past the adapter's count are skipped, since the visible range may include
            // footer views.
            if (i < adapter.getCount()) {
                View view = layoutManager.findViewByPosition(recyclerView.headerAreaCount() + i);
                OpusInfo info = adapter.getOpus(i);
                info = isVisible ?
                        (ViewUtils.isVisibleRatio(view, TOP_RATIO) ? info : null) :
                        (ViewUtils.isVisibleRatio(view, TOP_RATIO) ? info : null);
                // An opus is reported only when tryReportId returns false for its id.
                if (info != null && !listener.tryReportId(info.id)) {
                    EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.SV_ITEM_EXPOSE);
                    event.setSvar2(info.id);
                    event.setIvar1(info.getVideoFromInt() + "");
                    event.setIvarr2(isVisible ? "1" : "2");
                    StatisticsReporter.report(event);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_sv_all_tab_list_item_expose",
                            "", info.id, info.getVideoFromInt() + "," + (isVisible ? "1" : "2"));
                }
            }
        }
        // Every exposure pass also sends visible ids to the server-side exposure request.
        loadVideoStats();
    }

    public void loadVideoStats() {
        if (currentItem == null && recyclerView == null) {
            return;
        }

        if (layoutManager == null || adapter == null) {
            return;
        }

        try {
            int[] range = getVisibleRange();
            if (range == null) {
                return;
            }

            int startPosition = range[0];
            int endPosition = range[1];
            final List<String> ids = new ArrayList<>();
            for (int i = startPosition; i <= endPosition; ++i) {
                if (i < adapter.getCount()) {
                    OpusInfo info = adapter.getOpus(i);
                    if (info == null) {
                        continue;
                    }
                    //正在上报的数据
                    if (!listener.tryReportKey(info.id)) {
                        ids.add(info.id);
                    }
                }
            }
            // An empty list skips the network call entirely.
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }
            // The request runs on the IO scheduler; its result is ignored and errors go to
            // SimpleErrorAction.
            Observable.create(new Observable.OnSubscribe<ExposeVideoRequest.ExposeResult>() {
                @Override
                public void call(Subscriber<? super ExposeVideoRequest.ExposeResult>
                                         subscriber) {
                    subscriber.onNext(new ExposeVideoRequest().
                            reportExposure(UserPrefs.getValidUserId(), ids));
                }
            }).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(rx.functions.Actions.empty(), new SimpleErrorAction());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setMuted(boolean isMuted) {
        // The flag is static, so this changes the mute state seen by every OpusVideoHolder, not
        // just this row's.
        OpusVideoHolder.playingState = isMuted;
        // update render player
        if (playerView != null) {
            // Player volume is left alone while the delegate reports paused; the icons below are
            // still updated.
            if (listener != null && !listener.isPaused()) {
                playerView.setVolume(isMuted ? -5 : 5);
            }
        }
        // update sync player
        if (adapter != null) {
            int size = adapter.getCount();
            // Holders not currently bound return null from the lookup and are skipped.
            for (int i = 0; i <= size; ++i) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(recyclerView.headerAreaCount() + i);
                if (holder instanceof OpusVideoHolder) {
                    OpusVideoHolder videoHolder = (OpusVideoHolder) holder;
                    videoHolder.updateVolumeIcon(isMuted);
                }
            }
        }
    }


    /**
     * 获取当前可见范围
     *
     * @return ret[0]为开始索引, ret[1]为结束索引
     */
    public int[] getVisibleRange() {

        // Same guards as autoPlayVisible; null tells callers that nothing is laid out.
        if (currentItem == null && recyclerView == null) {
            return null;
        }

        if (layoutManager == null || adapter == null) {
            return null;
        }

        // Example: one header, first visible position 0 and last 3 give start -1, clamped to 0,
        // and end 2, both data indices.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        if (startPosition < 0 || endPosition < 0) {
            return null;
        }


        //headerCount 这里在处理一次,因为头尾的count算在findFirstVisibleItemPosition了,这里要减去.
        int headerCount = recyclerView.headerAreaCount();

        if (headerCount > 0) {
            startPosition = startPosition - headerCount;
            endPosition = endPosition - headerCount;

            if (startPosition < 0) {
                startPosition = 0;
            }

            if (endPosition < 0) {
                endPosition = 0;
            }
        }

        return new int[]{startPosition, endPosition};
    }


    /**
     * True when there is no fragment or it is no longer alive; every player callback checks this
     * first.
     */
    private boolean isFragmentDead() {
        return fragment == null || !fragment.isAlive();
    }

    public void openPlayList(AbsFrameworkFragment fragment, OpusInfo info, List<OpusInfo> videoInfoList) {
        // A null or empty list opens nothing.
        if (videoInfoList == null || videoInfoList.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < videoInfoList.size(); i++) {
            // The start position is the first card with the same id; if none matches, the list
            // opens at position 0. info must be non-null.
            if (info.id.equals(videoInfoList.get(i).id)) {
                position = i;
                break;
            }
        }
        Bundle data = new Bundle();
        data.putInt("key.from", 55);
        data.putParcelableArrayList("key.videos.list", (ArrayList) videoInfoList);
        data.putInt("key.position", position);
        // Passes the page index as one less than OpusPageLoader's static pageIndex.
        int pageIndex = OpusPageLoader.pageIndex - 1;
        data.putInt("key.page.index", pageIndex);
        FxLog.logTagged("chq", "toPlayVideo" + pageIndex);
        LiveListNavigator.openOpusList(fragment, data);
    }


    @Override
    public void dispatchMainEvent(MainContainerEvent event) {
        if (event != null) {
            // Event type 99 restarts playback; any other non-null event releases the player.
            if (event.getEventType() == 99) {
                refreshPlayback();
            } else {
                if (playerView != null)
                    playerView.release();
            }
        }
    }


    @Override
    public void dispatchScrollState(boolean visible) {
        // A true value both sets paused and cancels pending autoplay; false clears paused and
        // schedules autoplay.
        this.paused = visible;
        if (visible) {
            cancelAutoPlay();
        } else {
            startAutoPlay();
        }
    }

    @Override
    public void dispatchPageReset() {
        // The player is released only if it is no longer shown; the row is marked not visible
        // either way.
        if (playerView != null && !ViewUtils.isShown(playerView)) {
            playerView.release();
        }
        this.visible = false;
    }

    @Override
    public void dispatchPageSelected(int index, boolean fromUser) {
        // Playback restarts only when page index 0 is selected; any other page releases the
        // player.
        if (index == 0) {
            refreshPlayback();
        } else {
            if (playerView != null) {
                playerView.release();
            }
        }
    }

    @Override
    public void dispatchFragmentResume() {
        // Both resume paths schedule a fresh delayed autoplay rather than resuming the old player.
        refreshPlayback();
    }

    @Override
    public void dispatchResume() {
        refreshPlayback();
    }

    @Override
    public void dispatchFragmentPause() {
        // Both pause paths release the player outright, so nothing keeps playing in the
        // background.
        if (playerView != null) {
            playerView.release();
        }
    }

    @Override
    public void dispatchPause() {
        if (playerView != null) {
            playerView.release();
        }
    }
    private void recordItemSelected() {
        // Lets RecAllDataDynSortHelper record which row the user picked.
        RecAllDataDynSortHelper.getInstance().onTrackSelected(currentItem);
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in the right edge triggers a refresh; other layout passes leave the player
        // alone.
        if (right == oldRight) {
            return;
        }
        updatePlayerVisibility();
    }

    /**
     * Resizes the player to the current cover container, releases it and starts the remembered
     * card again, so the video fits the new width.
     */
    private Runnable layoutPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFragmentDead() && playerView != null && currentInfo != null && currentHolder != null
                    && currentHolder instanceof OpusVideoHolder) {
                OpusVideoHolder holder = ((OpusVideoHolder) currentHolder);
                playerView.setContainerDimen(3, holder.coverContainer.getWidth(),
                        holder.coverContainer.getHeight(), true);
                //重新刷新播放器
                playerView.release();
                startPlayer(visible, currentHolder, currentInfo);
            }
        }
    };

    private void updatePlayerVisibility() {
        if (itemView == null) {
            return;
        }
        // Removing before posting makes a burst of layout changes end in one replay 100 ms after
        // the last one.
        itemView.removeCallbacks(layoutPlayRunnable);
        itemView.postDelayed(layoutPlayRunnable, 100);
        if (adapter == null || recyclerView == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // Each bound card refreshes its layout and reloads its cover; cards not on screen return
        // null and are skipped.
        for (int i = 0; i < itemCount; i++) {
            // 清空回收池
            recyclerView.getRecycledViewPool().clear();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof OpusVideoHolder) {
                OpusVideoHolder holder1 = (OpusVideoHolder) holder;
                holder1.refreshLayout();
                holder1.loadCover();
            }
        }
    }

}
