/*
 * Shows a vertical list of recommended accounts: entries are loaded on an IO thread, filtered down
 * to account entries, and handed to the adapter on the main thread. onActivityCreated creates the
 * adapter and calls loadData, which shows the loading view and runs fetchData. The subscriber
 * stores the list and sets dataLoaded and hasData, and updateViewState then chooses between the
 * content view and the empty view. The retry button in the empty view and reload clear both flags
 * before fetching again. The fragment listens on EventBus so that follow and unfollow events make
 * the adapter reload its follow list; onDestroyView releases the subscriptions, the adapter's
 * requestManager and the EventBus registration.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.discovery.flow.loader.RecommendListLoader;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerPlayInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeMasterItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 810326749)
public class AddFollowKgAccountListFragment extends AddFollowListBaseFragment implements
        ScrollableHelper.ScrollableContainer {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private View emptyView;
    /**
     * Set when the retry button starts a reload and cleared in updateViewState once a fetch
     * finishes; no other code in this file reads it.
     */
    private boolean refreshRequested;
    private FollowAdapter adapter;
    /**
     * True once a fetch has finished, whether it succeeded or failed; resetFlags clears it before
     * each reload.
     */
    private boolean dataLoaded;
    /**
     * True only when a fetch returned a non-empty list; it decides between the content view and
     * the empty view.
     */
    private boolean hasData;
    /**
     * Replaced only by a non-empty result, so a later empty fetch leaves the previous list here
     * while hasData stays false.
     */
    private ArrayList<BannerPlayInfo> dataList;
    private final String logTag = getClass().getSimpleName();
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
        View rootView = inflater.inflate(R.layout.bi_, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View recExpertTitleView = view.findViewById(R.id.b1d);
        recExpertTitleView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.c6p);
        emptyView = view.findViewById(R.id.d5n);
        // The retry handler checks in order: with no network it shows a toast, in offline mode it
        // shows the offline dialog, and only otherwise does it reload.
        emptyView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so that a failure there cannot stop the retry.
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
                refreshRequested = true;
                reload();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.b71);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // onActivityCreated registers again only when isRegistered is false, because EventBus
        // throws when the same subscriber is registered twice.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Relies on recyclerView having been set in onViewCreated, which the fragment lifecycle
        // runs first.
        adapter = new FollowAdapter(this);
        recyclerView.setAdapter(adapter);
        loadData();
        com.bumptech.glide.Glide.with(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the subscriptions keeps a fetch that is still running from calling back into
        // the torn-down view.
        if (subscriptions != null) {
            subscriptions.release();
        }
        if (adapter != null) {
            if (adapter.requestManager != null) {
                adapter.requestManager.release();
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
        loadData();
    }

    /**
     * Each of the three show methods makes exactly one of loading, empty and list visible and
     * hides the other two.
     */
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
    }

    private void loadData() {
        showLoading();
        fetchData();
    }

    private void fetchData() {
        // just("") only serves as a trigger: subscribeOn runs the map, and so the loader, on the
        // IO scheduler, and observeOn delivers the result to the main thread.
        rx.Subscription subscription = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, ArrayList<BannerPlayInfo>>() {
            @Override
            public ArrayList<BannerPlayInfo> call(String s) {
                ArrayList result = new RecommendListLoader().load();
                ArrayList<BannerPlayInfo> list = null;
                // With five loaded entries of types [x, 1, 2, 1, 1], index 0 is skipped and
                // indices 1, 3 and 4 are kept, so three items are returned.
                if (result != null && result.size() > 0) {
                    list = new ArrayList<>();
                    // The first entry is skipped; only items of type 1 carry account data
                    for (int x = 1; x < result.size(); x++) {
                        DebugLog.debug("AddFollowKgAccountListFragment", "" + ((MasterListItem) result.get(x)).getType());
                        MasterListItem masterListItem = (MasterListItem) result.get(x);
                        if (masterListItem.getType() == 1) {
                            // The cast to RelativeMasterItem is used only to log the tag name; a
                            // ClassCastException thrown here reaches the error callback below.
                            RelativeMasterItem masterListItem1 = (RelativeMasterItem) masterListItem;
                            DebugLog.debug(logTag, masterListItem1.getTag().getName() + "    tag");
                            BannerPlayInfo specialInfo = (BannerPlayInfo) masterListItem.getData();
                            list.add(specialInfo);
                        }
                    }
                }
                // Null when the loader returns null or nothing; an empty list when no entry has
                // type 1.
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ArrayList<BannerPlayInfo>>() {
            @Override
            public void call(ArrayList<BannerPlayInfo> list) {
                // For a null or empty list, dataList and hasData keep their current values.
                if (list != null && list.size() > 0) {
                    dataList = list;
                    hasData = true;
                }
                // On a first load with no results, dataList is still null here.
                adapter.setItems(dataList);
                dataLoaded = true;
                adapter.loadFollowList();
                updateViewState();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (DebugLog.isDebug)
                    DebugLog.info(logTag, "读取数据失败");
                // A failure still counts as loaded, so updateViewState leaves the loading view;
                // hasData is false after a reset, so the empty view with its retry button is
                // shown.
                dataLoaded = true;
                updateViewState();
            }
        });
        subscriptions.addSubscription(subscription);
    }

    private void updateViewState() {
        if (dataLoaded) {
            if (refreshRequested)
                refreshRequested = false;
            if (hasData) {
                // The adapter is notified before the list is made visible, so it appears with the
                // new items.
                adapter.notifyDataSetChanged();
                showContent();
            } else {
                showEmpty();
            }
        }
    }

    /**
     * This fragment also subscribes to IdCountPair, so a post made here reaches its own
     * onEventBackgroundThread as well.
     */
    public void postFollowEvent(long timestamp, int total, int code) {
        EventBus.getDefault().post(new IdCountPair(timestamp, total, code));
    }

    /**
     * Following EventBus naming, this runs on a background thread, so loadFollowList is called off
     * the main thread.
     */
    public void onEventBackgroundThread(IdCountPair idCount) {
        if (DebugLog.isDebug)
            DebugLog.info(logTag, "有关注/取消关注信息发过来");
        adapter.loadFollowList();
    }

    /**
     * dataList is not cleared, so the adapter keeps its old items until a non-empty result
     * arrives.
     */
    private void resetFlags() {
        hasData = false;
        dataLoaded = false;
    }

    /**
     * Releases the adapter's state and rebinds every row, so the rows redraw with the new skin.
     */
    private void refreshAdapter() {
        adapter.release();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        refreshAdapter();
    }
}
