/*
 * Builds one RecyclerView list for a tab with two post sections, one paged through loadUserHistory
 * and one through loadQuestionList, plus an optional musician card, and rebuilds the whole adapter
 * content from state on every change. Each section keeps its own paging, loading and failure flags
 * in a TabState, and a generation counter makes loadPosts discard responses that arrive after a
 * reset. loadData first runs checkLogin; when that fails, only a header item is shown, and
 * clicking it calls refresh to clear everything and load again. Broadcasts, EventBus badge counts
 * and skin changes only rebind the existing rows.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.navigation.badge.BadgeCount;
import com.zaltatro.android.app.navigation.adapter.NavigationAdapter;
import com.zaltatro.android.app.navigation.cards.NavigationItem;
import com.zaltatro.android.app.navigation.viewitem.ActionItem2;
import com.zaltatro.android.app.navigation.list.cards.viewitem.EmptyItem;
import com.zaltatro.android.app.navigation.list.cards.viewitem.LoadingItem;
import com.zaltatro.android.app.navigation.viewitem.MusicianItem;
import com.zaltatro.android.app.navigation.viewitem.SubTitleItem;
import com.zaltatro.android.app.navigation.viewitem.TextActionItem;
import com.zaltatro.android.app.navigation.viewitem.TitleItem;
import com.zaltatro.android.netmusic.bills.singer.api.MusicianInfoApi;
import com.zaltatro.android.netmusic.bills.singer.entity.MusicianInfoResult;
import com.zaltatro.android.netmusic.bills.singer.musician.api.MusicianApi;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.QuestionEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 我的乐人
 */
@FragmentId(value = 448052177)
public class MineMusicianTabFragment extends MineTabBaseFragment {

    private KGRecyclerView recyclerView;
    private NavigationAdapter adapter;

    /**
     * Paging and display state for one section: page starts at 1 with pageSize 3, and bindSection
     * reads these flags to decide which rows to add.
     */
    static class TabState {

        public TabState() {
            emptyItem = new EmptyItem();
            items = new ArrayList<>();
            page = 1;
            pageSize = 3;
            lastId = 0;
            hasMoreData = true;
            loading = false;
            loadFailed = false;
            loadingItem = new LoadingItem();
        }

        /**
         * Incrementing generation makes every callback from a request started before the reset
         * return early, so stale pages cannot land in the cleared list; hidden and the row objects
         * are left as they are.
         */
        void reset() {
            generation++;
            loadFailed = false;
            collapsed = false;
            page = 1;
            lastId = 0;
            hasMoreData = true;
            loading = false;
            items.clear();
        }


        /**
         * hidden drops the whole section, title included, while collapsed keeps only the title
         * row.
         */
        boolean hidden;

        boolean collapsed;
        TitleItem titleItem;

        int page;
        int pageSize;
        /**
         * Holds the db_id of the last item in the most recent page, and the interest request sends
         * it along with the page number.
         */
        int lastId;
        List<NavigationItem> items;
        boolean hasMoreData;
        boolean loading;
        boolean loadFailed;
        int generation;

        LoadingItem loadingItem;
        EmptyItem emptyItem;

        TextActionItem moreButton;
        ActionItem2 footerButton;
    }

    private TabState myPostsState = new TabState();
    private TabState interestState = new TabState();


    private ActionItem2 headerItem;

    private boolean loggedIn = false;

    private MusicianItem musicianState = new MusicianItem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aq6, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        initData();
        registerListeners();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MUSICIAN_TAB_ENTER)
                .setSvar2(String.valueOf(PreferenceManager2.getInstance().getStatValue())));
    }

    /**
     * Returning early when already registered with EventBus keeps the broadcast receiver from
     * being registered twice; onDestroy undoes both registrations.
     */
    private void registerListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.metachanged");
        BroadcastHelper.registerReceiver(metaChangeReceiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * On list-changed or meta-changed broadcasts it only rebinds the current rows and fetches
     * nothing.
     */
    private BroadcastReceiver metaChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)
                    || ("com.zaltatro.android.music.metachanged".equals(action))) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initRecyclerView() {
        recyclerView = (KGRecyclerView) $(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Replaces the vertical LinearLayoutManager set just above, so scrollToTop moves the list
        // only if getLayoutManager2 also returns a LinearLayoutManager.
        recyclerView.setLayoutManager(getLayoutManager2());

        adapter = new NavigationAdapter(this);
        recyclerView.setAdapter(adapter);

        View footerView = getLayoutInflater().inflate(R.layout.c8g, recyclerView, false);
        recyclerView.addFooterView(footerView);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            }
        });
    }

    private void initData() {
        if (DebugLog.enabled) {
            DebugLog.log("musician_tab", "musician initData");
        }

        // This is the only row shown while checkLogin fails; clicking it clears all state and
        // reloads with userClick true.
        headerItem = new ActionItem2(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                refresh(true);
            }
        });

        musicianState.clear();

        myPostsState.titleItem = new TitleItem("我发布的帖子", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                myPostsState.collapsed = !myPostsState.collapsed;
                updateAdapter();
            }
        });
        // My-posts starts collapsed, so only its title shows; tapping the title toggles collapsed
        // and rebuilds the list.
        myPostsState.collapsed = true;
        myPostsState.moreButton = new TextActionItem("查看更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                loadMyPosts(true);
            }
        });

        myPostsState.footerButton = new ActionItem2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                loadMyPosts(true);
            }
        });

        // Clicking this title hides the interest section; reset never clears hidden, so the
        // section stays hidden until initData runs again.
        interestState.titleItem = new SubTitleItem("你可能感兴趣的帖子", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                interestState.hidden = true;
                updateAdapter();
            }
        });
        interestState.moreButton = new TextActionItem("发现更多内容", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                loadInterestPosts(true);
            }
        });

        interestState.footerButton = new ActionItem2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable ignored) {
                }
                loadInterestPosts(true);
            }
        });

        // For example, a tip time three days ago gives true and the interest section starts
        // hidden, while a time eight days ago or a negative value gives false.
        interestState.hidden = isWithinWeek();


        loadData(false);
    }

    /**
     * updateAdapter runs before loggedIn is set, so when loggedIn was false this first rebuild
     * still shows only the header; loadPosts then rebuilds again with the loading rows.
     */
    private void loadData(boolean userClick) {
        if (!checkLogin(userClick)) {
            loggedIn = false;
            updateAdapter();
            return;
        }
        updateAdapter();
        this.loggedIn = true;
        loadMyPosts(userClick);
        loadInterestPosts(userClick);
        loadMusicianInfo();
    }

    public void refresh(boolean userClick) {
        // Resets both sections and the musician card, then collapses my-posts again because reset
        // leaves collapsed false.
        clearAllData();
        myPostsState.collapsed = true;
        loadData(userClick);
    }

    public void clearAllData() {
        myPostsState.reset();
        interestState.reset();
        musicianState.clear();
    }

    /**
     * musicianState.selected acts as an in-flight flag, so a call made while a request is pending
     * does nothing, and both callbacks clear the flag. Data is stored only when status is 1, data
     * is present and tme_star_status is 1; any other result leaves musicianState.data unchanged.
     */
    private void loadMusicianInfo() {
        if (!checkLogin(false)) {
            return;
        }
        if (musicianState.selected) {
            return;
        }
        musicianState.selected = true;
        MusicianInfoApi.fetchMusicianInfo(new Action1<MusicianInfoResult>() {
            @Override
            public void call(MusicianInfoResult result) {
                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                    if (result.getData().getTme_star_status() == 1) {
                        musicianState.data = result.getData();
                        updateAdapter();
                    }
                }
                musicianState.selected = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                musicianState.selected = false;
            }
        });
    }

    private void loadMyPosts(boolean showLoginHint) {
        loadPosts(myPostsState, showLoginHint);
    }

    private void loadInterestPosts(boolean showLoginHint) {
        loadPosts(interestState, showLoginHint);
    }


    private NetworkChecker loginHelper;

    /**
     * Returns the result of NetworkChecker.checkNetwork for the current context and passes
     * userClick through; the helper is created on first use.
     */
    public boolean checkLogin(boolean userClick) {
        if (loginHelper == null) {
            loginHelper = new NetworkChecker();
        }
        return loginHelper.checkNetwork(getContext(), userClick);
    }

    /**
     * The checks run in a fixed order: a failed check marks the section failed even when nothing
     * more is left to load, and after that an exhausted section, or one that is already loading,
     * returns without sending a request.
     */
    private void loadPosts(final TabState state, final boolean userClick) {
        if (!checkLogin(userClick)) {
            state.loadFailed = true;
            updateAdapter();
            return;
        }

        if (!state.hasMoreData) {
            return;
        }

        if (state.loading) {
            return;
        }

        state.loading = true;
        state.loadFailed = false;
        updateAdapter();

        // Captured here so both callbacks can tell whether reset ran while the request was in
        // flight.
        final int generation = state.generation;
        final MusicianApi.QuestionCallback callback = new MusicianApi.QuestionCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(List<NavigationItem> items, boolean hasMoreData) {
                if (generation != state.generation) {
                    return;
                }
                // An empty first page expands the section so that bindSection can show its empty
                // row.
                if (state.page == 1 && CollectionUtils.isEmpty(items)) {
                    state.collapsed = false;
                }
                state.loading = false;
                state.hasMoreData = hasMoreData;
                // For example, page 1 returns 3 items with hasMoreData true, so page becomes 2 and
                // the next request asks for page 2; lastId takes the db_id of the last returned
                // item even if filterNewQuestions dropped that item as a duplicate.
                state.page++;

                if (!CollectionUtils.isEmpty(items)) {
                    List<NavigationItem> newItems = filterNewQuestions(state.items, items);
                    if (!CollectionUtils.isEmpty(newItems)) {
                        state.items.addAll(newItems);
                    }
                    NavigationItem item = items.get(items.size() - 1);
                    if (item instanceof QuestionEntity) {
                        state.lastId = ((QuestionEntity) item).getDb_id();
                    }
                }

                updateAdapter();
            }

            @Override
            public void onFailure() {
                if (generation != state.generation) {
                    return;
                }
                state.loading = false;
                state.loadFailed = true;
                // The toast appears only for loads the user started; automatic loads show just the
                // retry row when nothing was loaded.
                if (userClick) {
                    showToast("加载失败，请稍后重试");
                }

                updateAdapter();
            }
        };

        // My-posts pages by page number only, while the interest list also sends lastId.
        if (state == myPostsState) {
            MusicianApi.loadUserHistory(1070887, state.page, state.pageSize, callback);
        } else if (state == interestState) {
            MusicianApi.loadQuestionList(1070887, state.page, state.pageSize,
                    state.lastId, callback);
        }
    }


    /**
     * Keeps, in their incoming order, only the QuestionEntity items whose db_id does not occur in
     * oldItems, and drops every other item type. Since it compares only against old items, two
     * entries with the same db_id in one new page both pass. The work is old × new comparisons,
     * for example 30 × 3 = 90 checks.
     */
    private List<NavigationItem> filterNewQuestions(List<NavigationItem> oldItems, List<NavigationItem> newItems) {
        List<NavigationItem> resultItems = new ArrayList<>(newItems.size());
        for (NavigationItem item1 : newItems) {
            if (item1 instanceof QuestionEntity) {
                boolean isNew = true;
                for (NavigationItem item2 : oldItems) {
                    if (item2 instanceof QuestionEntity) {
                        if (((QuestionEntity) item1).getDb_id() == ((QuestionEntity) item2).getDb_id()) {
                            isNew = false;
                            break;
                        }
                    }
                }

                if (isNew) {
                    resultItems.add(item1);
                }
            }
        }

        return resultItems;
    }


    /**
     * Clears and refills the adapter on every call, which fixes the row order: the musician card
     * first (only when MineTabController.isMusicianTabVisible() is true and data has loaded), then
     * my-posts, then interest. The early return while adapter is null keeps calls made before
     * initRecyclerView harmless.
     */
    private void updateAdapter() {
        if (adapter == null) {
            return;
        }

        adapter.clearData();

        if (!loggedIn) {
            adapter.addData(headerItem);
            adapter.notifyDataSetChanged();
            return;
        }

        if (MineTabController.isMusicianTabVisible() && musicianState.data != null) {
            adapter.addData(musicianState);
        }

        bindSection(myPostsState);
        bindSection(interestState);

        adapter.notifyDataSetChanged();
    }

    /**
     * Rows per section: hidden adds nothing and collapsed adds only the title. Otherwise the items
     * come first, then the empty row (no items, not loading, not failed), the retry footer (no
     * items, failed), the loading row, and the more button (items present, not loading, more
     * data). For example, a first load in flight shows the title plus the loading row.
     */
    @SuppressWarnings("unchecked")
    private void bindSection(TabState state) {

        if (state.titleItem != null) {
            state.titleItem.expanded = state.collapsed;
        }

        if (state.hidden) {
            return;
        }

        adapter.addData(state.titleItem);

        if (state.collapsed) {
            return;
        }

        boolean hasItems = !CollectionUtils.isEmpty(state.items);
        if (hasItems) {
            adapter.addData(state.items);
        }

        if (!hasItems && !state.loading && !state.loadFailed) {
            adapter.addData(state.emptyItem);
        }

        if (!hasItems && state.loadFailed) {
            adapter.addData(state.footerButton);
        }

        if (state.loading) {
            adapter.addData(state.loadingItem);
        }

        if (hasItems && !state.loading) {
            if (state.hasMoreData) {
                adapter.addData(state.moreButton);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onTabRefresh() {
        super.onTabRefresh();
        // Only clears state; reset increments each section's generation, so responses still in
        // flight are dropped.
        this.clearAllData();
    }

    @Override
    protected void scrollToTop() {
        // Scrolls only when the current manager is a LinearLayoutManager; any other manager leaves
        // the position unchanged.
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPosition(0);
        }
    }

    private boolean isWithinWeek() {
        long lastTipTime = PreferenceManager2.getInstance().getLastTipTime();
        return lastTipTime >= 0 && lastTipTime + DateUtils.WEEK_IN_MILLIS >= System.currentTimeMillis();
    }

    /**
     * EventBus delivers this on the main thread; the count is stored in musicianState.position,
     * and then every row is rebound.
     */
    public void onEventMainThread(BadgeCount badgeCount) {
        if (badgeCount != null) {
            if (musicianState != null) {
                musicianState.position = badgeCount.count;
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(metaChangeReceiver);
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getTabType() {
        return 5;
    }
}
