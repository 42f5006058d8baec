/*
 * Shows one tab of a user's album page as a three-column pull-to-refresh grid that loads page by
 * page through AlbumMineBasePresenter. onViewCreated reads the arguments, then initViews builds
 * the presenter, status views, refresh header, adapter and listeners, and fires the first request
 * for page 1 with action 0. requestPageData sends a request only when none is in flight.
 * refreshPageData takes a loaded list, resets or advances currentPage, sets noMoreData, picks the
 * loading, failure, empty or content view and clears isRequesting. Tab counts and the viewed
 * user's info go through the parent callback, and subclasses supply the tab type.
 */
package com.zaltatro.android.albumsquare.square.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.albumsquare.square.adapter.AlbumMineAdapter;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.entity.AlbumMineEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.mine.presenter.AlbumMineBasePresenter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.dynamics.widget.recyclerview.LoadMoreScrollListener;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

public abstract class AlbumMineTabBaseFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Created in initViews and released in onDestroyView, so it is only usable while the view
     * exists; a new one is built each time the view is recreated.
     */
    private AlbumMineBasePresenter presenter;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    protected AlbumMineAdapter adapter;
    private View loadingView;
    private KGLoadFailureCommonView1 loadFailureView;
    private LoadInfo statusController;
    private View emptyView;
    /**
     * Set when a load-more returns nothing new, which stops further load-more requests; cleared by
     * the initial load and by pull-to-refresh.
     */
    private boolean noMoreData = false;
    /**
     * Last page shown: load-more asks for currentPage + 1, and the initial load and refresh reset
     * it to 1.
     */
    private int currentPage = 1;
    /**
     * Guards against parallel requests: set in requestPageData and cleared only at the end of
     * refreshPageData, so until that runs every later request is dropped.
     */
    private boolean isRequesting = false;
    /**
     * May be null, in which case tab counts are never updated and getParentArguments returns null.
     */
    private AlbumMineMainFragment.TabCountListener parentCallback;

    /**
     * True when the page belongs to another user; it limits invalid items to a toast and takes
     * author info from the parent bundle.
     */
    private boolean isGuest = false;
    private long currentUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("xkr", "AlbumMineWorkFragment onCreateView");
        // 创建视图
        View view = inflater.inflate(R.layout.d5, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化
        readArguments();
        // readArguments must come first because initViews sends the first request, which uses
        // currentUserId and isGuest.
        initViews(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 读取传参
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, isGuest stays false and currentUserId keeps its field default of 0.
        if (bundle != null) {
            isGuest = bundle.getBoolean("key_guest", false);
            // Falls back to -1 when the key is missing.
            currentUserId = bundle.getLong("key_user_id", -1);

            // 如果是自己的页面，则始终使用最新的用户id
            if(!isGuest){
                // On the user's own page, the passed id is replaced by the logged-in id each time
                // the view is created.
                currentUserId = UserPrefs.getValidUserId();
            }

            if (DebugLog.enabled)  DebugLog.log("AlbumMineTabBaseFragment", "是否为客态页：" + isGuest + ", mCurrUserId:" + currentUserId);
        }
    }

    /**
     * 初始化UI
     */
    private void initViews(View rootView, Bundle savedInstanceState) {
        presenter = new AlbumMineBasePresenter(this);
        // Follow state is requested before the list, and its result reaches the adapter through
        // updateAdapterStatus.
        presenter.loadFollowState();

        // Must run before showLoading, which uses loadingView, statusController and emptyView.
        initStatusViews();

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.ezl);

        refreshView.setFriction(1.8f);
        // Only pull-down is enabled, so paging comes from the scroll listener and not from
        // pull-up.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        initRefreshHeader();

        recyclerView = (RecyclerView) refreshView.getRefreshableView();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setHasFixedSize(true);
        adapter = new AlbumMineAdapter(this, getTabType());
        adapter.setOnItemClickListener(new AlbumMineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, AlbumMineEntity entity) {
                if(DebugLog.enabled){
                    DebugLog.log("AlbumMineTabBaseFragment", "onItemClick position = " + position + ", entity = " + entity + ", mIsGuest = " + isGuest);
                }

                // 不可播放的视频
                if(!AlbumSquareUtil.isSupportedType(entity.video_status)){

                    if(isGuest){
                        ToastMaker.makeText(getContext(), "视频已失效", Toast.LENGTH_SHORT).show();
                    }else {
                        AlbumSquareUtil.showDeleteConfirm(getContext(), entity, "视频已失效", getTabType() == 0, new AlbumSquareUtil.ActionCallback(){

                            @Override
                            public void onConfirm() {
                                // 需要实时删除
                                adapter.removeItem(position);
                                notifyParentUpdated();
                            }
                        });
                    }
                }else{
                    // 点击后播放
                    if (getTabType() == 0) {
                        if (isGuest) {
                            // 补充对方用户的id,昵称,头像
                            Bundle bundle = getParentArguments();
                            if (bundle != null) {
                                entity.userid = bundle.getLong("userid");
                                entity.nickname = bundle.getString("nickname");
                                entity.header = bundle.getString("header");
                            }
                        } else {
                            entity.userid = UserPrefs.getValidUserId();
                            entity.nickname = UserPrefs.getNickname();
                            entity.header = UserPrefs.getUserAvatar();
                        }
                    }

                    ArrayList<AlbumVideoEntity> dataList = new ArrayList<>();
                    dataList.add(entity);
                    // The player gets type 2 for tab 0 and 3 for any other tab.
                    int type = getTabType() == 0 ? 2 : 3;

                    Bundle bundle = getParentArguments();
                    // Bundle.getLong returns 0 when the key is absent, so videoUserId is 0 both
                    // then and when there is no parent bundle.
                    long videoUserId = bundle != null ? bundle.getLong("userid") : 0;

                    AlbumSquareUtil.toAlbumSVPlayFragment(AlbumMineTabBaseFragment.this, dataList, type, 0L, videoUserId);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        setListeners();

        // The first screen shows loading, then requests page 1 as action 0, the same path that
        // retry uses.
        showLoading();
        requestPageData(1, 0);
    }

    /**
     * 初始化下拉刷新属性
     */
    private void initRefreshHeader(){
        // 配置下拉刷新文字
        XCommonLoadingLayout loadingLayout = (XCommonLoadingLayout) refreshView.getHeaderLayout().findViewById(R.id.fbx);
        loadingLayout.setTextColor(getResources().getColor(R.color.skin_secondary_text));
        loadingLayout.setLoadingColors(getResources().getColor(R.color.a6w),
                getResources().getColor(R.color.a6w),
                getResources().getColor(R.color.a6v),
                getResources().getDrawable(R.drawable.lv));
        // Skinning is turned off so the colours set above stay in place.
        loadingLayout.setSkinEnable(false);
    }

    private void initStatusViews(){
        loadingView = findViewById(R.id.c6p);

        loadFailureView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        // A tap on the failure view goes through onClick to onRetryClick.
        loadFailureView.setOnClickListener(this);
        statusController = LoadReporter.newBuilder()
                .setFailureView(loadFailureView)
                .build();

        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        TextView tv_empty = (TextView) emptyView.findViewById(R.id.dhz);
        tv_empty.setText("暂无相关内容");
        tv_empty.setTextColor(Color.BLACK);
        tv_empty.setVisibility(View.VISIBLE);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KgDataRecylerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KgDataRecylerView> refreshView) {

                if (DebugLog.enabled)  DebugLog.log("AlbumMineTabBaseFragment", "onPullDownToRefresh");
                // Pull-down always reloads page 1 as action 1; if a request is already running,
                // requestPageData just ends the spinner.
                requestPageData(1, 1);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KgDataRecylerView> refreshView) {

            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {

            @Override
            public void onLoadMore() {
                super.onLoadMore();

                if (DebugLog.enabled)  DebugLog.debug("AlbumMineTabBaseFragment", "滑到底部 mCurrPage = " + currentPage);

                // Load-more is skipped once noMoreData is set; otherwise it asks for the next
                // page, still subject to the isRequesting guard.
                if(!noMoreData){
                    requestPageData(currentPage + 1, 2);
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 创建布局管理器
     *
     * @return 三列的网格布局管理器
     */
    private GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        return layoutManager;
    }

    /**
     * The four show methods switch between loading, failure, empty and content states, and each of
     * them hides the empty view except showEmpty.
     */
    public void showLoading() {
        // loading页
        loadingView.setVisibility(View.VISIBLE);
        statusController.notifyContentShown();

        emptyView.setVisibility(View.INVISIBLE);
    }

    public void showLoadFailure() {
        loadingView.setVisibility(View.INVISIBLE);
        statusController.showLoadFailed();

        emptyView.setVisibility(View.INVISIBLE);
    }

    public void showEmpty() {

        // 加载成功
        loadingView.setVisibility(View.INVISIBLE);
        statusController.notifyContentShown();

        emptyView.setVisibility(View.VISIBLE);
    }

    public void showContent() {

        // 加载成功
        loadingView.setVisibility(View.INVISIBLE);
        statusController.notifyContentShown();
        // Only the content state also marks the status controller as succeeded.
        statusController.succeed();

        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * 请求分页数据
     *
     * @param pageIndex 请求的页面索引
     * @param actionType 触发动作类型 0：默认进入页面 1：下拉刷新 2：上拉加载更多
     */
    public void requestPageData(int pageIndex, int actionType) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumMineTabBaseFragment", "requestPageData pageIndex =" + pageIndex + ", actionType =" + actionType);
        }
        // A request made while another runs is dropped, but for a pull-refresh the spinner is
        // ended so it does not stay open.
        if (!isRequesting) {
            isRequesting = true;
            presenter.requestAlbumPage(pageIndex, getTabType(), actionType, currentUserId, isGuest);
        } else if (actionType == 1) {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * 刷新分页数据
     *
     * @param list       数据
     * @param actionType 触发动作类型 0：默认进入页面 1：下拉刷新 2：上拉加载更多
     * @param notifyType  需要更新的类型
     */
    public void refreshPageData(ArrayList<AlbumMineEntity> list, int actionType, int notifyType) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumMineTabBaseFragment", "refreshPageData list =" + list + ", actionType =" + actionType);
        }

        // Actions 0 and 1 replace the list and reset paging to page 1, while action 2 appends
        // after filtering. A null list means failure and an empty list means no content.
        switch (actionType) {
            case 0: // 默认进入页面
                notifyParentDataChanged(notifyType);

                noMoreData = false;
                currentPage = 1;

                if (list == null) {
                    showLoadFailure();
                }else if(list.size() == 0){
                    showEmpty();
                } else {
                    if(adapter != null) adapter.setData(list);
                    showContent();
                }
                break;
            case 1: // 下拉刷新
                notifyParentDataChanged(notifyType);

                noMoreData = false;
                currentPage = 1;

                // 数据返回完毕
                refreshView.onRefreshComplete();

                // A failed refresh keeps what is already shown: with 12 items on screen the grid
                // stays and no failure view appears, and only an empty adapter switches to the
                // failure view.
                if (list == null) {
                    if(adapter != null && adapter.getItemCount() == 0) {
                        showLoadFailure();
                    }
                } else if(list.size() == 0){
                    // An empty refresh result clears the grid through setData before the empty
                    // view is checked.
                    if(adapter != null) adapter.setData(list);
                    if(adapter != null && adapter.getItemCount() == 0) {
                        showEmpty();
                    }
                }  else {
                    if(adapter != null) adapter.setData(list);
                    showContent();
                }
                break;
            case 2: // 加载更多
                // If there is no adapter, nothing is appended and currentPage does not change.
                if (adapter != null) {
                    // Items whose ids are already in the adapter are filtered out, so a page made
                    // only of duplicates gives an empty result and is treated as the end of the
                    // data.
                    AlbumSquareUtil.filterVideos(list, adapter.getVideoIds(), false, new AlbumSquareUtil.ResultCallback<AlbumMineEntity>() {
                        @Override
                        public void onResult(ArrayList<AlbumMineEntity> entityArrayList) {

                            noMoreData = false;

                            // On null, noMoreData stays false, so the next scroll to the bottom
                            // tries the same page again. currentPage only advances when new items
                            // are actually appended, for example from 3 to 4.
                            if (entityArrayList == null) {
                                ToastUtils.showError(getActivity(), "获取数据失败，请稍后再试");
                            } else if (entityArrayList.size() == 0) {
                                if (DebugLog.enabled) DebugLog.log("AlbumMineTabBaseFragment", "无新数据");
                                noMoreData = true;
                                ToastUtils.showMessage(getContext(), "已加载全部数据");
                            } else {
                                currentPage++;
                                if(adapter != null) adapter.appendData(entityArrayList);
                            }
                        }
                    });
                }
                break;
        }

        isRequesting = false;
    }

    /**
     * 重试
     *
     * @param view 被点击的视图
     */
    public void onRetryClick(View view) {

        // Only the failure view triggers a retry, and other clicks are ignored.
        if (view.getId() == R.id.d5n) {

            DebugLog.log("AlbumMineTabBaseFragment", "点击重试");

            // Retry stops at the first failed check, network first and then online mode, without
            // touching the current state.
            if (!SystemUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showMessage(getActivity(), "未找到可用的网络连接");
                return;
            }
            if (!UserPrefs.isOnlineMode()) {
                SystemUtils.showOfflineModeDialog(getActivity());
                return;
            }

            showLoading();

            // 请求数据
            requestPageData(1, 0);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking errors are swallowed so that the retry below still runs.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable t) {

        }

        onRetryClick(view);
    }

    /**
     * Selects the tab: it is passed to the adapter and presenter, keys the parent's counts, and
     * decides author filling and the player type.
     */
    abstract int getTabType();

    /**
     * 通知TAB宿主更新UI
     *
     * @param notifyType 类型
     */
    private void notifyParentDataChanged(int notifyType){
        if(parentCallback != null){
            // The parent receives the tab type and the notify type that came with the loaded data.
            parentCallback.updateTabCount(getTabType(), notifyType);
        }
    }

    /**
     * 删除更新视频列表
     */
    protected void notifyParentUpdated() {
        if(parentCallback != null){
            // Called after a single item is removed locally, either through delete confirmation
            // or, in the subclass, through a delete event.
            parentCallback.decreaseTabCount(getTabType());
        }
    }

    /**
     * 获取上层界面传入的参数
     */
    protected Bundle getParentArguments(){
        if(parentCallback != null){
            // Holds the viewed user's userid, nickname and header, which are read when an item is
            // played.
            return parentCallback.getUserInfoBundle();
        }
        return null;
    }

    public void setParentCallback(AlbumMineMainFragment.TabCountListener listener) {
        this.parentCallback = listener;
    }

    /**
     * 更新粉丝UI
     *
     * @param isFollow  是否已关注
     * @param followNum 粉丝数
     */
    public void updateAdapterStatus(boolean isFollow, String followNum) {
        if(adapter != null){
            // The follow state and follower count are handed to the adapter, which may not exist
            // yet before initViews.
            adapter.updateFollowState(isFollow, followNum);
        }
    }
}
