/*
 * Drives a paged visitor list for one target user. loadData skips overlapping or exhausted loads
 * and uses page-1 data from the fragment arguments when that data carries the success marker.
 * Otherwise it fetches through VisitorsApi on the io scheduler and handles the result on the main
 * thread. The first page fills the adapter with titled musician and visitor sections, while later
 * pages append ordinary visitors only. page, loading and hasMore are the paging state: loadData
 * sets loading, and only onLoadSuccess and onLoadFailed clear it. The constructor registers with
 * EventBus, so detach() must be called to cancel tracked tasks and unregister.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter.VisitorsAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.IVisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsListEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsTitleEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.network.VisitorsApi;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.ui.VisitorsFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.ui.VisitorsSingerFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.update.VisitorStateUpdater;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VisitorsPresenter implements IVisitorsPresenter {
    private com.zaltatro.android.netmusic.bills.singer.detail.visitor.view.VisitorsView view;
    private VisitorsAdapter adapter;
    private VisitorsFragment fragment;
    /**
     * Next page to request. It advances only on success, so a failed page is requested again with
     * the same number.
     */
    private int page = 1;
    private boolean loading = false; // 是否正在加载
    private boolean hasMore = true; // 是否还有下一页数据
    private ArrayList<Subscription> subscriptions;
    /**
     * Created once and reused, so titles and counts come from the first response that fills them.
     */
    private VisitorsTitleEntity recentTitle;
    private VisitorsTitleEntity allTitle;
    private long targetUserId;

    public VisitorsPresenter(VisitorsFragment fragment, com.zaltatro.android.netmusic.bills.singer.detail.visitor.view.VisitorsView view) {
        this.view = view;
        this.fragment = fragment;
        this.adapter = new VisitorsAdapter(fragment);
        this.view.setAdapter(adapter);

        this.subscriptions = new ArrayList<>();

        registerEventBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private NetworkChecker networkChecker;

    protected boolean checkNetwork(boolean showToast) {
        if (networkChecker == null) {
            networkChecker = new NetworkChecker();
        }
        return networkChecker.checkNetwork(fragment.getContext(), showToast);
    }

    /**
     * Page 1 shows full-screen progress, and later pages show a footer spinner. Each branch after
     * loading = true hands off to onLoadSuccess or onLoadFailed, which clear the flag. A return
     * that skipped them would block all later loads.
     */
    @Override
    public void loadData() {
        if (loading) { // 正在加载中，直接返回
            return;
        }
        if (!hasMore) { // 没有下页数据, 直接返回
            return;
        }
        if (page == 1) {
            view.showProgress();
        } else if (hasMore) {
            view.showFooterLoading();
        }
        loading = true;
        // 如果第一页数据已经通过参数传入，就不再请求
        if (page == 1 && fragment != null && fragment.getArguments() != null) {
            VisitorsListEntity entity=fragment.getArguments().getParcelable("page_1_data");
            if(entity!=null&&entity.getTotalCount()==1){
                onLoadSuccess(entity);
                return;
            }
        }
        // 网络异常检测
        if (!checkNetwork(true)) {
            // Passes false, so on a later page onLoadFailed shows no toast of its own.
            onLoadFailed(false);
            return;
        }

        // just(page) fixes the page value now. observeOn(io) moves the blocking fetch off the main
        // thread, and the result comes back on the main thread. A thrown exception goes to
        // onLoadFailed(true).
        Subscription subscription =
                Observable.just(page)
                        .observeOn(Schedulers.io())
                        .map(new Func1<Integer, VisitorsListEntity>() {
                            @Override
                            public VisitorsListEntity call(Integer page) {
                                return VisitorsApi.fetchVisitors(page, targetUserId);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<VisitorsListEntity>() {
                            @Override
                            public void call(VisitorsListEntity response) {
                                onLoadSuccess(response);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadFailed(true);
                            }
                        });
        // Tracked so that detach() can cancel it before callbacks reach a torn-down view.
        subscriptions.add(subscription);
    }

    /**
     * Page 1 failures switch the view to retry; later pages keep the list and may show a toast.
     * page and hasMore stay unchanged.
     */
    private void onLoadFailed(boolean showToast) {
        view.hideFooter();
        if (page == 1) {
            view.showRetry();
        } else {
            if (showToast) {
                fragment.showToast("加载失败，请重试");
            }
        }
        loading = false;
    }

    /**
     * A null response, or any total count other than 1, is a failure. For example, a first page
     * whose reply had next 0 leaves page at 2 and hasMore false, so later loadData calls return at
     * once.
     */
    private void onLoadSuccess(VisitorsListEntity response) {
        view.hideFooter();
        if (response == null || response.getTotalCount() != 1) { // 数据加载错误
            onLoadFailed(true);
        } else { // 数据加载成功
            if (page == 1) {
                showVisitors(response);
            } else {
                appendVisitors(response);
            }
            page++;
            hasMore = response.isHasMore();
        }
        loading = false;
    }

    /**
     * Later pages add only recent visitors, and any musicians in them are dropped. The 300-visitor
     * message is set after the total message and changes only the footer text, not hasMore.
     */
    public void appendVisitors(VisitorsListEntity response) {
        if (!CollectionUtils.isEmpty(response.getRecentVisitors())) {
            ArrayList<IVisitorsEntity> all = new ArrayList<>();
            all.addAll(response.getRecentVisitors());
            adapter.addData(all);
        }
        if (!response.isHasMore()) { // 没有更多了
            view.showFooterError("共" + countVisitors() + "位");
        }
        if (countVisitors() >= 300) {
            view.showFooterError("没有更多了，仅显示最近300位访客");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts non-musician rows only; for example, 2 headers, 3 musicians and 20 visitors give 20.
     */
    private int countVisitors() {
        int sum = 0;
        if (adapter != null) {
            for (IVisitorsEntity data : adapter.getDatas()) {
                if (data instanceof VisitorsEntity && !((VisitorsEntity) data).isOnline()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * With more than 5 musicians, the section shows the header plus the first 5, and the header
     * opens VisitorsSingerFragment with the full list; for example, 8 musicians give 6 rows. The
     * visitor section shows the server total in its header. Empty lists add no section.
     */
    public ArrayList<IVisitorsEntity> buildItems(final VisitorsListEntity listEntity) {
        ArrayList<IVisitorsEntity> output = new ArrayList<>();
        // add singer
        if (!CollectionUtils.isEmpty(listEntity.getFriendVisitors())) {
            if (recentTitle == null) {
                recentTitle = new VisitorsTitleEntity();
                recentTitle.setTitle("近7日来访音乐人");
                recentTitle.setCount(listEntity.getFriendVisitors().size());
            }
            output.add(recentTitle);

            if (listEntity.getFriendVisitors().size() > 5) { // 大于5位，以查看全部的形式打开页面
                recentTitle.setClickListener(new View.OnClickListener() {
                    public void openVisitorsList(View v) {
                        Bundle arguments = new Bundle();
                        arguments.putParcelableArrayList("visitors_data", listEntity.getFriendVisitors());
                        fragment.startFragment(VisitorsSingerFragment.class, arguments);
                    }

                    @Override
                    public void onClick(View v) {
                        // Collection failures are swallowed so that the click still navigates.
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable ignored) {
                        }
                        openVisitorsList(v);
                    }
                });
                output.addAll(listEntity.getFriendVisitors().subList(0, 5));
            } else { // 不超过5位，直接展开
                recentTitle.setClickListener(null);
                output.addAll(listEntity.getFriendVisitors());
            }

        }
        // add 其他访客
        if (!CollectionUtils.isEmpty(listEntity.getRecentVisitors())) {
            if (allTitle == null) {
                allTitle = new VisitorsTitleEntity();
                allTitle.setTitle("全部访客");
                allTitle.setCount(listEntity.getErrorCode());
            }
            output.add(allTitle);
            output.addAll(listEntity.getRecentVisitors());
        }
        return output;
    }

    /**
     * An empty musician list together with an empty visitor list is shown as the empty state.
     * Follow marks for musicians are fetched afterwards and applied asynchronously.
     */
    public void showVisitors(VisitorsListEntity response) {
        if (response.getTotalCount() == 1) {
            if (response.getRecentVisitors().size() == 0 && response.getFriendVisitors().size() == 0) {
                view.showEmpty();
            } else {
                view.showList();
                adapter.setData(buildItems(response));
                markFollowedSingers(response.getFriendVisitors());
                if (!response.isHasMore()) { // 没有更多了
                    view.showFooterError("共" + countVisitors() + "位");
                }
            }
        } else {
            view.showRetry();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets each musician's followed flag by matching a positive getUserId() against the followed
     * ids. Flags are reset to false only when the followed list is non-empty, so an empty or
     * failed load leaves earlier flags intact. Errors are ignored.
     */
    public void markFollowedSingers(ArrayList<VisitorsEntity> visitors) {
        if (CollectionUtils.isEmpty(visitors)) {
            return;
        }
        Subscription subscription = SingerDetailLoader.loadFollowedSingersCached(new Action1<ArrayList<FollowedSingerInfo>>() {
            @Override
            public void call(ArrayList<FollowedSingerInfo> followed) {
                if (!CollectionUtils.isEmpty(followed)) {
                    for (VisitorsEntity visitor : visitors) {
                        if (visitor == null) {
                            continue;
                        }
                        visitor.setFollowed(false);
                        for (FollowedSingerInfo follow : followed) {
                            if (follow == null) {
                                continue;
                            }
                            if (visitor.getUserId() > 0 && visitor.getUserId() == follow.getUserId()) {
                                visitor.setFollowed(true);
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Set this before loadData, because the fetch reads targetUserId when it runs.
     */
    @Override
    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
        this.adapter.setSingerId(targetUserId);
    }

    /**
     * 取消所有的异步任务，取消事件监听
     */
    @Override
    public void detach() {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int index) {
        IVisitorsEntity data = adapter.getItem(index);
        if (data != null && data instanceof VisitorsEntity) {
            final VisitorsEntity item = (VisitorsEntity) data;
            NavigationUtils.openUserProfileFrom(fragment, item.getTimestamp(), 20, "访客列表");
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.VISITOR_LIST_ITEM_CLICK)
                    .setSvar1(item.isOnline() ? "音乐人" : "非音乐人")
                    .setSvar2(String.valueOf(PreferenceManager2.getInstance().getCurrentUserId()))
                    .setAbsSvar3(String.valueOf(item.isOnline() ? item.getUserId() : item.getTimestamp())));
        }
    }

    /**
     * EventBus calls this on the main thread for relation changes, and follow-state updates on the
     * listed items are delegated to VisitorStateUpdater.
     */
    public void onEventMainThread(final UserRelationEvent event) {
        VisitorStateUpdater.updateVisitorFollowState(event, adapter);
    }
}
