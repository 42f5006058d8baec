/*
 * Builds one module card of the recommendation feed from a TabModel: it sets up a crosswise
 * RecyclerView, fills it through one of seven adapters and draws the section header with its
 * "more" action. The constructor flags isRecList and listType decide, once in setupRecyclerView,
 * which adapter exists. bindItem then sends each model to an adapter by the model's runtime class,
 * so the flags and the model type must match. A single scroll listener reports traces and
 * exposures when scrolling stops. A static key set and TingBiReporter's exposed-room set stop list
 * and room exposures from being reported twice by any holder.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.adapter2.AlbumContentAdapter;
import com.zaltatro.android.app.tabting.adapter2.InviteFriendAdapter;
import com.zaltatro.android.app.tabting.adapter2.KuqunGameAdapter;
import com.zaltatro.android.app.tabting.adapter2.KuqunRoomAdapter;
import com.zaltatro.android.app.tabting.adapter2.KuqunUserAdapter;
import com.zaltatro.android.app.tabting.x.bi.TingBiReporter;
import com.zaltatro.android.app.tabting.x.bi.extra.TingListExpoBiExtra;
import com.zaltatro.android.app.tabting.recommend.special.ExposureRecorder;
import com.zaltatro.android.app.tabting.adapter.DefaultRoomAdapter;
import com.zaltatro.android.app.tabting.adapter.ExpoRoomAdapter;
import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.feed.model.AlbumStoryModel;
import com.zaltatro.android.app.tabting.feed.model.FishVoiceModel;
import com.zaltatro.android.app.tabting.feed.model.FriendRecommendModel;
import com.zaltatro.android.app.tabting.feed.model.GameCenterModel;
import com.zaltatro.android.app.tabting.feed.model.KRoomModel;
import com.zaltatro.android.app.tabting.feed.model.LiveModel;
import com.zaltatro.android.app.tabting.feed.model.PlaylistModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.FriendExposeTracker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;
import com.zaltatro.ktv.android.model.IntValue;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TingRecommendHolder extends BaseTingHolder {
    /**
     * Created only when listType is 5 and filled from FriendRecommendModel. It also feeds friend
     * exposure through getInviteEntry and is watched by adapterObserver.
     */
    private InviteFriendAdapter liveAdapter;
    /**
     * Created on the first friend bind and kept for later binds. bindItem unregisters it before
     * registering again, so it is never registered twice on liveAdapter.
     */
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * Built lazily by scheduleRefresh, so every delayed refresh posts the same Runnable instance.
     */
    private Runnable refreshRunnable;
    private TextView titleView2;
    private TextView moreText;
    private ImageView iconView;
    private View moreArea;
    private View moreButton;
    private KGXRecycleView recyclerView;
    /**
     * Its orientation is the opposite of the holder's orientation field (see setupRecyclerView).
     * It is also read by reportVisibleRooms and isItemVisible.
     */
    private ScrollableLinearLayoutManager layoutManager;
    private DefaultRoomAdapter defaultAdapter;
    private KuqunUserAdapter roomAdapter;
    private AlbumContentAdapter videoAdapter;
    private KuqunRoomAdapter ktvAdapter;
    private KuqunGameAdapter gridAdapter;
    public View moduleView;
    /**
     * bindItem sets this and lastBoundItem to the same model. Header click handlers, traces and
     * exposure reports read one or the other.
     */
    private TabModel currentItem;
    private TabModel lastBoundItem;
    /**
     * Created lazily by getInviteEntry and used only for friend lists (listType 5).
     */
    private FriendExposeTracker inviteEntry;
    /**
     * Keeps its default VERTICAL only for the constructor that takes the isRecList flag first,
     * because that constructor never assigns it.
     */
    private int orientation = LinearLayout.VERTICAL;
    private ExpoRoomAdapter expoAdapter;
    /**
     * When true, setupRecyclerView uses ExpoRoomAdapter whatever listType is, and room exposure
     * reporting is turned on.
     */
    private boolean isRecList;
    /**
     * Set when a drag starts and cleared once the list is idle again. A fling that follows a drag
     * still counts, because the settling state does not clear it.
     */
    private boolean userScrolling = false;
    /**
     * Attached to the title and icon only for friend lists (listType 5). When the configured rule
     * URL is empty it falls back to a fixed URL.
     */
    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Click collection is wrapped so that any Throwable it raises cannot stop the
            // navigation below.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable ignored) {
            }
            String url = ConfigManager.getInstance().getConfig(AppConstants.FRIEND_RULE_URL);
            if (TextUtils.isEmpty(url)) {
                url = "https://activity.example/vo-activity/5d1d59e0-a59b-11ea-b438-390480cf5234/index.html";//容错url
            }
            Bundle bundle = new Bundle();
            bundle.putString("web_title", "推荐好友规则");
            bundle.putString("web_url", url);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
            TingTrackUtils.trackClick(currentItem, "全部", "好友推荐规则");
        }
    };
    /**
     * Only the value 1 is tested. 1 selects the "list" key and the "ting_recom" source, and any
     * other value selects "big" and "ting_recombig".
     */
    public int roomType;//0是大房间 1是竖列

    /**
     * Values 2 to 6 each pick a dedicated adapter in setupRecyclerView. Any other value, including
     * this default 0, falls back to DefaultRoomAdapter unless isRecList is set.
     */
    private int listType = 0;

    /**
     * Instance field initializers, including both listeners, run after super() and before this
     * body. The fields read by setupRecyclerView are assigned before bindViews, so its branch
     * choice sees them. Here listType stays 0 and isRecList stays false, which gives the default
     * adapter.
     */
    public TingRecommendHolder(View itemView, DelegateFragment fragment, int orientation, int roomType) {
        super(itemView, fragment);
        this.orientation = orientation;
        this.roomType = roomType;
        bindViews(itemView);
    }

    /**
     * Takes the listType that selects one of the adapter branches 2 to 6. isRecList stays false.
     */
    public TingRecommendHolder(View itemView, DelegateFragment fragment, int orientation, int roomType, int listType) {
        super(itemView, fragment);
        this.orientation = orientation;
        this.roomType = roomType;
        this.listType = listType;
        bindViews(itemView);
    }

    /**
     * With isRecList true, the expo adapter branch wins over any listType, and listType stays 0
     * here.
     */
    public TingRecommendHolder(View itemView, DelegateFragment fragment, int orientation, int roomType, boolean isRecList) {
        super(itemView, fragment);
        this.orientation = orientation;
        this.roomType = roomType;
        this.isRecList = isRecList;
        bindViews(itemView);
    }

    /**
     * orientation keeps its VERTICAL default, so the inner list scrolls horizontally.
     */
    public TingRecommendHolder(View itemView, DelegateFragment fragment, boolean isRecList,int roomType) {
        super(itemView, fragment);
        this.isRecList = isRecList;
        this.roomType = roomType;
        bindViews(itemView);
    }

    /**
     * Hides the title, icon, more text and more area until bindSectionHeader picks a header.
     * setupRecyclerView runs last because the friend branch shows iconView and puts listeners on
     * titleView2, so both views must already be found.
     */
    private void bindViews(View rootView) {
        moduleView = rootView.findViewById(R.id.jyf);
        titleView2 = rootView.findViewById(R.id.jyh);
        titleView2.setVisibility(View.GONE);
        iconView = rootView.findViewById(R.id.js3);
        iconView.setVisibility(View.GONE);
        moreText = rootView.findViewById(R.id.jyi);
        moreText.setVisibility(View.GONE);
        moreArea = rootView.findViewById(R.id.guz);
        moreArea.setVisibility(View.GONE);
        moreButton = rootView.findViewById(R.id.h7g);
        setupRecyclerView(rootView);
    }

    /**
     * An empty or null label hides both the text and its surrounding area. Any other label shows
     * both.
     */
    public void setMoreText(String more) {
        if (TextUtils.isEmpty(more)) {
            moreText.setVisibility(View.GONE);
            moreArea.setVisibility(View.GONE);
        } else {
            moreText.setText(more);
            moreText.setVisibility(View.VISIBLE);
            moreArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty or null title hides the title view rather than showing blank text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title))
            titleView2.setVisibility(View.GONE);
        else {
            titleView2.setText(title);
            titleView2.setVisibility(View.VISIBLE);
        }

    }

    private void setupRecyclerView(View rv) {
        recyclerView = rv.findViewById(R.id.k02);
        // The list scrolls across the holder's own direction. A VERTICAL holder gets a HORIZONTAL
        // list, and a HORIZONTAL holder gets a VERTICAL one.
        int orientationLocal = this.orientation == LinearLayout.VERTICAL
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
        layoutManager = new ScrollableLinearLayoutManager(fragment.getContext(),
                orientationLocal, false);
        layoutManager.setSubScrollCallback(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createItemDecoration());
        // Acts only when the holder is HORIZONTAL, that is, when the inner list scrolls
        // vertically. On reaching the top it lets the parent intercept touches again, then asks a
        // TingMainFragment parent to reset to its top tab.
        recyclerView.setOnTopReachedListener(new KGXRecycleView.OnTopReachedListener() {
            @Override
            public void onTopReached() {
                if (TingRecommendHolder.this.orientation != LinearLayout.HORIZONTAL) {
                    return;
                }
                ViewParent parent = recyclerView.getParent();
                if (null != parent) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TingMainFragment) {
                    TingMainFragment tingMainFragment = (TingMainFragment) fragment.getParentFragment();
                    tingMainFragment.resetToTopTab();
                }
            }
        });
        recyclerView.load();
        // isRecList is checked before listType, so an expo holder ignores listType entirely.
        if (isRecList) {
            expoAdapter = new ExpoRoomAdapter(fragment,roomType);

            recyclerView.setAdapter(expoAdapter);
            registerScrollListener();
            // After an app resume, the first holder to load clears the static shownKeys and the
            // shared exposed-room set, then resets the flag so other holders do not clear them
            // again. Exposure is scheduled only on the first load.
            recyclerView.setOnFirstLoadListener(new KGXRecycleView.OnFirstLoadListener() {

                @Override
                public void onFirstLoad(boolean isFirst) {
                    if (RecAllTabFragment.appResumed) {
                        RecAllTabFragment.appResumed = false;
                        shownKeys.clear();
                        TingBiReporter.getExposedRoomIds().clear();
                    }
                    if (isFirst) {
                        scheduleExposure();
                    }
                }
            });
        } else if (listType == 2) {
            roomAdapter = new KuqunUserAdapter(fragment, recyclerView);
            recyclerView.setAdapter(roomAdapter);
            registerScrollListener();
        } else if (listType == 3) {
            videoAdapter = new AlbumContentAdapter(fragment);
            recyclerView.setAdapter(videoAdapter);
            registerScrollListener();
        } else if (listType == 4) {
            ktvAdapter = new KuqunRoomAdapter(fragment);
            recyclerView.setAdapter(ktvAdapter);
            registerScrollListener();
        } else if (listType == 5) {
            liveAdapter = new InviteFriendAdapter(fragment);
            recyclerView.setAdapter(liveAdapter);
            liveAdapter.setRecyclerView(recyclerView);
            // Uses a default animator for this list only, so changes to the friend list, such as
            // removals that also trigger scheduleRefresh, are animated.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The icon is shown here, but bindSectionHeader hides it on each bind and only
            // bindFriendHeader shows it again.
            iconView.setVisibility(View.VISIBLE);
            titleView2.setOnClickListener(ruleClickListener);
            iconView.setOnClickListener(ruleClickListener);
            registerScrollListener();
        } else if (listType == 6) {
            gridAdapter = new KuqunGameAdapter(fragment);
            recyclerView.setAdapter(gridAdapter);
            registerScrollListener();
        } else {
            defaultAdapter = new DefaultRoomAdapter(fragment, orientation);
            recyclerView.setAdapter(defaultAdapter);
        }

    }

    /**
     * One instance is shared by all the branches that register it. scheduleRefresh also calls its
     * onScrolled directly to recompute friend exposure.
     */
    private RecyclerView.OnScrollListener scrollListener2 = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            DebugLog.d("devScrollStete", " newState :" + newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isRecList) {
                    reportVisibleRooms();
                }
                // Scroll trace and item reporting happen only for scrolls that began with a user
                // drag. A settle caused by code alone goes from settling to idle with the flag
                // still false.
                if (userScrolling) {
                    TingTrackUtils.trackScroll(currentItem, "全部", "横向滚动列表", false);
                    reportVisibleItems(currentItem);
                    userScrolling = false;
                }

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            }
            // Passes false while a drag is in progress and true in every other state.
            updateScrollLock((newState != RecyclerView.SCROLL_STATE_DRAGGING));

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onRecyclerScrolled(recyclerView);
            // Friend exposure needs listType 5, a non-empty friend list and a LinearLayoutManager.
            // Any other holder returns after onRecyclerScrolled.
            if (listType == 5 && liveAdapter != null && CollectionUtils.isNotEmpty(liveAdapter.getFriends()) && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                KGXRecycleView holderList = TingRecommendHolder.this.recyclerView;
                // Turns layout positions into friend indexes by removing header slots. With one
                // header and visible positions 1 to 4, friends 0 to 3 are exposed.
                getInviteEntry().expose(new int[]{layoutManager.findFirstVisibleItemPosition() - holderList.headerAreaCount(), layoutManager.findLastVisibleItemPosition() - holderList.headerAreaCount()}, liveAdapter.getFriends());
            }
        }
    };

    /**
     * Called at most once per holder, from one setupRecyclerView branch, so the listener is not
     * added twice.
     */
    private void registerScrollListener() {
        recyclerView.addOnScrollListener(scrollListener2);
    }

    /**
     * Created on first use and reused afterwards, so one tracker serves the holder for its whole
     * life.
     */
    private FriendExposeTracker getInviteEntry() {
        if (null == inviteEntry) {
            inviteEntry = new FriendExposeTracker("航母首页", fragment);
        }
        return inviteEntry;
    }

    /**
     * Only AlbumStoryModel and GameCenterModel are reported. Other models and null return without
     * a trace.
     */
    private void reportVisibleItems(TabModel tabModel) {
        if (null == tabModel) {
            return;
        }

        if (tabModel instanceof AlbumStoryModel || tabModel instanceof GameCenterModel) {
            EasyTraceTask task = new EasyTraceTask(TraceEvents.TING_MODULE_SLIDE);
            task.setSvar1(tabModel.getTitle());
            LinearLayoutManager linearLayoutManager = recyclerView.getLinearLayoutManager();
            // Uses completely visible positions. When no item is fully visible these are -1, and
            // the album loop below then matches nothing.
            int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // svar2 carries the last completely visible position as a string, for example "3" when
            // items 0 to 3 fit fully.
            task.setSvar2(lastVisibleItemPosition + "");
            StatisticsReporter.report(task);

            if (tabModel instanceof AlbumStoryModel) {
                List<AlbumContentEntity> albums = ((AlbumStoryModel) tabModel).albums;

                // Album indexes are compared directly with layout positions, with no header
                // offset. An album in that range is skipped when ExposureRecorder already holds
                // its article id.
                for (int i = 0; i < albums.size(); i++) {
                    if (i >= firstVisibleItemPosition && i <= lastVisibleItemPosition) {
                        if (albums.get(i) != null && !ExposureRecorder.getInstance().hasRecorded(albums.get(i).getArticleId())) {
                            StatisticsReporter.report(new EasyTraceTask(TraceEvents.ALBUM_STORY_EXPOSE)
                                    .setSvar1(albums.get(i).getArticleId()).setFo("航母首页"));
                        }
                    }
                }
            }

        }
    }

    /**
     * Spacing follows the holder orientation. A VERTICAL holder gets 4.5 dp passed as its first
     * two SpaceItemDecoration values and zero on the first item, and a HORIZONTAL holder gets 10
     * dp in a VerticalSpaceItemDecoration. Any other orientation gives null.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {

        if (orientation == LinearLayout.VERTICAL) {
            int spacing = DisplayUtil.dip2px(fragment.getContext(), 4.5f);
            SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacing, spacing, 0, 0);
            spaceItemDecoration.setFirstItemLeft(0);
            spaceItemDecoration.setFirstItemRight(0);
            spaceItemDecoration.setFirstItemLeftHasHeader(0);
            return spaceItemDecoration;
        } else if (orientation == LinearLayout.HORIZONTAL) {
            int spacing = DisplayUtil.dip2px(fragment.getContext(), 10f);
            VerticalSpaceItemDecoration spaceItemDecoration = new VerticalSpaceItemDecoration(0, 0, spacing, spacing);
            // Header and footer get no spacing. The first item gets spacing only below it and the
            // last item only above it.
            spaceItemDecoration.setHasHeader(true).setHasFooter(true).setHeaderTop(0).setHeaderBottom(0).setFooterTop(0)
                    .setFooterBottom(0).setFirstItemTop(0).setFirstItemBottom(spacing).setLastItemTop(spacing)
                    .setLastItemBottom(0);
            return spaceItemDecoration;
        }
        return null;
    }

    /**
     * Each header binder replaces the moreButton listener, so only the header chosen on the latest
     * bind reacts to clicks.
     */
    private void bindLiveRoomHeader() {
        setTitle("正在直播");
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (currentItem == null) {
                    return;
                }
                // Reports the current model's display mode as svar1 before opening the live list,
                // then sends the BI more-click event.
                StatisticsReporter.report(new EasyTraceTask(TraceEvents.LIVE_MORE_CLICK)
                        .setSvar1(String.valueOf(currentItem.getDisplayMode())));
                TingTrackUtils.trackClick(lastBoundItem, "全部", "直播查看更多");
                CardNavigator.openLiveList(fragment);
                TingBiReporter.reportMoreClick(v.getContext(), "ting_recom", currentItem.getDisplayMode());
            }
        });
    }

    /**
     * Shows the icon again, because bindSectionHeader hid it just before this call.
     */
    private void bindFriendHeader(int index) {
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }
        setTitle("推荐好友");
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (currentItem == null) {
                    return;
                }
                // Opens AddFriendFragment with no arguments and passes true as the third argument,
                // then records the click.
                fragment.startFragment(AddFriendFragment.class, null, true);
                TingTrackUtils.trackClick(currentItem, "全部", "好友推荐查看更多");
                StatisticsReporter.report(new EasyTraceTask(TraceEvents.FRIEND_MORE_CLICK)
                        .setFo("航母首页"));
            }
        });
    }

    private void bindFishVoiceHeader() {
        // The title comes from KuqunUtils rather than a fixed string.
        setTitle(KuqunUtils.getThirdName());
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (currentItem == null) {
                    return;
                }
                // The fourth field carries "1" when UserPrefs reports a valid user, otherwise "0".
                StatisticsReporter.report(new EasyTraceTask(TraceEvents.FISH_VOICE_MORE_CLICK)
                        .setSvar1("推荐").setSvar2("更多:0")
                        .setAbsSvar3(String.valueOf(currentItem.getDisplayMode()))
                        .setIvar1(UserPrefs.hasValidUser() ? "1" : "0"));
                TingTrackUtils.trackClick(lastBoundItem, "全部", "鱼声查看更多");
                KuqunCommonNavUtil.openMainPage("/示例首页鱼声模块-查看更多");
            }
        });
    }

    private void bindKtvHeader() {
        //头部-在线K房
        setTitle("在线K房");
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                // This handler checks lastBoundItem instead of currentItem. bindItem always sets
                // both to the same model.
                if (lastBoundItem == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("CENTER_SOURCE", "10");
                // Sets the K-room start tab statically and posts IntValue(2) on EventBus before
                // any navigation.
                KtvXMainFragment.setStartTab(2);
                EventBus.getDefault().post(new IntValue(2));
                // Without a main fragment container it starts the K-room center fragment with
                // source "10". Otherwise it switches the container to tab 3.
                if (fragment.getMainFragmentContainer() == null) {
                    FragmentStartHelper.startKRoomCenterFragment2(args, fragment.getContext());
                } else {
                    fragment.getMainFragmentContainer().switchTab(3);
                }
                TingTrackUtils.trackClick(lastBoundItem, "全部", "在线K房查看更多");
            }
        });
    }

    /**
     * @Desc 音乐故事
     */
    private void bindMusicStoryHeader(int index) {
        setTitle("音乐故事");
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (currentItem == null) {
                    return;
                }
                NavigationUtils.openAlbumContentWithStoragePermission(fragment, "首页推荐流", false);
                TingTrackUtils.trackClick(currentItem, "全部", "音乐故事查看更多");
            }
        });
    }

    /**
     * @param index
     * @Desc 小游戏
     */
    private void bindGameHeader(int index) {
        setTitle("小游戏");
        setMoreText("更多");
        setMoreVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (currentItem == null) {
                    return;
                }
                fragment.startFragment(MgrFragment.class, null);
                TingTrackUtils.trackClick(currentItem, "全部", "游戏中心查看更多");
            }
        });
    }

    /**
     * The icon is hidden first on every bind. A missing loader or loader key hides the whole
     * module header. Only a loader count of exactly 1 with a matching state gets a header, and the
     * first matching state in this order wins.
     */
    private void bindSectionHeader(TabModel tabModel) {
        if (tabModel == null) {
            return;
        }
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }

        QueueItem loader = tabModel.getLoader();
        if (loader == null || TextUtils.isEmpty(loader.getKey())) {
            setMoreVisible(false);
            return;
        }

        if (TabtingListAdapter.isStateE(tabModel) && loader.getCount() == 1) {
            bindLiveRoomHeader();
        } else if (TabtingListAdapter.isStateF(tabModel) && loader.getCount() == 1) {
            bindFishVoiceHeader();
        } else if (TabtingListAdapter.isStateK(tabModel) && loader.getCount() == 1) {
            bindMusicStoryHeader(tabModel.getSortIndex());
        } else if (TabtingListAdapter.isStateL(tabModel) && loader.getCount() == 1) {
            bindKtvHeader();
        } else if (TabtingListAdapter.isStateM(tabModel) && loader.getCount() == 1) {
            bindFriendHeader(tabModel.getSortIndex());
        } else if (TabtingListAdapter.isStateO(tabModel) && loader.getCount() == 1) {
            bindGameHeader(tabModel.getSortIndex());
        } else {
            setMoreVisible(false);
        }
    }

    /**
     * Toggles moduleView, the container found in bindViews. This shows or hides the whole header
     * module, not just the more area.
     */
    private void setMoreVisible(boolean more) {
        if (moduleView != null) {
            moduleView.setVisibility(more ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bind(Object data, int position) {
        bindItem((TabModel) data, position);
    }

    /**
     * Each branch needs the adapter made for matching flags. PlaylistModel needs the default
     * branch, LiveModel needs isRecList, FishVoiceModel listType 2, AlbumStoryModel 3, KRoomModel
     * 4, FriendRecommendModel 5 and GameCenterModel 6. A mismatch leaves the adapter null.
     */
    public void bindItem(TabModel tabModel, int pos) {
        super.bind(tabModel, pos);
        lastBoundItem = tabModel;
        currentItem = tabModel;
        bindSectionHeader(tabModel);
        if (tabModel instanceof PlaylistModel) {
            defaultAdapter.setData(tabModel);
        } else if (tabModel instanceof LiveModel) {
            expoAdapter.setData(tabModel);
        } else if (tabModel instanceof FishVoiceModel) {//鱼声模块有更多
            roomAdapter.setData(tabModel);
        } else if (tabModel instanceof AlbumStoryModel) {//音乐故事专辑模块,有更多
            videoAdapter.setDataSource(tabModel);
        } else if (tabModel instanceof KRoomModel) {//在线K房,有更多
            ktvAdapter.setData(tabModel);
        } else if (tabModel instanceof FriendRecommendModel) {//推荐好友，有更多
            liveAdapter.setDataSource(tabModel);
            if (adapterObserver == null) {
                adapterObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        // Both a full change and a removal post a delayed refresh, which replays
                        // onScrolled so friend exposure is recomputed for the new contents.
                        scheduleRefresh();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        scheduleRefresh();
                    }
                };
            } else {
                liveAdapter.unregisterAdapterDataObserver(adapterObserver);
            }
            liveAdapter.registerAdapterDataObserver(adapterObserver);
        } else if (tabModel instanceof GameCenterModel) {
            gridAdapter.setData(tabModel);
        }
    }

    /**
     * Static, so it is shared by every holder for the life of the process. Keys look like "list3"
     * or "big3". It is cleared only by the first-load listener after an app resume.
     */
    private static Set<String> shownKeys = new HashSet<>();

    /**
     * List exposure is reported at once. Room exposure waits 500 ms so the list can lay out its
     * children before the visible positions are read.
     */
    public void scheduleExposure() {
        if (null != recyclerView) {
            reportBannerExpo();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleRooms();
                }
            }, 500);
        }
    }

    /**
     * With display mode 3 and roomType 1, key "list3" is checked. The first time, two events are
     * sent with source "ting_recom" and the key is stored. Later calls for mode 3 do nothing. Any
     * other roomType uses "big3" and "ting_recombig".
     */
    private void reportBannerExpo() {
        if (currentItem != null) {
            TingListExpoBiExtra extra = new TingListExpoBiExtra();
            extra.setListPageEntryType(3);
            extra.setListPageType("other");
            if (roomType == 1){
                if (!shownKeys.contains("list" + currentItem.getDisplayMode())) {
                    TingBiReporter.reportListExpo(moduleView.getContext(), "fx_ting_recommend_livingroom_show",
                            "ting_recom", currentItem.getDisplayMode(),extra);
                    TingBiReporter.reportListExpo(moduleView.getContext(), "fx_listpg_expo",
                            "ting_recom", currentItem.getDisplayMode(),extra);
                    shownKeys.add("list" + currentItem.getDisplayMode());
                }
            } else{
                if (!shownKeys.contains("big" + currentItem.getDisplayMode())) {
                    TingBiReporter.reportListExpo(moduleView.getContext(), "fx_ting_recommend_bigroom_show",
                            "ting_recombig", currentItem.getDisplayMode(),extra);
                    TingBiReporter.reportListExpo(moduleView.getContext(), "fx_listpg_expo",
                            "ting_recombig", currentItem.getDisplayMode(),extra);
                    shownKeys.add("big" + currentItem.getDisplayMode());
                }
            }
        }
    }


    /**
     * Runs only in expo holders, because it needs both layoutManager and expoAdapter. It returns
     * when nothing is laid out and the first or last position is negative.
     */
    private void reportVisibleRooms() {
        if (null == currentItem && null == recyclerView) {
            return;
        }
        if (null == layoutManager || null == expoAdapter) {
            return;
        }
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (firstItem < 0 || lastItem < 0) {
            return;
        }
        // Removes header slots and clamps at zero. With one header and visible positions 0 to 3,
        // the range becomes -1 to 2 and then 0 to 2.
        int headerAreas = recyclerView.headerAreaCount();
        if (headerAreas > 0) {
            firstItem -= headerAreas;
            lastItem -= headerAreas;
            if (firstItem < 0) {
                firstItem = 0;
            }
            if (lastItem < 0) {
                lastItem = 0;
            }
        }
        TingListExpoBiExtra extra = new TingListExpoBiExtra();
        extra.setListPageType("other");
        extra.setFeatureItem(false);
        // The loop also stops at the adapter's item count. Room ids are widened to long and
        // checked against the shared exposed set, so each room is reported at most once until that
        // set is cleared.
        for (int i = firstItem; i <= lastItem && i < expoAdapter.getItemCount(); i++) {
            KanVideoEntity item = expoAdapter.getRoom(i);
            if (null != item) {
                if (!TingBiReporter.getExposedRoomIds().contains((long) item.roomId)) {
                    TingBiReporter.reportRoomExpo(recyclerView.getContext(), roomType == 1 ? "ting_recom" : "ting_recombig", item, i, currentItem.getDisplayMode(), extra);
                    TingBiReporter.getExposedRoomIds().add((long) item.roomId);
                }
            }
        }

    }

    /**
     * Works only in holders with DefaultRoomAdapter and returns false otherwise. It accepts pos
     * from 0 up to getCount inclusive and looks up layout position pos + 1.
     */
    public boolean isItemVisible(int pos, boolean verticalPadding) {
        if (null == layoutManager || null == defaultAdapter) {
            return false;
        }
        if (null == recyclerView) {
            return false;
        }
        if (pos < 0 || pos > defaultAdapter.getCount()) {
            return false;
        }
        if (recyclerView.getLayoutParams() == null) {
            return false;
        }
        View view = null;
        try {
            view = layoutManager.findViewByPosition(pos + 1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (view == null) {
            return false;
        }
        Rect r = new Rect();
        boolean partialVisible = false;

        if (view.getGlobalVisibleRect(r)) {
            int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            int verticalPaddingValue = verticalPadding ? DeviceUtil.getStatusBarHeight() : 0;
            // Counts as visible when at least half the view's measured height shows and its
            // midpoint lies on screen. Example: height 200 gives bound 100, and the visible rect
            // must be at least 100 tall with top + 100 between 0 and the screen height minus the
            // status bar when padding is asked for.
            int heightBounds = view.getMeasuredHeight() / 2;
            if (r.bottom - r.top >= heightBounds
                    && r.top + heightBounds >= 0
                    && r.top + heightBounds <= screenHeight - verticalPaddingValue) {
                partialVisible = true;
            }
        }
        return partialVisible;
    }

    @Override
    protected void onRecyclerScrolled(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int scrollX = recyclerView.computeHorizontalScrollOffset();
        final int CARD_RADIUS = DisplayUtils.getScreenWidth(fragment.getContext()) * 208 / 720;
    }


    /**
     * Each call posts the shared runnable again after 200 ms. Its run feeds
     * scrollListener2.onScrolled zero deltas, which only recomputes friend exposure for what is
     * visible now.
     */
    private void scheduleRefresh() {
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    scrollListener2.onScrolled(recyclerView, 0, 0);
                }
            };
        }
        recyclerView.postDelayed(refreshRunnable, 200);
    }

}
