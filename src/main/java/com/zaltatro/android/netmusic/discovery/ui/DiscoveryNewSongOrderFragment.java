/*
 * Shows a paged list of upcoming songs the user can reserve. Pages of ten are fetched on an IO
 * thread and rendered through NewSongOrderAdapter on the main thread. loadData drives paging and
 * is called from onActivityCreated, from the scroll listener near the list end, from the adapter's
 * more click and from a login broadcast; all of these share the loading flag, page and totalCount.
 * Item taps reach onClick, which either opens an album detail page or goes through
 * reserveAndReport and toggleReserve to reserve or cancel, then updates the matching adapter row.
 * Rx subscriptions are collected in one holder and cleared, together with the login receiver, in
 * onDestroyView.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.android.netmusic.discovery.DiscoveryNewSongOrderEntity;
import com.zaltatro.android.netmusic.discovery.NewSongOrderResponse;
import com.zaltatro.android.netmusic.discovery.adapter.NewSongOrderAdapter;
import com.zaltatro.android.netmusic.discovery.network.DiscoveryNewSongReserveLoader;
import com.zaltatro.android.netmusic.discovery.network.NewSongReserveFetcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgSettingManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.share.action.ShareTraceHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 391437464)
public class DiscoveryNewSongOrderFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Items requested per fetch; a response with fewer items than this is read as the last page
     * and caps totalCount.
     */
    private static int pageSize = 10;
    private NewSongOrderAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set before a fetch starts and reset in the result callback, so a loadData call arriving
     * meanwhile, such as repeated onScrolled events, returns without a second request.
     */
    private boolean loading = false;
    /**
     * Next page to request, starting at 1; advanced only after a successful response leaves more
     * items to load, and set back to 1 to reload from the top.
     */
    private int page = 1;
    /**
     * Zero means the total is not known yet, and zero also blocks scroll paging. Set from each
     * successful page-1 response, then lowered to the loaded count once a short page arrives.
     */
    private int totalCount;

    /**
     * Holds the Rx subscriptions started by loadData and toggleReserve so onDestroyView can clear
     * them together.
     */
    private CommentManager subscriptions;
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver loginReceiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery_new_song_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
    }

    /**
     * Enables the title and recycler view delegates, initializes them, then configures the title
     * bar. The recycler callback does nothing because item taps are handled through the listener
     * the adapter is given in initRecyclerView.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View mainView) {
            }

            @Override
            public void onItemSelected(int position) {

            }
        });
        initDelegates();
        getTitleDelegate().initShareButton();
        getTitleDelegate().setTitle((CharSequence) "新歌预约");
        getTitleDelegate().setSearchButtonVisible(false);
        // The right button shares the reservation page; when offline it only shows a toast.
        getTitleDelegate().setTitleBarCallback(new TitleDelegate.TitleBarCallback() {
            @Override
            public void onRightButtonClick(View titleRightBtn) {
                if (!UserPrefs.isOnline()) {
                    DisplayUtils.showNoNetworkToast(getActivity());
                    return;
                }

                StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.NEW_SONG_ORDER_SHARE_CLICK)
                        .setFo(getSourcePath()));
                // A configured share URL wins; the hard-coded page is used only when the config
                // value is null or empty.
                String url = ConfigManager.getInstance().getString(AppConstants.NEW_SONG_ORDER_SHARE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://activity.musicapp.example/new-song-order/index.html";
                }
                ShareCustomContent shareCustomContent = new ShareCustomContent();
                shareCustomContent.setTitle("声海|新歌一键预约");
                shareCustomContent.setContent("你等的TA，今天发歌了吗？");
                shareCustomContent.setImageUrl("https://activity.musicapp.example/new-song-order/static/media/share.jpg");
                shareCustomContent.setUrl(url);
                shareCustomContent.setSource(getSourcePath());
                new ShareTraceHandler(shareCustomContent).share(getContext(), Initiator.create(getPageKey()));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here and the subscription holder just after, both before
        // loadData, because loadData reads the adapter and adds its subscription to the holder;
        // calling it earlier would hit null fields.
        initRecyclerView();
        subscriptions = CommentManager.create();
        loadData(page);

        registerLoginReceiver();
    }

    /**
     * Listens for login and logout broadcasts through a receiver that holds this fragment only
     * weakly.
     */
    private void registerLoginReceiver() {
        loginReceiver = new UserStatusReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }

    private void initRecyclerView() {
        adapter = new NewSongOrderAdapter(this);
        adapter.setOrderClickListener(this);
        // The adapter's more entry reloads from page 1, which also makes loadData drop the current
        // rows.
        adapter.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                onMoreClick(v);
            }

            private void onMoreClick(View view) {
                page = 1;
                loadData(page);
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        getRecyclerViewDelegate().getRecyclerView().setLayoutManager(layoutManager);
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is allowed only once a total is known and at least one row is loaded but
                // fewer than the total; an empty list is reloaded through the more click instead.
                boolean canLoadMore = totalCount != 0
                        && adapter.getDatas().size() < totalCount && adapter.getDatas().size() > 0;
                // Loads the next page when scrolling stops within the last three positions, e.g.
                // with 10 items a last visible position of 7 or more qualifies.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && canLoadMore
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 3) {
                    loadData(page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean canLoadMore = totalCount != 0
                        && adapter.getDatas().size() < totalCount && adapter.getDatas().size() > 0;
                // Same check as in onScrollStateChanged but during scrolling, so paging starts
                // before the list settles; repeated calls are absorbed by the loading flag.
                if (canLoadMore
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 3) {
                    loadData(page);
                }
            }
        });
        onFragmentFirstStart();
    }

    private void loadData(final int currPage) {
        if (loading) return;

        // Two connectivity checks run in turn, the app's online state and then the device network.
        // Failing either shows a toast and, when nothing is loaded yet, the adapter's more state,
        // without setting loading.
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNoNetworkToast(getContext());
            if (CollectionUtils.isEmpty(adapter.getDatas())) {
                adapter.showMore();
                showToast("网络未连接");
            } else {
                showToast("网络未连接");
            }
            return;
        }

        if (!DisplayUtils.isNetworkConnected(getContext())) {
            if (CollectionUtils.isEmpty(adapter.getDatas())) {
                adapter.showMore();
                showToast("网络未连接");
            } else {
                showToast("网络未连接");
            }
            return;
        }

        loading = true;

        // Page 1 replaces the list, so old rows are dropped before the request; the loading state
        // is shown only while the list is empty, so appended pages keep the existing rows visible.
        if (currPage == 1) {
            adapter.clearData();
        }

        if (CollectionUtils.isEmpty(adapter.getDatas())) {
            adapter.showLoading();
        }

        Subscription subscribe = Observable.just(currPage)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, NewSongOrderResponse>() {
                    @Override
                    public NewSongOrderResponse call(Integer page) {
                        // Runs on an IO thread; page here is the lambda parameter, i.e. the
                        // requested currPage, not the field.
                        return new NewSongReserveFetcher(getContext()).fetch(page, pageSize);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewSongOrderResponse>() {
                    @Override
                    public void call(NewSongOrderResponse response) {
                        // A null response or any status other than 1 counts as failure; page stays
                        // unchanged, so the next call asks for the same page again.
                        if (response == null || response.status != 1) {
                            loading = false;
                            if (CollectionUtils.isEmpty(adapter.getDatas())) {
                                adapter.showMore();
                                showToast("网络未连接");
                            } else {
                                showToast("网络未连接");
                            }
                            return;
                        }

                        // An empty page on an empty list shows the empty state; an empty later
                        // page falls through so totalCount gets capped below.
                        if (CollectionUtils.isEmpty(response.list)
                                && CollectionUtils.isEmpty(adapter.getDatas())) {
                            loading = false;
                            adapter.showEmpty();
                            return;
                        }

                        adapter.setServerTime(response.serverTime);

                        if (response.list != null) {
                            adapter.appendEntities(response.list);
                            // Joins the loaded orders with commas for the exposure event, e.g.
                            // orders 5 and 7 give "5,7" once the trailing comma is removed. page
                            // here is the field, not yet advanced, so page 1 reports a page
                            // exposure and later pages a list scroll.
                            StringBuilder builder = new StringBuilder();
                            for (DiscoveryNewSongOrderEntity entity : response.list) {
                                builder.append(entity.order).append(",");
                            }
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                            StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.NEW_SONG_ORDER_EXPOSURE)
                                    .setFt(page == 1 ? "页面曝光" : "列表滚动").setSvar2(builder.toString()));
                        }
                        adapter.showItems();

                        // Only a page-1 response (or the first success) sets the total. Later
                        // pages cannot raise it.
                        if (totalCount == 0 || currPage == 1) {
                            totalCount = response.total;
                        }
                        // A short or missing list marks the end: totalCount becomes the loaded
                        // count, so hasMore turns false. Example: total 30 with pages of 10, 10
                        // and 5 gives 25 loaded, so totalCount drops to 25 and paging stops.
                        if (response.list == null
                                || response.list.size() < pageSize) {
                            totalCount = adapter.getDatas().size();
                        }

                        // Example: total 25 with 10 loaded advances page to 2 and keeps hasMore
                        // on.
                        if (adapter.getDatas().size() < totalCount) {
                            page++;
                            adapter.setHasMore(true);
                        } else {
                            adapter.setHasMore(false);
                        }
                        loading = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscribe);
    }

    /**
     * Sends a reserve or cancel request for the entity's sortType on an IO thread. On success it
     * updates, in place, the first adapter row with the same sortType instead of reloading the
     * list.
     */
    private void toggleReserve(final DiscoveryNewSongOrderEntity entity, final boolean reserve) {
        if (!UserPrefs.isOnline()) {
            DisplayUtils.showNoNetworkToast(getActivity());
            return;
        }

        showProgressDialog();
        Subscription subscribe = Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<DiscoveryNewSongOrderEntity, NewSongOrderResponse>() {
                    @Override
                    public NewSongOrderResponse call(DiscoveryNewSongOrderEntity entity) {
                        return new DiscoveryNewSongReserveLoader(getContext())
                                .request(entity.sortType, reserve);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewSongOrderResponse>() {
                    @Override
                    public void call(NewSongOrderResponse response) {
                        if (response == null || response.status != 1) {
                            if (reserve) {
                                showToast("预约失败");
                            } else {
                                showToast("取消预约失败");
                            }
                        } else {
                            for (int i = 0; i < adapter.getEntityCount(); i++) {
                                DiscoveryNewSongOrderEntity item =
                                        adapter.getItem(i);
                                if (entity.sortType == item.sortType) {
                                    // count serves as the reserved flag (1 or 0) that onItemClick
                                    // and reserveAndReport read; pageNum moves by one and never
                                    // goes below zero, e.g. cancelling at 0 keeps 0.
                                    item.count = reserve ? 1 : 0;
                                    item.pageNum = reserve ? item.pageNum + 1 : Math.max(0, item.pageNum - 1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // A successful reservation offers sharing through a dialog; a
                            // cancellation only shows a toast.
                            if (reserve) {
                                showReserveSuccessDialog(entity);
                            } else {
                                showToast("成功取消预约");
                            }
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscribe);
    }

    /**
     * The positive button opens the share page for the reserved entity; negative and option clicks
     * do nothing here.
     */
    private void showReserveSuccessDialog(final DiscoveryNewSongOrderEntity entity) {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setMessage("预约成功，告诉好友\n你期待的新歌～");
        messageDialog.setMessageTextSizePx(DisplayUtils.dip2px(16.0f));
        messageDialog.setTitleVisible(false);
        messageDialog.setNegativeHint("取消");
        messageDialog.setPositiveHint("分享");
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                shareReserve(entity);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }

    /**
     * Passes the entity as a Parcelable under song_order_data to the share fragment.
     */
    private void shareReserve(DiscoveryNewSongOrderEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("song_order_data", entity);
        startFragment(DiscoveryNewSongOrderShareFragment.class, bundle);
    }

    /**
     * Handles taps on a row's views. Login and network are required, and the entity comes from the
     * view's tag; a tag_audition of TRUE opens the album page instead of reserving.
     */
    public void onItemClick(View view) {
        if (!UserPrefs.isLoggedIn()) {
            FragmentLauncher.startLoginFragment(this);
            return;
        }

        if (!DisplayUtils.isNetworkConnected(getContext())) {
            KGApplication.showMsg(getString(R.string.no_network_tip));
            return;
        }

        final StatisticsEvent event =
                new StatisticsEvent(getContext(), EasyTraceKeys.NEW_SONG_ORDER_ITEM_CLICK);

        final DiscoveryNewSongOrderEntity entity =
                (DiscoveryNewSongOrderEntity) view.getTag();

        // Only a tag that is the same object as Boolean.TRUE counts; a missing tag falls through
        // to the reserve path.
        if (view.getTag(R.id.tag_audition) == Boolean.TRUE) {
            Bundle bundle = new Bundle();
            // The album page receives entity.order as its album id and the entity name as its
            // title.
            bundle.putInt("albumid", entity.order);
            bundle.putBoolean("is_from_new_song_order", true);
            bundle.putString("mTitleClass", entity.name);
            startFragment(AlbumDetailFragment.class, bundle);
            event.setSvar1("试听");
            event.setSvar2(String.valueOf(entity.order));
            StatisticsReporter.report(event);
        } else {
            // Only a new reservation can hit the prompt, and only when updateTime falls in the
            // 00:00 to 07:00 range; the reservation then waits for the dialog's onFinished
            // callback. If the check or the dialog throws, the reservation proceeds directly.
            if (entity.count == 0) {
                // 处于免打扰时段时先提示用户，确认后再预约
                try {
                    if (DateUtils2.isInTimeRange("00:00-07:00", entity.updateTime)) {
                        MsgSettingManager.getInstance().showNoDisturbDialog(getContext(),
                                "您已经开启了消息免打扰，需要关闭后才能接收到新歌上线信息。",
                                new MsgSettingManager.MsgSwitchCallback() {
                                    @Override
                                    public void onFinished() {
                                        reserveAndReport(entity, event);
                                    }
                                });
                        return;
                    }
                } catch (Throwable ignore) {
                }
            }
            reserveAndReport(entity, event);
        }
    }

    /**
     * toggleReserve changes count only later, in its main-thread callback, so the count read here
     * is still the pre-tap value: 0 means this tap reserves and is reported as a reservation,
     * otherwise it cancels.
     */
    final void reserveAndReport(DiscoveryNewSongOrderEntity entity, StatisticsEvent event) {
        toggleReserve(entity, entity.count == 0);
        event.setSvar1(entity.count == 0 ? "预约" : "已预约");
        event.setSvar2(String.valueOf(entity.order));
        StatisticsReporter.report(event);
    }

    /**
     * Clears the subscriptions collected by loadData and toggleReserve and unregisters the
     * receiver registered in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }

    /**
     * Holds the fragment through a WeakReference so the registered receiver does not keep it
     * reachable, and ignores broadcasts once the fragment is gone or not alive.
     */
    static class UserStatusReceiver extends BroadcastReceiver {
        private WeakReference<DiscoveryNewSongOrderFragment> fragmentRef;

        public UserStatusReceiver(DiscoveryNewSongOrderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DiscoveryNewSongOrderFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) return;

            String action = intent.getAction();
            // 登录后从第一页重新加载列表
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                fragment.page = 1;
                fragment.loadData(fragment.page);
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean hasPlayingBar() {
        // This page is shown without the player bar.
        return false;
    }

    /**
     * Receives clicks from the adapter's order click listener; tracking failures are swallowed so
     * onItemClick still handles the tap.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        onItemClick(v);
    }
}
