/*
 * Shows a list of recommended experts with a "more" footer, and reports each expert's exposure
 * once when that expert becomes visible. onActivityCreated creates the adapter and calls
 * refreshView, which shows loading and runs fetchData. With no usable network that shows the empty
 * view at once. Otherwise the experts are requested on an IO thread, itemMap is filled keyed by
 * user id, and the list and map are handed to the adapter on the main thread. showContent, and
 * each time scrolling comes to rest, runs reportVisibleItems, which on an IO thread reports
 * visible experts not yet in reportedIds. An IdCountPair event reloads the followed users, and a
 * ProgressRecord event updates the follow state on the main thread.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMasterFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.RecExpertProtocol;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinCustomizeIconText;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 258452965)
public class AddFollowRecExpertFragment extends AddFollowListBaseFragment implements
        ScrollableHelper.ScrollableContainer {

    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private View emptyView;
    /**
     * Set by the retry button and cleared in updateViewState after a successful fetch; no other
     * code in this file reads it.
     */
    private boolean retryRequested;
    private RecExpertAdapter adapter;
    private boolean dataLoaded;
    private boolean hasData;
    private SkinCustomizeIconText moreButton;
    /**
     * Assigned only from a non-empty result, so an empty fetch leaves the previous list in place.
     */
    private ArrayList<UserInfo2> dataList;
    private final String logTag = getClass().getSimpleName();
    /**
     * Cleared and refilled in fetchData's map step, on an IO thread, only when a full list
     * arrives; the adapter receives the same map instance.
     */
    private HashMap<Long, UserInfo2> itemMap = new HashMap<>();
    /**
     * Ids whose exposure has already been reported; nothing in this file removes them, so each id
     * is reported at most once while this fragment instance lives. Access is guarded by
     * synchronizing on the set itself.
     */
    public HashSet<Long> reportedIds = new HashSet<>();
    private SubscriptionManager2 subscriptions = SubscriptionManager2.getInstance();

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bi8, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View recExpertTitleView = view.findViewById(R.id.b1d);
        recExpertTitleView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.c6p);
        emptyView = view.findViewById(R.id.d5n);
        emptyView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(),
                            R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                retryRequested = true;
                reload();
            }
        });
        recyclerView = (KGRecyclerView) view.findViewById(R.id.b68);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The footer is inflated without a parent and handed to recyclerView.addFooterView, so it
        // sits after the expert rows.
        LayoutInflater layoutInflater = getContext().getLayoutInflater();
        View footerView = layoutInflater.inflate(R.layout.bi6, null);
        moreButton = (SkinCustomizeIconText) footerView.findViewById(R.id.jr4);
        moreButton.setmCustomColorType(SkinColorType.BASIC_ALPHA_WIDGET);
        recyclerView.addFooterView(footerView);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Opens SpecialMasterFragment with a fixed recommend tag preselected by id and
                // title, then reports the click.
                Bundle bundle = new Bundle();
                bundle.putBoolean("default_select_recommend_tag", true);
                bundle.putString("KEY_DEFAULT_SELECTED_TAG_TITLE", "推荐");
                bundle.putInt("KEY_DEFAULT_SELECTED_TAG_ID", 27);
                startFragment(SpecialMasterFragment.class, bundle);
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_MORE_EXPERTS);
                task.setSvar1("更多达人推荐");
                com.zaltatro.common.statistics.report.StatisticsReporter.report(task);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Works on a snapshot of dataList and takes the range from PlaylistStatHelper.getVisibleRange,
     * not from its arguments. Each index is shifted down by one and clamped to the list. Example:
     * with pos = [1, 5] and three experts, start is 0 and end is min(4, 2) = 2, so items 0 to 2
     * are reported as positions 1 to 3. A pos[0] of 0 gives -1, which is raised to 0.
     */
    private void reportVisibleItems(final int firstVisibleItem, final int lastVisibleItem) {
        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
                // The copy lets the loop read a stable list even if the main thread replaces
                // dataList during iteration.
                ArrayList<UserInfo2> copyList = new ArrayList<>(dataList);
                if (!copyList.isEmpty()) {
                    int[] pos = PlaylistStatHelper.getVisibleRange(recyclerView, hasPlayingBar());
                    if (pos == null) return;
                    int startIndex = pos[0] - 1;
                    int endIndex = Math.min(pos[1] - 1, copyList.size() - 1);
                    startIndex = Math.max(0, startIndex);
                    try {
                        // Exposure batches run on IO threads and can overlap, so checking and
                        // adding under this lock keeps one id from being reported twice.
                        synchronized (reportedIds) {
                        for (int i = startIndex; i <= endIndex; i++) {
                            UserInfo2 data = copyList.get(i);
                            // Entries without a relation are skipped because the report needs the
                            // relation's collection id.
                            if (data != null && data.getRelation() != null && !reportedIds.contains(data.getUserId())) {
                                reportedIds.add(data.getUserId());
                                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.EXPOSE_EXPERT);
                                task.setSvar1(String.valueOf(data.getUserId()));
                                task.setGlobalCollectionId(data.getRelation().getCollectionId());
                                // The reported position is 1-based.
                                task.setIvarr2(String.valueOf(i + 1));
                                task.setAbsSvar3(data.getAvatar());
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(task);
                            }
                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });


    }

    /**
     * Reports exposure only when a scroll comes to rest, not on every scroll frame.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                boolean hasHeader = AddFollowRecExpertFragment.this.recyclerView.getmHeaderArea() != null;
                // The layout manager's positions count a header when one is present, so one is
                // subtracted to line them up with the data.
                int offset = hasHeader ? 1 : 0;
                // Both finders return -1 (RecyclerView.NO_POSITION) when nothing is laid out; that
                // case is skipped here.
                if (firstVisibleItem >= 0 && lastVisibleItem >= 0
                        && firstVisibleItem <= lastVisibleItem) {
                    reportVisibleItems(firstVisibleItem - offset, lastVisibleItem - offset);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter = new RecExpertAdapter(this);
        recyclerView.setAdapter(adapter);
        // refreshView shows loading before fetchData, so the list stays hidden until
        // updateViewState or a no-network check decides.
        refreshView();
        com.bumptech.glide.Glide.with(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.release();
        }
        if (adapter != null) {
            // The adapter's own subscriptions are released as well, so its follow-state loads stop
            // with the view.
            if (adapter.subscriptions != null) {
                adapter.subscriptions.release();
            }
        }
        if (emptyView != null) {
            emptyView.findViewById(R.id.ml).setOnClickListener(null);
            emptyView = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    public void reload() {
        resetFlags();
        refreshView();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Posted so that it runs after the now-visible list has been laid out; state 0 is
        // SCROLL_STATE_IDLE, which triggers the exposure report for the first rows on screen.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollListener.onScrollStateChanged(recyclerView, 0);
            }
        });

    }

    private void refreshView() {
        showLoading();
        fetchData();
    }

    private void fetchData() {
        // Without a usable network the empty view appears at once; dataLoaded stays unchanged and
        // no request is made.
        if (!DisplayUtils.hasUsableNetwork(getActivity())) {
            showEmpty();
            return;
        }
        rx.Subscription loader = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, ArrayList<UserInfo2>>() {

            @Override
            public ArrayList<UserInfo2> call(String s) {
                RecExpertProtocol protocol = new RecExpertProtocol();
                UserListResult experts = protocol.requestExperts("", true);
                ArrayList<UserInfo2> mExperts = null;

                // A result is used only when isFullList() is true; otherwise null is returned and
                // the subscriber keeps the previous data.
                if (experts != null && experts.isFullList()) {
                    mExperts = new ArrayList<UserInfo2>();
                    // Clearing before the refill keeps experts that have left the list from
                    // staying in the map.
                    itemMap.clear();
                    for (int i = 0; i < experts.getUsers().size(); i++) {
                        UserInfo2 expert = experts.getUsers().get(i);
                        itemMap.put(expert.getUserId(), expert);
                    }
                    // The returned list is the result's own list, the same objects whose ids were
                    // just put into itemMap.
                    mExperts = experts.getUsers();
                }
                return mExperts;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ArrayList<UserInfo2>>() {
            @Override
            public void call(ArrayList<UserInfo2> experts) {
                if (experts != null && experts.size() > 0) {
                    dataList = experts;
                    hasData = true;
                }
                // The adapter gets the data before loadFollowedUsers runs, so follow states can be
                // matched against the current experts.
                adapter.setExpertData(dataList, itemMap);
                dataLoaded = true;
                adapter.loadFollowedUsers();
                updateViewState();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed request only prints the stack trace; the flags and the visible views
                // are left as they were.
                throwable.printStackTrace();
            }
        });
        subscriptions.addSubscription(loader);
    }

    /**
     * Acts only after a fetch has completed; hasData then picks content, which also triggers an
     * exposure report, or the empty view.
     */
    private void updateViewState() {
        if (dataLoaded) {
            if (retryRequested)
                retryRequested = false;
            if (hasData) {
                adapter.notifyDataSetChanged();
                showContent();
            } else {
                showEmpty();
            }
        }
    }

    public void postFollowEvent(long timestamp, int total, int code) {
        EventBus.getDefault().post(new IdCountPair(timestamp, total, code));
    }

    /**
     * Following EventBus naming, this runs on a background thread whenever an IdCountPair is
     * posted, including one posted by postFollowEvent.
     */
    public void onEventBackgroundThread(IdCountPair idCount) {
        adapter.loadFollowedUsers();
    }

    /**
     * Runs on the main thread, so the adapter can update rows directly from the record's
     * timestamp, progress and maximum progress.
     */
    public void onEventMainThread(ProgressRecord progressRecord) {
        adapter.updateFollowState(progressRecord.getTimestamp(), progressRecord.getProgress(), progressRecord.getMaxProgress());
    }

    /**
     * dataList and itemMap are kept, so a failed reload still leaves the adapter's previous data.
     */
    private void resetFlags() {
        hasData = false;
        dataLoaded = false;
    }

    /**
     * The footer button is reskinned separately from the adapter's rows through updateSkin.
     */
    private void refreshAdapter() {
        adapter.resetBackground();
        adapter.notifyDataSetChanged();

        moreButton.updateSkin();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        refreshAdapter();
    }
}
