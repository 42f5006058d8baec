/*
 * Drives the paged room list of a HomeListFragment. setView binds the pull-to-refresh list, the
 * fail view and the empty view. Pull-down, retry, visibility, auto-refresh and load-more triggers
 * each set the fromRefresh, autoRefresh and hasNextPage flags, then call requestPage, which builds
 * a LoadCategoryBO and hands it to the PageRequestListener. The owner reports the result back
 * through onLoadSuccess or onLoadFail, which update the views. The loading flag is set in
 * requestPage and cleared by those two callbacks. While it is set, refresh, loadMore, visibility
 * and retry triggers are ignored; only refreshFromFirstPage clears it itself.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.category.b.EmptyStateHolder;
import com.zaltatro.android.app.fanxing.classify.convert.ChannelIdMapper;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.listview.extra.LoadingLayoutProxy;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.FanxingStateCallback;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;

/**
 * 处理列表逻辑：分页加载、下拉刷新、状态展示与刷新逻辑。
 * 涉及的变量成员：列表（recyclerView，refreshView，failView，emptyView），上拉/下拉类型（fromRefresh），
 * 是否正在加载（loading），加载的状态（autoRefresh），请求的页码（page）。
 * 组织好请求参数后通过PageRequestListener发起请求。
 */

public class CategoryListPresenter extends BaseDelegate implements CategoryListSource, FanxingStateCallback {
    /*实例变量*/
    private HomeListFragment fragment;


    private EmptyStateHolder emptyView;
    /**
     * Receives every FanxingStateCallback call this class forwards (resume, error, enter, leave,
     * fail message); each forward is skipped while it is null, that is before setView.
     */
    private ExposureCallback failView;
    private PullToRefreshRecyclerView refreshView;
    /**
     * Inner list of refreshView; refreshes scroll it to position 0, and during an auto refresh its
     * last visible position is sent as lastStayPageIndex.
     */
    private RecyclerView recyclerView;
    /**
     * Found lazily by tag in showLoading; until a showLoading call finds it, hideLoading does
     * nothing.
     */
    private CategoryLoadingView loadingView;
    /**
     * Performs the actual load; its owner must answer each onRequestPage with onLoadSuccess or
     * onLoadFail, because only those callbacks (or refreshFromFirstPage) clear loading.
     */
    private PageRequestListener requestListener;
    /*状态*/
    private int page;

    /**
     * 此次刷新/加载是否有下一页
     */
    private boolean hasNextPage;
    /**
     * 是否为自动刷新
     */
    private boolean autoRefresh;

    /**
     * True for pull, retry, first-page and auto refreshes and false for loadMore; it decides
     * whether nextPageIndex may reset page to 1 and whether uiMode is 1 or 0.
     */
    private boolean fromRefresh;



    /**
     * 正在加载
     */
    private boolean loading;


    /**
     * Hands each built request out; results do not come back through this interface.
     */
    public interface PageRequestListener {
        void onRequestPage(LoadCategoryBO data);
    }

    public CategoryListPresenter(Activity activity, HomeListFragment fragment, PageRequestListener listener) {
        super(activity);
        this.fragment = fragment;
        this.requestListener = listener;
    }

    @Override
    public String getTag() {
        return CategoryListSource.class.getSimpleName();
    }

    @Override
    public void setView(View view) {
        super.setView(view);

        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.fx9);
        recyclerView = (RecyclerView) refreshView.getRefreshableView();

        // Only pulling down from the top is enabled, and onPullUpToRefresh below is empty, so
        // paging goes only through loadMore.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);

        if (refreshView.getLoadingLayoutProxy() instanceof LoadingLayoutProxy) {
            ((LoadingLayoutProxy) refreshView.getLoadingLayoutProxy()).setLoadingStyle(2);
        }

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KgDataRecylerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KgDataRecylerView> refreshView) {
                // The fail view is notified first, with both flags true, even when the pull then
                // stops for lack of network.
                onFragmentResume(true, true, fragment);
                // Without network the header is closed at once and a message shown; no request is
                // made and loading is left unchanged.
                if(!NetworkUtils.isNetworkAvailable(KGApplication.getContext())){
                    CategoryListPresenter.this.refreshView.onRefreshComplete();
                    showFailMessage(fragment.getString(R.string.a68));
                    return;
                }
                // Refreshes only once the header really reached REFRESHING; refresh(false, false)
                // shows no loading view, and in paged refresh mode it may load the next page
                // instead of page 1 (see canLoadMore).
                if (refreshView.getState() == PullToRefreshBase.State.REFRESHING) {
                    refresh(false, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KgDataRecylerView> refreshView) {
            }
        });

        KGLoadFailureCommonViewBase base = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.common.R.id.fx_load_fail_view);
        failView = new ExposureCallback(base);
        failView.getRetryView().setOnClickListener(new View.OnClickListener() {
            // Retries from page 1 unless a request is pending.
            public void handleClick(View view) {
                if (!loading) {
                    refreshFromFirstPage(false);
                }
            }

            @Override
            public void onClick(View view) {
                // Any Throwable from click reporting is swallowed so the retry still runs.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });

        View emptyStateView = view.findViewById(R.id.fxa);
        emptyView = new EmptyStateHolder(emptyStateView);
        emptyView.setRetryListener(new EmptyStateHolder.OnRetryListener() {
            @Override
            public void onRetry() {
                if (!loading) {
                    refreshFromFirstPage(false);
                }
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Loads page 1 when the tab becomes visible with its view created and an empty list,
            // unless a request is pending.
            if ((fragment != null) && (fragment.isViewCreated()) && (fragment.isRoomListEmpty()) && (!loading)) {
                refreshFromFirstPage(false);
                FxLog.log("homelist_refresh", "empty refresh");
            }
        }
    }

    /**
     * 从第一页进行刷新
     */
    public void refreshFromFirstPage(boolean showSuccessMsg) {
        // Clearing loading lets this refresh go out even while an earlier request is pending;
        // clearing hasNextPage makes canLoadMore false, so nextPageIndex resets page to 1.
        loading = false;
        hasNextPage = false;
        onFragmentResume(false, false, fragment);
        refresh(showSuccessMsg, true);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        FxLog.log("homelist_refresh", "refreshFromFirstPage");
    }

    /**
     * 刷新列表（分页刷新模式下仍有下一页时请求下一页，否则从第一页请求）
     */
    public void refresh(boolean showSuccessMsg, boolean isUserClick) {
        FxLog.log("homelist_refresh", "refresh:" + loading);
        if (loading) {
            return;
        }
        if (showSuccessMsg) {
            refreshView.onRefreshing();
        }
        if (isUserClick) {
            showLoading(); //刷新动画
        }

        // With an empty list the pull view is hidden and the fail view entered while the request
        // runs; otherwise the list stays visible and jumps to the top.
        if (fragment.isRoomListEmpty()) {
            hideEmpty();
            onEnter();
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }

        } else {
            if (refreshView != null) {
                refreshView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }

        // These flags let nextPageIndex advance when canLoadMore holds and otherwise reset to 1.
        // Example: refresh mode 1, page 2, hasNextPage true gives page 3; after
        // refreshFromFirstPage cleared hasNextPage it gives 1.
        autoRefresh = false;
        fromRefresh = true;
        requestPage();
    }


    /**
     * 加载下一页
     */
    public void loadMore() {
        FxLog.log("homelist_refresh", "loadMore:" + loading + " hasNextPage:" + hasNextPage);
        if (loading) {
            return;
        }
        // Stops when the last success reported no next page; unlike refresh it does not check the
        // category's refresh mode.
        if (!hasNextPage) {
            return;
        }
        autoRefresh = false;
        // fromRefresh false makes nextPageIndex always increment, e.g. page 1 becomes 2, and sets
        // uiMode 0.
        fromRefresh = false;
        onFragmentResume(false, false, fragment);
        requestPage();
    }

    /**
     * 自动刷新
     */
    @Override
    public void refresh() {
        FxLog.log("homelist_refresh", "doAutoRefresh:" + loading);
        if (loading) {
            return;
        }
        onFragmentResume(false, false, fragment);
        fromRefresh = true;
        // autoRefresh true makes canLoadMore false, so an auto refresh always asks for page 1,
        // with uiMode 1 and the last visible position as lastStayPageIndex.
        autoRefresh = true;
        requestPage();
    }

    /**
     * True only when the current category's refresh mode is 1, the last success reported a next
     * page and the trigger is not an auto refresh; it is consulted only for refresh triggers.
     */
    private boolean canLoadMore() {
        if (fragment.getCurrentCategory().getRefreshMode() != 1) {
            return false;
        }
        if (!hasNextPage) {
            return false;
        }
        return !autoRefresh;
    }

    /**
     * Changes page as well as returning it, so each call uses up a page number; refresh triggers
     * advance when canLoadMore holds and otherwise reset to 1, loadMore always increments.
     */
    private int nextPageIndex() {
        if (fromRefresh) {
            if (canLoadMore()) {
                page++;
            } else {
                page = 1;
            }
        } else {
            page++;
        }
        return page;
    }

    /**
     * 发起请求数据的动作
     */
    private void requestPage() {
        // Set before the request is built, so triggers arriving before the result callback are
        // ignored.
        loading = true;
        LoadCategoryBO data = getCategoryData();
        requestListener.onRequestPage(data);
        FxLog.log("homelist_refresh", "request_page:" + data);
    }

    /**
     * Calls nextPageIndex, so every call also advances or resets page; a call from outside
     * requestPage would shift the page that later requests use.
     */
    @Override
    public LoadCategoryBO getCategoryData() {
        ClassifyMore category = fragment.getCurrentCategory();
        final int p = nextPageIndex();
        int lastStayPageIndex = -1;
        // Only an auto refresh captures the last visible position; every other trigger sends -1.
        if (recyclerView != null && autoRefresh) {
            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
            lastStayPageIndex = layout.findLastVisibleItemPosition();
        }
        LoadCategoryBO data = new LoadCategoryBO();
        data.setUiMode(fromRefresh ? 1 : 0);
        data.setAutoRefresh(autoRefresh);
        data.setLastStayPageIndex(lastStayPageIndex);
        data.setcId(category.getcId());
        data.setSubId(fragment.getSubId());
        data.setcKey(category.getcKey());
        data.setPage(p);
        data.setEntranceType(toEntranceType(fragment.getTabType()));
        // Without a list config the filter, top room and ar fields are left unset.
        if (fragment.getListConfig() != null) {
            data.setLiveTypeFilter(fragment.getListConfig().getLiveTypeFilter());
            data.setTopRoomId(fragment.getListConfig().getTopRoomId());
            data.setArId(fragment.getListConfig().getArId());
        }
        return data;
    }

    public void onLoadSuccess(LoadCategorySuccessEntity successEntity) {
        loading = false;
        // Returns after clearing loading, without updating hasNextPage or any view, when this
        // delegate is inactive while the fragment is visible.
        if (isInactive() && fragment.isFragmentVisible()) {
            return;
        }
        // Updated only on success; a failure keeps the previous value for the next loadMore or
        // canLoadMore.
        hasNextPage = successEntity.isHasNextPage();

        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
        hideLoading();
        // An empty result hides the pull view and shows the empty state; otherwise the reverse.
        if (fragment.isRoomListEmpty()) {
            showEmpty();
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }
        } else {
            hideEmpty();
            if (refreshView != null) {
                refreshView.setVisibility(View.VISIBLE);
            }
        }

        // The fail view is left and then entered again, in that order, after each success.
        onLeave();
        onEnter();

        FxLog.log("homelist_refresh", "页面onLoadSuccess:");
    }

    public void onLoadFail(LoadCategoryFailEntity failEntity) {
        loading = false;
        // An inactive delegate only clears loading.
        if (isInactive()) {
            return;
        }
        hideLoading();
        hideEmpty();
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
        if (!fragment.isRoomListEmpty()) {
            if (refreshView != null) {
                refreshView.setVisibility(View.VISIBLE);
            }
        } else {
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }
        }

        // Rooms already shown keep the old list and only leave the fail view; with an empty list a
        // stop-service failure shows its message in the empty view, and any other failure,
        // including a null entity, shows the retry error with code 0.
        if (!fragment.isRoomListEmpty()) {
            onLeave();
        } else
        if (failEntity != null && failEntity.isStopService()) {//直播停服
            if (emptyView != null) {
                emptyView.showError(failEntity.getErrorMessage());
            }
            onLeave();
        } else {
            onError(0, "加载失败，轻触屏幕重试");
        }

        FxLog.log("homelist_refresh", "页面onLoadFail");
    }


    //////UI/////////
    private void showLoading() {
        if (loadingView == null) {
            // Found by tag in the fragment's delegate manager and cached once found.
            Object obj = fragment.getDelegateManager().findByTag(CategoryLoadingView.class.getSimpleName());
            loadingView = (CategoryLoadingView) obj;
        }
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    private void showEmpty() {
        if (emptyView == null) {
            return;
        }
        int tabType = fragment.getTabType();
        // Tab types 3 and 4 pass false as the second argument to showEmpty; all other tab types
        // pass true.
        boolean tab = tabType == 3 || tabType == 4;
        String desc = fragment.getListConfig().getEmptyDesc();
        emptyView.showEmpty(desc, !tab);
    }

    private void hideEmpty() {
        if (emptyView == null) {
            return;
        }

        emptyView.hide();
    }

    /*FanxingStateCallback接口*/
    @Override
    public void onFragmentResume(boolean flag, boolean isInterceptClick, AbsFrameworkFragment fragment){
        // The fragment parameter shadows the field: the field only decides whether the current
        // category's cId is mapped to a channel id, while the parameter is what gets forwarded.
        if(failView!=null){
            if(this.fragment!=null){
                failView.onFragmentResume(flag,isInterceptClick,fragment, ChannelIdMapper.channelIdFor(this.fragment.getCurrentCategory().getcId()));
            }else{
                failView.onFragmentResume(flag,isInterceptClick,fragment);
            }
        }
    }
    @Override
    public void onError(int code, String message){
        if(failView!=null){
            failView.onError(code, message);
        }
    }
    @Override
    public void onEnter(){
        if(failView!=null){
            failView.onEnter();
        }
    }
    @Override
    public void onLeave(){
        if(failView!=null){
            failView.onLeave();
        }
    }
    public void showFailMessage(String message){
        if(failView!=null){
            failView.showFailMessage(message);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applyHeaderSkin();
    }

    /**
     * Does nothing until setView has bound refreshView; the header divider is light grey under
     * default, solid-colour and light skins and transparent under all others.
     */
    public void applyHeaderSkin(){
        if(refreshView!=null && refreshView.getHeaderLayout()!=null){
            View divider = refreshView.getHeaderLayout().findViewById(R.id.abs);
            if(SkinUtils.isDefaultSkin() || SkinUtils.isSolidColorSkin() || SkinUtils.isLightSkin()){
                divider.setBackgroundColor(Color.parseColor("#FAFAFA"));
            }else{
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Reflects the last successful load only.
     */
    @Override
    public boolean hasMore(){
        return hasNextPage;
    }

    /**
     * Page of the last request built, since nextPageIndex updates page before sending; 0 before
     * any request.
     */
    @Override
    public int getPageIndex(){
        return page;
    }

    /**
     * Tab type 2 gives entrance type 1, 3 and 4 give 3, 5 gives 6, anything else 0; e.g. tab type
     * 4 sends 3.
     */
    private int toEntranceType(int tabType) {
        if(tabType == 2) {
            return 1;
        } else if (tabType == 3 || tabType == 4) {
            return 3;
        } else if (tabType == 5) {
            return 6;
        } else {
            return 0;
        }
    }
}
