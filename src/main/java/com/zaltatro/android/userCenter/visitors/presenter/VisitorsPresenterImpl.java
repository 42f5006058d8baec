/*
 * Drives the visitors screen. It owns the adapter, keeps the paging state, and runs each fetch or
 * delete as an RxJava chain. In each chain, views change on the main thread and the data source
 * runs on the io scheduler. loadMore shows page 1 through showFirstPage and later pages through
 * appendVisitors, advancing page only on success. Every subscription is kept so dispose can
 * unsubscribe them, and setGuestId must run before the first load.
 */
package com.zaltatro.android.userCenter.visitors.presenter;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.userCenter.visitors.VisitorsAdapter;
import com.zaltatro.android.userCenter.visitors.VisitorsFragment;
import com.zaltatro.android.userCenter.visitors.view.VisitorsView;
import com.zaltatro.android.userCenter.visitors.data.VisitorsDataSource;
import com.zaltatro.android.userCenter.visitors.data.VisitorsRemoteDataSource;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.UserStatsEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VisitorsPresenterImpl implements VisitorsPresenter {
    private VisitorsFragment fragment;
    private VisitorsView view;
    private VisitorsAdapter adapter;
    private boolean isMiniGameMode;
    private VisitorsDataSource dataSource;

    private long guestId;
    /**
     * page is the next page to fetch, starting at 1. isLoading blocks overlapping requests.
     * hasMore turns false once a result reports no further page, after which loadMore emits
     * nothing.
     */
    private int page = 1;
    private boolean isLoading = false;
    private boolean hasMore = true;

    /**
     * Grows with every load and delete until dispose empties it.
     */
    private ArrayList<Subscription> subscriptions;

    public VisitorsPresenterImpl(VisitorsFragment fragment, final VisitorsView view, boolean isMiniGame) {
        this.view = view;
        this.fragment = fragment;
        this.isMiniGameMode = isMiniGame;
        this.adapter = new VisitorsAdapter(fragment.getContext());
        this.adapter.setMinigame(isMiniGame);
        // When offline, neither the delete nor the trace event happens.
        this.adapter.setListener(new ItemActionListener() {
            @Override
            public void onItemAction(long id, boolean deleteVisitor) {
                if (!MusicStoreUtils.checkNetwork(VisitorsPresenterImpl.this.fragment.getContext())) {
                    return;
                }
                VisitorsPresenterImpl.this.deleteVisitor(VisitorsPresenterImpl.this.fragment,
                        id, deleteVisitor);
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                        EasyTraceEvent.DELETE_VISITOR));
            }
        });
        view.setAdapter(this.adapter);
        this.dataSource = new VisitorsRemoteDataSource();
        this.subscriptions = new ArrayList<>();
    }

    /**
     * isFriend is passed unchanged as the data source's second argument; it carries the flag from
     * onFollowClicked, true when the logged-in user owns the list.
     */
    private void deleteVisitor(final VisitorsFragment fragment, final long userId, final boolean isFriend) {
        // The progress dialog is shown on the main thread, the delete runs on io, and the result
        // is handled back on the main thread.
        Subscription sub = Observable.just(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long id) {
                        fragment.showProgressDialog();
                        return id;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long id) {
                        return dataSource.deleteVisitor(id, isFriend);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        fragment.dismissProgressDialog();
                        if (isSuccess) {
                            // Example: 12 rows left after removal sets the footer to 共12位;
                            // reaching 0 switches to the empty state.
                            adapter.removeVisitor(userId);
                            fragment.showSuccessedToast("删除访客成功");
                            view.setFooterText("共" + adapter.getCount() + "位");
                            if (adapter.getCount() == 0)
                                view.showEmpty();
                        } else {
                            fragment.showFailToast("删除访客失败");
                        }
                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void loadMore() {
        // The filter and the map after it run in one main-thread step, so a second call queued
        // behind the first already sees isLoading true and emits nothing.
        Subscription sub = Observable.just(page)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer page) {
                        return !VisitorsPresenterImpl.this.isLoading && VisitorsPresenterImpl.this.hasMore;
                    }
                })
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer page) {
                        // Page 1 shows the full loading state, later pages only the load-more
                        // indicator.
                        if (VisitorsPresenterImpl.this.page == 1)
                            view.showLoading();
                        else if (VisitorsPresenterImpl.this.hasMore)
                            view.showLoadingMore();
                        VisitorsPresenterImpl.this.isLoading = true;
                        return page;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, UserListResult>() {
                    @Override
                    public UserListResult call(Integer page) {
                        // guestId is read when the io step runs, not when loadMore is called.
                        return dataSource.fetchVisitors(page, guestId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserListResult>() {
                    @Override
                    public void call(UserListResult result) {
                        // Status 1 is success. Only then does page advance and hasMore follow the
                        // result, so a failed page is asked for again by the next loadMore.
                        // Example: page 2 succeeds, page becomes 3.
                        if (result.getStatus() == 1) {
                            if (page == 1) {
                                showFirstPage(result);
                            } else {
                                appendVisitors(result);
                            }
                            page++;
                            hasMore = result.hasMore();
                        } else {
                            if (page == 1)
                                view.showError();
                            else view.showLoadMoreFailed();
                        }
                        isLoading = false;
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * With no further pages the footer shows 共N位. From 300 rows on, the limit text is set after it
     * and wins. Example: 320 rows and no more pages ends on the limit text.
     */
    public void appendVisitors(UserListResult result) {
        adapter.appendPage(result);
        if (!result.hasMore()) {
            view.setFooterText("共" + adapter.getCount() + "位");
        }
        if (adapter.getCount() >= 300) {
            view.setFooterText("没有更多了，仅显示最近300位访客");
        }
    }

    /**
     * An empty first page shows the empty state and leaves the adapter's existing rows. Otherwise
     * the rows are replaced, and the count footer is set when nothing more will come.
     */
    public void showFirstPage(UserListResult result) {
        if (result.getStatus() == 1) {
            if (result.getList().size() == 0)
                view.showEmpty();
            else {
                view.showContent();
                adapter.setFirstPage(result);
                if (!result.hasMore()) {
                    view.setFooterText("共" + adapter.getCount() + "位");
                }
            }
        } else {
            view.showError();
        }
    }

    @Override
    public void setGuestId(long guestId) {
        // Also tells the adapter whose list it is, which decides layouts, text fields and button
        // handling.
        this.guestId = guestId;
        this.adapter.setCurrentUserId(guestId);
    }

    @Override
    public void dispose() {
        // Null or already finished subscriptions are skipped, and the list is emptied so a later
        // dispose has nothing left to do.
        for (Subscription sub : subscriptions) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
        subscriptions.clear();
    }

    @Override
    public void onItemClick(int position) {
        // A null result means the position is past the adapter's rows, and the click is ignored.
        UserStatsEntity rowInfo = this.adapter.getVisitor(position);
        if (rowInfo == null)
            return;
        // Minigame mode opens the game page with the row's id, title and avatar value; otherwise
        // the user profile opens with source 20 and the label 访客列表.
        if (this.isMiniGameMode) {
            MgrFragment.openGameLife(fragment.getContext(), String.valueOf(rowInfo.getStartTime()), rowInfo.getTitle(), rowInfo.getSubtitle());
        } else {
            //跳转到他人页面
            NavigationUtils.openUserProfileFrom(this.fragment, rowInfo.getStartTime(), 20, "访客列表");
        }
    }

    /**
     * Called from a row's button with the id to delete for and the owner flag computed in
     * onFollowClicked.
     */
    public interface ItemActionListener {
        void onItemAction(long id, boolean deleteVisitor);
    }
}
