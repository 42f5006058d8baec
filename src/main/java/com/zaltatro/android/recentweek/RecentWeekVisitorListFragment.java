/*
 * Shows users returned by RecentWeekManager for the logged-in user, capped at 100, and opens a
 * user's profile on tap. Loading starts in onAttach, before any view exists, and the result
 * arrives through the RankCountCallback built in getRankManager. onFragmentFirstStart and that
 * callback each check whether the other already happened, so whichever comes second fills the
 * list. loadState and isDataLoaded carry the outcome between them. Loading, empty, network-error
 * and list views are toggled so one shows at a time, and the retry button re-runs the request from
 * the error view.
 */
package com.zaltatro.android.recentweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.android.recentweek.adapter.RecentWeekAdapter;
import com.zaltatro.android.recentweek.model.AuditionListResult;
import com.zaltatro.android.recentweek.model.RecentWeekUser;
import com.zaltatro.android.recentweek.util.CacheKeys;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewHolderUtils;

import java.util.ArrayList;

@FragmentId(id = 483130757)
public class RecentWeekVisitorListFragment extends DelegateFragment
{
    // 当前登录用户id
    private long currentUserId;//当前用户id
    // 访问总用户数
    private int visitorCount = 0;
    // 请求访客列表数据结果状态（0 无数据，1 网络错误，2 成功）
    private int loadState = -1;
    // 标记是否已经请求回数据
    private boolean isDataLoaded = false;

    // 标记Start回调是否被执行
    private boolean isStarted = false;

    // 访客列表View
    private ListView visitorListView;
    // 提示语
    private TextView emptyTipsView;

    // loading view
    private View loadingView;

    // empty view
    private View emptyContainer;
    // network error container
    private View networkErrorView;
    // retry button
    private Button retryButton;

    // 访客列表数据设置给的adapter
    private RecentWeekAdapter visitorAdapter;
    // 访客列表数据
    private ArrayList<RecentWeekUser> visitors = new ArrayList<>();
    // 最近一周听歌排行系统工具类
    private RecentWeekManager rankManager;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // loadVisitors requests the list for this id.
        currentUserId = UserPrefs.getValidUserId();
        Bundle arguments = getArguments();// 获取启动参数
        if (null != arguments){
            // Without arguments visitorCount stays 0, so any non-empty result is broadcast as a
            // change.
            visitorCount = arguments.getInt("visitorCount",0);
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Set first so that a callback arriving later updates the list itself. If the result is
        // already in, showListData shows it now.
        isStarted = true;
        showListData();//执行加载数据后，通知显示列表数据
    }

    private void checkNetworkAndLoad() {
        // When offline, the attempt is recorded as finished with state 1, so first start shows the
        // error view without any request being made.
        boolean curNetworkAvailable = CacheKeys.isNetworkAvailable(getContext(), true);
        if (!curNetworkAvailable) {//网络不可用
            loadState = 1;//联网失败
            isDataLoaded = true;
        } else {//有网络
            // State 2 is set before the request returns. A null or empty result still reaches the
            // 2 branch of showListData, and refreshListView then shows the empty view.
            loadState = 2;
            loadVisitors();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DebugLog.enabled) {
            DebugLog.log("RecentWeekVisitorListFragment","onAttach");
        }
        // The request starts on attach, ahead of view creation, so all view work waits for
        // showListData or the callback.
        checkNetworkAndLoad();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b6z, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initEmptyViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, where initEmptyViews located visitorListView.
        initListView();
    }

    private void initListView() {
        // The loading view stays up until showListData or the callback replaces it.
        showLoadingView();
        // The adapter is built on the same visitors list that the callback appends to.
        visitorAdapter = new RecentWeekAdapter(getContext(), visitors,this);
        visitorListView.setAdapter(visitorAdapter);
        visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                // position is used directly as an index into visitors.
                openVisitorProfile(position);
            }
        });
        visitorListView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollStateChange(int scrollState) {
                // Image loads pause on fling and resume on touch scroll or when the list comes
                // to rest.
                if (scrollState == SCROLL_STATE_FLING) {//快速滑动时，停止加载图片
                    Glide.with(RecentWeekVisitorListFragment.this).pauseRequests();
                } else {//手指拖动或停止滑动时，恢复加载图片
                    Glide.with(RecentWeekVisitorListFragment.this).resumeRequests();
                }
            }
        });
    }

    private void openVisitorProfile(int position) {
        // Ignores positions outside visitors; for example, position 3 in a three-item list does
        // nothing.
        if(null == visitors || visitors.size() <= 0||position >= visitors.size())
            return;
        final RecentWeekUser visitor = visitors.get(position);
        if(visitor != null){
            // Only id, nickname, picture and gender are copied into the profile, and source 0 goes
            // along in the bundle.
            final UserCenterProfile personalInfo = buildUserInfo(visitor);
            Bundle bundle = new Bundle();
            bundle.putSerializable("personal_info",personalInfo);
            bundle.putInt("source",0);
            NavigationUtils.openUserCenter((AbsFrameworkFragment) this,bundle);
        }
    }

    /**
     * 构建id,nickname,userPic,gender
     */
    private UserCenterProfile buildUserInfo(RecentWeekUser visitor){
        long userId = visitor.getUserId();
        String nickname = visitor.getNickname();
        String userPic = visitor.getPic();
        int gender = visitor.getGender();
        UserCenterProfile personalInfo = new UserCenterProfile();
        personalInfo.setUserId(userId);
        personalInfo.setTargetNickName(nickname);
        personalInfo.setTargetPic(userPic);
        personalInfo.setGender(gender);
        return personalInfo;
    }



    // 设置头部
    private void initTitleBar() {
        // Title and list delegates are enabled before initDelegates. The list delegate later
        // supplies the ListView used as visitorListView.
        enableTitleDelegate();
        enableListDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("最近听过的人");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleColorChangeable(false);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                finish(true);
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                if (getListDelegate() == null)
                    return;
                getListDelegate().scrollToTop();
            }
        });
    }

    // 初始化空视图及相关控件view
    private void initEmptyViews() {
        // 内容容器
        View contentView = findViewById(R.id.bki);
        // 空视图容器,文字提示
        emptyContainer = ViewHolderUtils.findView(contentView, R.id.bkh);
        emptyTipsView = (TextView) ViewHolderUtils.findView(emptyContainer, R.id.dhz);
        loadingView = ViewHolderUtils.findView(contentView, R.id.bkj);
        // 网络出错容器
        networkErrorView = ViewHolderUtils.findView(contentView, R.id.bkk);
        // The retry button sits inside networkErrorView, so it is reachable only while the error
        // view shows.
        retryButton = (Button) ViewHolderUtils.findView(networkErrorView, R.id.ml);
        // 访客列表
        visitorListView = getListDelegate().getListView();
        // 不显示headerview的分割线
        visitorListView.setHeaderDividersEnabled(false);
        // 去掉分割线
        visitorListView.setDivider(null);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        showLoadingView();
        // Re-checks the network: offline goes straight back to the error view, online re-requests,
        // and the callback shows the result.
        loadVisitors();
    }

    // 显示需要加载的列表数据(刷新view)
    private void showListData() {

        if (DebugLog.enabled) {
            DebugLog.log("RecentWeekVisitorListFragment","start showListData1");
        }
        // Nothing happens until a result or an offline failure is recorded. After that point the
        // callback does the display itself, because isStarted is now true.
        if (isDataLoaded) {
            if (loadState == 0) {
                showEmptyView();
            } else if (loadState == 1) {
                showErrorView();
            } else if (loadState == 2) {
                if (DebugLog.enabled) {
                    DebugLog.log("RecentWeekVisitorListFragment","start refreshVisitorListView1");
                }
                visitorAdapter.setData(visitors);
                refreshListView();
            }
        }
    }

    private void loadVisitors() {
        boolean curNetworkAvailable = CacheKeys.isNetworkAvailable(getContext(), true);
        if (!curNetworkAvailable) {
            showErrorView();
        } else {
            // The result comes back through the RankCountCallback created in getRankManager.
            getRankManager().fetchRankCountAndApply(currentUserId, new AuditionListResult(), 0);
        }
    }


    private RecentWeekManager getRankManager() {
        // Created once and reused across retries. releaseRankManager nulls it, so a later call
        // builds a new one.
        if (rankManager == null) {
            rankManager = new RecentWeekManager(getContext(), null, null, new RankCountCallback() {
                @Override
                public void onVisitorsLoaded(int fromWhere, ArrayList<RecentWeekUser> releRecentList) {
                    // 访客列表数据回调
                    if (releRecentList != null) {
                        // The broadcast uses the size before capping. 150 results broadcast 150
                        // but add only the first 100, and 0 results add nothing, so the list later
                        // shows the empty view.
                        int requestCount = releRecentList.size();
                        notifyVisitCountChanged(requestCount);//访客数更新
                        if (requestCount > 0 && requestCount <= 100){
                            visitors.addAll(releRecentList);
                        }else if (requestCount > 100) {
                            if (DebugLog.enabled){
                                DebugLog.log("RecentWeekVisitorListFragment","visitorList size is over 100");
                            }
                            // Each of the first 100 entries is inserted at its own index.
                            for (int index = 0;index<100;index++){
                                visitors.add(index,releRecentList.get(index));
                            }
                        }
                    }
                    // Marked loaded even when the list is null, so showListData still runs its
                    // state-2 branch.
                    isDataLoaded = true;
                    if (DebugLog.enabled) {
                        DebugLog.log("RecentWeekVisitorListFragment","mIsDataLoaded true");
                    }
                    // 如果start回调已经执行了,则去更新view
                    if (isStarted) {
                        if (DebugLog.enabled) {
                            DebugLog.log("RecentWeekVisitorListFragment","start showListData2");
                        }
                        // Before first start only the flag is set, and onFragmentFirstStart then
                        // does this display.
                        visitorAdapter.setData(visitors);
                        refreshListView();
                    }
                }
            });
        }
        return rankManager;
    }

    private void notifyVisitCountChanged(int requestCount){
        // 网络返回的和传输的不一致，说明人数更新,发广播通知
        if (requestCount != visitorCount) {
            // Opened with 5 and fetching 7 sends a broadcast carrying 7; equal sizes send nothing.
            Intent intent = new Intent("notify_update_visit_total_count");
            intent.putExtra("visit_total_count", requestCount);
            BroadcastHelper.sendBroadcast(intent, true);
        }
    }

    // 刷新显示访客列表
    private void refreshListView() {
        // An empty list falls through to the empty view even though loadState is 2.
        if (visitors != null && visitors.size() > 0) {
            if (visitorAdapter != null) {
                visitorAdapter.notifyDataSetChanged();
                showListView();
            }
        } else {
            showEmptyView();
        }
    }

    // 显示空视图
    private void showEmptyView() {
        // Like the other show methods, this leaves only one of the four containers visible, here
        // the empty one with its tip text.
        emptyTipsView.setText(getResources().getString(com.zaltatro.common.R.string.kg_recent_week_visitorlist_empty_tips));
        emptyTipsView.setVisibility(View.VISIBLE);
        // 显示空view
        emptyContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        visitorListView.setVisibility(View.GONE);
    }

    /**
     * Only the network-error container with the retry button stays visible.
     */
    private void showErrorView() {
        emptyContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        visitorListView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        emptyContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        visitorListView.setVisibility(View.GONE);
    }

    // 显示访客列表
    private void showListView() {
        emptyContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        visitorListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are nulled after release, so getRankManager and initListView build new ones
        // when next needed.
        releaseRankManager();
        releaseAdapter();
    }

    private void releaseRankManager() {
        if (rankManager != null) {
            // Clears the manager's subscriptions before it is dropped.
            rankManager.clearSubscriptions();
            rankManager = null;
        }
    }

    private void releaseAdapter() {
        if (visitorAdapter != null) {
            visitorAdapter.clearData();
            visitorAdapter = null;
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        // Together with hasMenu, this keeps the menu and the playing bar off this page.
        return false;
    }
}
