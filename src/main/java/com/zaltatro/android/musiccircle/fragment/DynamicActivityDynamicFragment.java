/*
 * Shows a paged list of posts for one activity, chosen by the activity_id and order_id arguments
 * read in onCreate. initData wires up pull-down refresh, paging when the list is scrolled to its
 * end, and retry from the error view, then requests the first page. refreshData and loadNextPage
 * call the same networker with a cursor and share nextCursor, noMoreData, loading and
 * pageRequestId. Each successful response also posts a share holder with the activity and its
 * share permission on the EventBus. Upload events received on the main thread update entities
 * already in the adapter, save failed ones, or insert a new post at the top.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.Utils.DynamicActivityNetworker;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicActivityResult;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.event.DynamicActivityShareHolder;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneCommentPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@FragmentId(439983291)
public class DynamicActivityDynamicFragment extends OldVersionMZFragment {

    /**
     * Cursor sent with the next request. refreshData resets it to 0, and each non-empty page
     * replaces it with the response value.
     */
    private long nextCursor = 0;
    private int orderId = 0;
    private long activityId = 0;
    /**
     * Set once a page comes back empty or a page request fails. After that loadNextPage does
     * nothing until refreshData clears it.
     */
    private boolean noMoreData = false;
    /**
     * Stops page requests from overlapping. onScroll keeps firing while the last row stays
     * visible, so only the first call starts a fetch.
     */
    private boolean loading = false;
    /**
     * Generation counter. refreshData raises it, and a page callback that captured an older value
     * drops its result. Example: a page request captures 0, a pull-down refresh raises the counter
     * to 1, and the late callback sees 0 != 1, clears loading and returns without appending.
     */
    private int pageRequestId = 0;
    /**
     * Taken from the latest non-empty page response and sent with the scroll statistics event. It
     * is null until such a page arrives.
     */
    private String dybi = null;

    private DynamicActivityNetworker loader = new DynamicActivityNetworker();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them activityId and orderId stay 0. The page name is
        // written back into the same bundle, so later readers of getArguments see it.
        if (getArguments() != null) {
            getArguments().putString("page_name","圈子活动页");
            activityId = getArguments().getLong("activity_id");
            orderId = getArguments().getInt("order_id");
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState)
    {
        super.onViewCreated(contentView, savedInstanceState);

        //去掉顶部间隙
        View view = findViewById(R.id.c6p);
        if(view != null){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only margin-aware layout params have a top margin to zero; any other params type
            // leaves the view as it is.
            if(lp != null && lp instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams)lp).topMargin = 0;
            }
        }
    }

    @Override
    protected void createPresenter() {
        presenter = new MusicZoneCommentPresenter(this);
    }

    @Override
    public void onScrollIdle() {
        StatisticsReporter.report(EasyTraceKeys.ACTIVITY_DYNAMIC_PAGE_EVENT);
    }

    @Override
    public boolean isTrackEnabled() {
        return true;
    }

    @Override
    public void applyBackground(View view) {
        view.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    @Override
    protected void showGuideView(boolean selectInittial, boolean needGif) {
    }

    @Override
    protected String getHomeLabel(){return "圈子活动页";}
    @Override
    protected String getEmptyText() {
        return "暂无动态";
    }
    @Override
    protected String getEmptyButtonText() {
        return "";
    }
    @Override
    protected int getFooterPadding(){return footerView.getPaddingBottom();}
    @Override
    public void showConfig(DynamicConfigInfo config) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Failures while refreshing the child views are logged, so they do not escape
        // onDestroyView.
        try {
            MusicCircleHelper.refreshChildViews((ViewGroup) getView());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            // Pulling up does nothing; paging is driven by the scroll listener below.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                getStatsHelper().onScrollStateChanged(view, scrollState);
                // Each time scrolling comes to rest, one event with the page name, the latest dybi
                // and the tab name goes both to the reporter and to the default dynamic stat.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    StatisticsEvent se = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_LIST_SCROLL_EVENT)
                            .setSvar1(getPageName())
                            .setSvar2(dybi)
                            .setAbsSvar3(getTabName());
                    StatisticsReporter.onEvent(se);
                    DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(null, se);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                getStatsHelper().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (mediaController != null) {
                    mediaController.onScrollChanged(0);
                }
                // Fires once the last row is on screen, e.g. first 10 + 5 visible >= 15 total. The
                // guards in loadNextPage absorb the repeated calls.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // A retry from the error view shows the loading view and starts again from the
                // first page.
                showLoadingView();
                refreshData();
            }
        });


        // The first load goes through the paging path, starting at cursor 0 with noMoreData false.
        loadNextPage();
    }

    private void refreshData() {
        nextCursor = 0;
        noMoreData = false;
        // Raising the generation makes any page callback still in flight discard its result.
        // refreshData neither checks nor sets loading, so a refresh can run alongside a page
        // request.
        pageRequestId++;
        loader.fetchHomepage(activityId,orderId, nextCursor, new DataCallback<DynamicActivityResult, Throwable>() {
            @Override
            public void onSuccess(final DynamicActivityResult result) {
                if (!CollectionUtils.isEmpty(result.getListDynamics())) {
                    // The cursor from the fresh first page is where the next loadNextPage
                    // continues.
                    nextCursor = result.getValue();
                    // The old items are replaced by the new first page. An empty refresh clears
                    // the previous rows and shows the no-content view.
                    adapter.clear();
                    adapter.appendItems(DynamicEntityHelper.toItemList(result.getListDynamics()));
                    adapter.notifyDataSetChanged();
                    showContent();
                } else {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    showNoContent();
                }
                // The share holder is posted whether or not the refresh returned rows.
                DynamicActivityShareHolder shareHolder = new DynamicActivityShareHolder();
                shareHolder.setActivity(result.getDynamicActivityEntity());
                shareHolder.setSharePermission(result.getDynamicSharePermission());
                EventBus.getDefault().post(shareHolder);
                // Ends the pull-to-refresh indicator on success whether the list was filled or
                // cleared.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getContext(), "网络连接失败");
                // On failure any rows already shown stay visible. The error view appears only when
                // the list is empty.
                if (adapter.getCount() < 1) {
                    showErrorView();
                } else {
                    showContent();
                }
                refreshListView.onRefreshComplete();
            }

        });
    }


    private void loadNextPage() {
        // Returns at once after paging has ended or while a request is running, so scroll events
        // cannot stack requests.
        if (noMoreData) return;
        if (loading)return;
        loading = true;
        setHasMore(true);
        // The weak reference lets the delayed close below run without keeping this fragment alive
        // after it is gone.
        final WeakReference<DelegateFragment> fragmentRef = new WeakReference<>(this);
        // Captures the current generation so the callbacks can tell whether a refresh started in
        // the meantime.
        final int requestId = pageRequestId;
        loader.fetchHomepage(activityId,orderId, nextCursor, new DataCallback<DynamicActivityResult, Throwable>() {
            @Override
            public void onSuccess(final DynamicActivityResult result) {
                if (requestId != pageRequestId) {
                    loading = false;
                    return;
                }
                if (!CollectionUtils.isEmpty(result.getListDynamics())) {
                    nextCursor = result.getValue();
                    adapter.appendItems(DynamicEntityHelper.toItemList(result.getListDynamics()));
                    adapter.notifyDataSetChanged();
                    showContent();
                    dybi = result.getDybi();
                } else {
                    // An empty page ends paging. The footer stops showing more, a hint is shown,
                    // and noMoreData stops further scroll-triggered requests.
                    setHasMore(false);
                    showHint("暂无更多动态");
                    noMoreData = true;
                    if (adapter != null && adapter.getCount() < 1) {
                        showNoContent();
                    } else {
                        showContent();
                    }
                }
                loading = false;
                DynamicActivityShareHolder shareHolder = new DynamicActivityShareHolder();
                shareHolder.setActivity(result.getDynamicActivityEntity());
                shareHolder.setSharePermission(result.getDynamicSharePermission());
                EventBus.getDefault().post(shareHolder);
            }

            @Override
            public void onError(Throwable e) {
                // For an API exception, the parent fragment is closed after 400 ms if it is a
                // DelegateFragment, and the exception message is shown. This branch comes before
                // the generation check, so it also runs for a request made stale by a refresh.
                if (e instanceof FanxingApiException) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DelegateFragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                Fragment parentFragment = fragment.getParentFragment();
                                if (parentFragment != null && parentFragment instanceof DelegateFragment) {
                                    ((DelegateFragment) parentFragment).finish();
                                }
                            }
                        }
                    }, 400);
                    ToastUtils.show(KGApplication.getContext(), e.getMessage());
                    return;
                }
                if (requestId != pageRequestId) {
                    loading = false;
                    return;
                }
                // Any other failure ends paging the same way an empty page does. The error view
                // appears only if nothing has loaded yet.
                setHasMore(false);
                ToastUtils.show(getContext(), "网络连接失败");
                noMoreData = true;
                loading = false;
                if (adapter.getCount() < 1) {
                    showErrorView();
                }
            }
        });
    }


    /** A dynamic just published went to the top of the list: show the list, scrolled up to it. */
    private void onDynamicInserted() {
        showContent();
        scrollListToTop();
    }

    /**
     * 事件订阅
     *
     */
    public void onEventMainThread(CircleUploadEvent event) {
        // Type 2 copies the progress onto the entity, type 1 marks it as no longer uploading,
        // types 0 and 1 save failed entities from all adapter items, and type 3 inserts the
        // entity. Any other type only reaches the final notify.
        switch (event.getType()) {
            case 2:
                // The entity is updated in place; the notify at the end redraws its row.
                event.getEntity().uploadProgress = event.getProgress();
                break;
            case 1:
                event.getEntity().isUploading = false;
                if (presenter != null) {
                    presenter.showHint(event.getEntity().fileid);
                }
                // Passes the entities of every adapter item to the upload manager, which selects
                // and saves the failed ones.
                DynamicUploadManager.getInstance().saveFailedEntities(
                        DynamicEntityHelper.extractEntities(adapter.getItems()));
                break;
            case 3:
                // The activity link is cleared on the entity before it is shown in this list.
                if ( event.getEntity()!=null && event.getEntity().dynamicActivityEntity!=null) {
                    event.getEntity().dynamicActivityEntity=null;
                }
                ArrayList<DynamicEntity> entities = new ArrayList<>();
                // A post already in the list is not inserted twice. This return also skips the
                // final notify.
                if(adapter.contains(event.getEntity())){
                    return;
                }
                entities.add(event.getEntity());
                // The new post goes to position 0, and onDynamicInserted then scrolls the list up
                // to it.
                adapter.insertItems(0, DynamicEntityHelper.toItemList(entities));
                onDynamicInserted();
                break;
            case 0:
                DynamicUploadManager.getInstance().saveFailedEntities(
                        DynamicEntityHelper.extractEntities(adapter.getItems()));
                break;
        }
        adapter.notifyDataSetChanged(); // 多数事件需要刷新
    }

}
