/*
 * Shows the signed-in user's own comments as a tab built on UserCommentFragment, bound to the id
 * from UserPrefs. Loading starts in loadOnShow and continues through loadMoreData and loadComments
 * on a CommentListPresenter, whose callbacks (onTitleData, onExtraData, onEntitiesInserted,
 * onEntitiesLoaded, onCacheReady) cast the adapter to MineCommentListAdapter and update it. Two
 * flags, statsEnabled and trackOnResume, are switched by tab visibility and the fragment lifecycle
 * and gate reportPageShow, which opens a "mine_comments" stay record that removeStat closes.
 * reportExposure reports the global ids of on-screen playlist rows, each id once until a
 * GoHotConfig event clears the shared set.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentListPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntityCombiner;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentStatistics;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.adapter.CommentAdapter;
import com.zaltatro.android.app.player.comment.adapter.MineCommentListAdapter;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.detail.UserCommentsPresenter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.android.app.player.event.GoHotConfig;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The tab works in three modes: bound to the current user through refreshUserInfo, emptied through
 * resetComments, and reloaded when comments run out after a delete.
 */
@FragmentId(value = 839155359)
public class MineUserCommentTabDelegate extends UserCommentFragment {

    // 是否允许上报统计
    private boolean statsEnabled = true;
    // 是否允许恢复时上报
    private boolean trackOnResume = false;

    /**
     * Global ids already sent in an exposure report; reportExposure skips any id found here, and
     * only onEventMainThread(GoHotConfig) empties the set.
     */
    private Set<String> exposedGids = new HashSet<>();

    /**
     * onActivityCreated 之后为 true
     */
    protected boolean viewCreated = false;

    /**
     * Set by initEmptyView from setupEmptyState, so it stays null until that has run; only
     * showEmptyView makes it visible, and hideLoading, onListReady, onPageShow and onTabHidden
     * hide it.
     */
    protected View emptyView;

    /**
     * Returns the list presenter from createListPresenter.
     */
    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment hostFragment,
                                                   String requestHash,
                                                   String childrenId,
                                                   String childrenName) {
        return createListPresenter(hostFragment, requestHash, childrenId, childrenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baz, container, false);
    }

    @Override
    protected void initCommentAdapter() {
        commentAdapter = new MineCommentListAdapter(getHostFragment(), listView, menuListener, userId);
    }

    /**
     * Of the arguments, only hostFragment is read: hash, child id and child name come from this
     * fragment's own fields, the fifth constructor argument is null and userId is passed last.
     */
    protected CommentListPresenter createListPresenter(CommentsFragment hostFragment, String requestHash,
                                                       String childrenId, String childrenName) {
        CommentListPresenter presenter = new CommentListPresenter(hostFragment, this.requestHash, this.childrenId,
                this.childrenName, null, userId);
        return presenter;
    }

    @Override
    protected void openCommentDetail(CommentEntity commentEntity, String openSource) {
        // Every open through this overload is sent on with isPraise true, so it is recorded with
        // the reply label below.
        openCommentDetail(commentEntity, true);
    }

    @Override
    protected void openCommentDetail(CommentEntity commentEntity, boolean isPraise) {
        super.openCommentDetail(commentEntity, isPraise);
        // The statistic is reported after the base class has opened the detail.
        CommentStatistics.reportComment(isPraise ? "点击回复" : "点击进入评论详情页");
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The empty-state text set in setupEmptyState would otherwise keep the previous skin's
        // color; it is looked up again because it may not be in the layout.
        TextView tv = (TextView) findViewById(R.id.dhz);
        if (tv != null) {
            tv.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }


    @Override
    protected void initUserInfo() {
        getArguments();
        // 当前用户 id
        userId = UserPrefs.getValidUserId();
        // 初始化 nickname
        if (userId == UserPrefs.getValidUserId()) {
            // The nickname is fixed to the label for the current user.
            nickname = "我";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view as ready, so setUserVisibleHint starts handling stats only from here on.
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes that arrive before onActivityCreated only reach the base class; they
        // do not touch stats.
        if (viewCreated) {
            setStatsEnabled(isVisibleToUser);
            if (isVisibleToUser) {
                // Passing false skips the MainFragmentContainer check in reportPageShow, so a tab
                // that becomes visible starts a stay record whenever stats are enabled and a user
                // is logged in.
                reportPageShow(false);
            } else {
                removeStat();
            }
        }
    }

    /**
     * 以当前登录用户刷新用户信息，列表为空时重新加载
     */
    public void refreshUserInfo() {
        // The id is pushed into the adapter and the presenter only when they are those subtypes,
        // so both keep filtering by the same user.
        userId = UserPrefs.getValidUserId();
        nickname = "我";

        if (getAdapter() instanceof CommentAdapter) {
            ((CommentAdapter) getAdapter()).setUserId(userId);
        }
        if (getController() instanceof UserCommentsPresenter) {
            ((UserCommentsPresenter) getController()).setUserId(userId);
        }

        // 1.刷新列表
        if (getAdapter() != null && getController() != null && getAdapter().getCount() <= 0) {
            // A reload happens only when the list is empty, and it starts at page 1; rows already
            // shown are kept.
            getController().setPageIndex(1);
            getController().loadInitial();
        }
    }

    /**
     * 清空用户信息与列表，展示空视图
     */
    public void resetComments() {
        // The id is set to 0 and the nickname emptied, and both are pushed to the adapter and
        // presenter the same way as in refreshUserInfo.
        userId = 0;
        nickname = "";

        if (getAdapter() instanceof CommentAdapter) {
            ((CommentAdapter) getAdapter()).setUserId(userId);
        }
        if (getController() instanceof UserCommentsPresenter) {
            ((UserCommentsPresenter) getController()).setUserId(userId);
        }

        // 1.清空列表 - 我的
        if (getAdapter() != null) {
            // The rows are cleared and the adapter notified before the empty view is shown, so old
            // comments do not stay visible behind it.
            getAdapter().clear();
            getAdapter().notifyDataChanged();
        }

        CommentCheckHelper.onPagePause(getHostFragment());

        // 2.设置空视图缺省
        showEmptyView();

        // Ends the stay record so no time is counted while the tab is empty.
        removeStat();
    }

    @Override
    protected void setupEmptyState() {
        super.setupEmptyState();

        // 删除最下面增加的空白条
        if (refreshListView != null) {
            // The cast requires the list's layout params to be MarginLayoutParams. The margin is
            // set to 0 here, and onEventMainThread(MusicFeeEvent) later sets it to 30dp or 0
            // depending on the bar.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refreshListView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            refreshListView.requestLayout();
        }

        // This must run before any hide or show call, because it is what assigns emptyView.
        initEmptyView();

        // 隐藏空视图的图片
        PlayerUtils.setViewsVisible(false, new View[]{findViewById(com.zaltatro.common.R.id.common_empty_imageview)});

        TextView text = (TextView) findViewById(R.id.dhz);
        if (text != null) {
            text.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // The text tells the user they have no comments yet and should go listen to songs and
            // post some.
            text.setText("你还没有评论内容，快去听歌发评论吧");
        }
    }


    @Override
    public void hideLoading() {
        super.hideLoading();
        // Besides hiding the empty view, this turns pull-to-refresh off, so refreshing comes only
        // from code paths such as loadComments.
        PlayerUtils.setViewsVisible(false, new View[]{emptyView});
        if (refreshListView != null) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void onListReady() {
        super.onListReady();
        PlayerUtils.setViewsVisible(false, new View[]{emptyView});
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        PlayerUtils.setViewsVisible(false, new View[]{emptyView});
    }

    @Override
    public void onTabHidden() {
        super.onTabHidden();
        PlayerUtils.setViewsVisible(false, new View[]{emptyView});
    }

    /**
     * The header views, the failure view and the footer loading layout are hidden first, each only
     * when present, so the empty view is the only content left showing.
     */
    public void showEmptyView() {
        // 1.隐藏头部
        if (localIconView != null) {
            localIconView.setVisibility(View.GONE);
        }
        if (singerNameView != null) {
            singerNameView.setVisibility(View.GONE);
        }
        if (loadFailureView != null) {
            loadFailureView.setVisibility(View.GONE);
        }
        if (downloadLayout != null) {
            downloadLayout.setVisibility(View.GONE);
        }

        PlayerUtils.setViewsVisible(true, new View[]{emptyView});
    }

    public void initEmptyView() {
        // If either the empty view or the login button is missing, no click listener is attached;
        // emptyView is still assigned, possibly null.
        emptyView = findViewById(R.id.jb8);
        if(emptyView == null){
            return;
        }
        View loginButton = findViewById(R.id.v_);
        if(loginButton == null){
            return;
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any error from click tracking is caught and dropped, so the login screen still
                // opens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onLoginClick(v);
            }
           public void onLoginClick(View v) {
               startLogin();
           }
        });
    }

    @Override
    public void onEntityPosition(CommentEntity commentEntity, int position) {
        if (adapter == null || adapter.getNormalComments() == null) {
            return;
        }
        if (position != -1) {
            adapter.getNormalComments().add(position, commentEntity);
        } else {
            adapter.getNormalComments().add(commentEntity);
        }
        adapter.notifyDataChanged();
    }

    @Override
    public boolean canHandleResult(CommentResult entity) {
        if (entity != null && !TextUtils.isEmpty(entity.contributionVal)) {
            CommentEntity contributionEntity = new CommentEntity();
            CmtContributeBean bean = new CmtContributeBean();
            bean.val = entity.contributionVal;
            contributionEntity.contributeBean = bean;
            // View type 15 marks the contribution row; it is used here both to build the new row
            // and to find old ones.
            contributionEntity.specialViewType = 15;

            if (adapter != null) {
                // 1.删除已有的贡献值数据
                if (CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
                    // Old type-15 rows are removed through the iterator, which avoids
                    // ConcurrentModificationException while looping.
                    for (Iterator<CommentEntity> it = adapter.getNormalComments().iterator(); it.hasNext(); ) {
                        CommentEntity en = it.next();
                        if (en != null && en.specialViewType == 15) {
                            it.remove();
                        }
                    }
                }

                // 2.增加新的贡献值
                adapter.getNormalComments().add(0, contributionEntity);
            }
            return true;
        }
        return false;
    }

    private void startLogin() {
        KGSystemUtil.startLoginFragment(getContext(), false, "评论");
    }

    @Override
    public void loadOnShow() {
        // 0.检查是否可用
        if (!MusicZoneUtils.checkAvailable(getContext(), true)) {
            return;
        }

        // 1.已登录时加载
        if(UserPrefs.hasValidUser()) {
            this.initAdapter();

            adapter.setActionListener(commentListener);

            controller.loadInitial();
        }
    }

    @Override
    public void loadMoreData() {
        // When no user is logged in, the method does nothing at all.
        if(UserPrefs.hasValidUser()) {
            if (!MusicStoreUtils.isAvailable(getContext())) {
                // With the music store unavailable, the footer indicator is hidden and the
                // loading-more flag is cleared, so the presenter does not stay marked as loading.
                singerNameView.setVisibility(View.GONE);
                controller.setLoadingMore(false);
                return;
            }

            // 1.该类型的条目没有更多数据时结束加载
            int position = adapter.findPositionByType(17);
            CommentEntity buyCmt = adapter.getEntityAt(position);
            // Loading stops only when the entity found for type 17 really has that type and
            // reports hasMore false; if there is no such entity, loading goes on.
            if (buyCmt != null && buyCmt.specialViewType == 17 && !buyCmt.hasMore) {
                singerNameView.setVisibility(View.GONE);
                controller.setLoadingMore(false);
                return;
            }

            // 2.加载更多时显示图标
            PlayerUtils.setViewsVisible(true, new View[]{singerNameView});
            if (downloadLayout != null) {
                CommonLoadingView loadingView = (CommonLoadingView) downloadLayout.findViewById(R.id.dcl);
                if (loadingView != null) {
                    loadingView.startLoading();
                }
            }

            // 3.加载下一页
            ((CommentListPresenter) controller).loadMoreComments();
        }
    }

    /**
     * 刷新全部评论，不重置页码
     */
    public void refreshComments2() {
        // Passes false, so the page index is kept and loadNewComments continues from the current
        // page.
        loadComments(false);
    }

    public void loadComments(boolean forceRefresh) {
        // 1.判断音乐库是否可用
        if (!MusicStoreUtils.isAvailable(getContext())) {
            return;
        }

        // 2.重置加载页码
        if (forceRefresh) {
            // A forced refresh resets the page index before the request, so loading starts again
            // from the first page.
            controller.resetPageIndex();
        }

        // 3.请求数据
        ((CommentListPresenter) controller).loadNewComments();
    }

    @Override
    public void onTitleData(String data) {
        ((MineCommentListAdapter) adapter).updateItemOfType(16, data);
    }

    @Override
    public void onTabChanged(int page, boolean isPave) {
        ((MineCommentListAdapter) adapter).toggleFoldSection(page, isPave);
    }

    @Override
    public void hideTagIcon() {
        PlayerUtils.setViewsVisible(false, new View[]{singerNameView});
    }

    @Override
    public void onDynamicInfo(DynamicInfoEntity entity) {
        // The entity itself must not be null. An empty or null list only hides loading; a
        // non-empty one is appended, shown, and then checked for exposure so the new on-screen
        // rows are counted.
        if (entity.list == null || entity.list.size() < 1) {
            hideLoading();
        } else {
            adapter.addNormalComments(entity.list);
            adapter.notifyDataChanged();
            hideLoading();

            // 触发一次曝光上报
            reportExposure(getListView());
        }
    }

    @Override
    public void onExtraData(CommentResult entity) {
        // Returns early when the result is null or has no extra comments.
        if (entity == null || !CollectionUtils.isNotEmpty(entity.extraComments)) {
            return;
        }
        // The extra comments go in at the position of the type-19 row, which must be a valid index
        // for addAll; the same list is then also handed to addMyComments.
        int position = adapter.findPositionByType(19);
        adapter.getNormalComments().addAll(position, entity.extraComments);
        adapter.notifyDataChanged();

        ((MineCommentListAdapter) adapter).addMyComments(entity.extraComments);
    }

    @Override
    public void onEntitiesInserted(List<? extends CommentEntity> entityList, int pos) {
        // Each of these presenter callbacks does nothing without an adapter and otherwise passes
        // the work to MineCommentListAdapter.
        if (adapter == null) {
            return;
        }
        ((MineCommentListAdapter) adapter).insertMyComments(entityList, pos);
    }

    @Override
    public void onEntitiesLoaded(List<? extends CommentEntity> entityList) {
        if (adapter == null) {
            return;
        }
        ((MineCommentListAdapter) adapter).addFollowedComments(entityList);
    }

    @Override
    public void onCacheReady() {
        if (adapter == null) {
            return;
        }
        ((MineCommentListAdapter) adapter).clearComments();
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);

        // The scroll event and the exposure check run only when scrolling comes to rest, not on
        // every scroll step.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MINE_COMMENT_SCROLL));

            // 滚动触发曝光计数
            reportExposure(view);
        }
    }

    // 进行展现上报
    private void reportExposure(AbsListView view) {
        // Walks positions from the first visible one up to, but not including, the last visible
        // one. For each row it finds a global id and name, skips rows that are off the bottom of
        // the screen or already reported, and sends all new ids in one event.
        if (adapter == null) {
            return;
        }

        // The cutoff is screen height minus status bar height; for example, with a 1920 screen and
        // a 60 status bar, a row whose top is at y 1900 is past 1860 and skipped.
        int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        int statusBarHeight = DeviceUtil.getStatusBarHeight();// 手机系统状态栏高度，一般是手机上面的电池栏
        int firstVisibleItemPos = view.getFirstVisiblePosition();
        int lastVisibileItemPos = view.getLastVisiblePosition();

        String globalId;
        String specialName;
        StringBuilder sb = new StringBuilder();
        for (int i = firstVisibleItemPos; i < lastVisibileItemPos; i ++) {
            // Positions beyond the adapter's count are skipped.
            if(i >= adapter.getCount()){
                continue;
            }

            CommentEntity entity = adapter.getEntityAt(i);
            if(entity == null){
                continue;
            }

            // Rows with this module code take their id and name from the special fields; all other
            // rows need a playlist with a non-empty gid.
            if("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(entity.moduleCode)){
                globalId = entity.specialGlobalId;
                specialName = entity.getSpecial_child_name();
            }else {
                if (entity.getContent() == null || entity.getContent().getPlaylist() == null || TextUtils.isEmpty(entity.getContent().getPlaylist().getGid())) {
                    continue;
                }
                globalId = entity.getContent().getPlaylist().getGid();
                specialName = entity.getContent().getPlaylist().getName();
            }

            // 1.有 globalId 才上报
            if (TextUtils.isEmpty(globalId)) {
                continue;
            }

            DebugLog.d("devPlaylistExposea=12086", "name:" + entity.getContentStr() + " ** specialName:" + specialName + " ** globalId:" + globalId);

            // 2.当前view 在屏幕可视范围内
            int[] local = new int[2];
            // getChildAt indexes only the attached children, so position i is mapped by
            // subtracting the first visible position and adding the header count. If no child is
            // found, the height check is skipped and the row is still counted.
            View childView = getListView().getChildAt(getListView().getHeaderViewsCount() + i - firstVisibleItemPos);
            if (childView != null) {
                childView.getLocationInWindow(local);// x,y
                if (local[1] > screenHeight - statusBarHeight) {
                    continue;
                }
            }
            // The set is checked first, so an id reported before is left out of this and later
            // reports.
            if (!exposedGids.contains(globalId)) {
                exposedGids.add(globalId);
                // Each id is written as id, colon, comma; for example ids a and b give "a:,b:,".
                sb.append(globalId);
                sb.append(":");
                sb.append(",");
            }
        }

        if(!TextUtils.isEmpty(sb)){
            // The trailing comma is dropped, so "a:,b:," becomes "a:,b:" before it is sent as
            // svar1.
            sb.deleteCharAt(sb.length() - 1);
            EasyTraceEvent event = PlaylistStatHelper.buildEvent("我首页-评论列表", "歌单");
            EasyTraceTask task = new EasyTraceTask(event);
            task.setFo("我的/音乐/评论tab");
            task.setSvar1(sb.toString());
            StatisticsReporter.report(task);
        }

    }

    public void onEventMainThread(MusicFeeEvent event) {
        if (refreshListView != null) {
            // The list's bottom margin is set to 30dp while the bar is shown and 0 otherwise.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refreshListView.getLayoutParams();
            refreshListView.requestLayout();
            layoutParams.bottomMargin = event.isBarShown() ? DisplayUtils.dip2px(30f) : 0;
        }
    }

    /**
     * Emptying the set lets every on-screen id be reported again on the next exposure pass.
     */
    public void onEventMainThread(GoHotConfig config) {
        // 上报展现计数缓存清空
        exposedGids.clear();
    }

    /**
     * 删除评论成功之后的回调
     *
     * @param entity
     */
    @Override
    protected void onCommentDeleted(CommentEntity entity) {
        // Only runs with a MineCommentListAdapter. The comment is removed from the UI, then from
        // the presenter cache, and then the title row is updated from the presenter.
        if (adapter instanceof MineCommentListAdapter) {
            // 1.从界面上删除被删除的评论回复
            ((MineCommentListAdapter) adapter).removeMyComment(entity);

            // 2.删除缓存 - 我的
            ((CommentListPresenter) controller).removeFromCache(entity);
            // 3.更新标题数据
            onTitleData(((CommentListPresenter) controller).isInnerListOfCurrentTab());

            // 4.评论删完了 - 我的
            List<CommentEntity> data = ((MineCommentListAdapter) adapter).getExtraComments();
            // When the adapter's extra-comment list is null or down to a single entry, the list is
            // fetched again with a forced refresh from the first page.
            if (data == null || data.size() == 1) {
                // 重新拉取服务器的评论列表 - 我的
                this.loadComments(true);
            }
        }
    }

    // 硬编码值
    @Override
    protected String getSourceCount() {
        // The same label is used as the fo value of the exposure report.
        return "我的/音乐/评论tab";
    }

    @Override
    public void onNameClick(CommentEntity msg) {
        // Only the statistic is reported here; unlike onNicknameTapped, this does not call super.
        CommentStatistics.reportComment("用户昵称");
    }

    @Override
    public void onAvatarClick(CommentEntity msg) {
        CommentStatistics.reportComment("用户头像");
    }

    @Override
    protected void playCommentMedia(CommentEntity msg, String shareBmpPath) {
        super.playCommentMedia(msg, shareBmpPath);
        CommentStatistics.reportComment("点击分享");
    }

    @Override
    public void onCombinerPosted(CommentEntityCombiner listener) {
        super.onCombinerPosted(listener);
        CommentStatistics.reportComment("点击进入评论列表页");
    }

    @Override
    protected void reportPageShow(boolean eventFromResume) {
        // A report triggered from resume goes ahead only when the current fragment is a
        // MainFragmentContainer.
        if (eventFromResume && !(this.getCurrentFragment() instanceof MainFragmentContainer)) {
            return;
        }
        // A stay record is started only while stats are enabled and a user is logged in;
        // removeStat ends records of the same "mine_comments" type.
        if (statsEnabled && UserPrefs.hasValidUser()) {
            StatIntervalManager.getInstance().newRecord("mine_comments", EasyTraceKeys.MINE_COMMENT_STAY, null
                    , null, null, null);
        }
    }

    @Override
    public void onResume() {
        // Activity resume and pause toggle stats only between onFragmentResume and
        // onFragmentPause, which set trackOnResume; the flag is updated before super runs.
        if (trackOnResume) {
            setStatsEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (trackOnResume) {
            setStatsEnabled(false);
        }
        super.onPause();
    }

    @Override
    public void onFragmentResume() {
        // The flags are set before calling super, so they are already in place when the base class
        // handles the resume.
        setTrackOnResume(true);
        setStatsEnabled(true);
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        // Stats are disabled before trackOnResume is cleared, and both happen before super.
        setStatsEnabled(false);
        setTrackOnResume(false);
        super.onFragmentPause();
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public void setTrackOnResume(boolean trackOnResume) {
        this.trackOnResume = trackOnResume;
    }

    @Override
    protected void removeStat() {
        StatIntervalManager.getInstance().endRecordByType("mine_comments");
    }

    /**
     * ******************************统计********************************
     */

    @Override
    public void onAvatarTapped(CommentEntity commentEntity) {
        super.onAvatarTapped(commentEntity);
        CommentStatistics.reportComment("用户头像");
    }

    @Override
    public void onNicknameTapped(CommentEntity commentEntity) {
        super.onNicknameTapped(commentEntity);
        CommentStatistics.reportComment("用户昵称");
    }

    @Override
    protected void onContentOpened(CommentEntity username, boolean isReply) {
        // Only the statistic is recorded; the base class method is not called.
        CommentStatistics.reportComment(isReply ? "点击回复" : "点击进入评论详情页");
    }

    @Override
    public void onCombinerUpdate(CommentEntityCombiner mergedComment, boolean isFromSpecialFollow) {
        super.onCombinerUpdate(mergedComment, isFromSpecialFollow);
        // The module click is reported only when a combined comment is present, after super has
        // handled it.
        if (mergedComment == null) {
            return;
        }

        CommentStatistics.reportModuleClick(mergedComment.postedCommentEntity);
    }

    @Override
    protected void onOpusClicked(CommentEntity entity, boolean isTextArea) {
        String s_action1 = "点击K歌";
        // The opus id falls back to an empty string when the entity or its opus data is missing.
        String s_action2 = entity != null && entity.getCmtKtvOpusEntity() != null ? entity.getCmtKtvOpusEntity().getOpusId() : "";
        String s_action3 = entity.hash;
        String s_action4 = entity.mixid;
        CommentStatistics.reportCommentEvent(s_action1, s_action2, s_action3, s_action4);
    }

    @Override
    public boolean reloadOnLogout() {
        return false;
    }

    @Override
    public boolean reloadOnLogin() {
        return false;
    }

    /**
     * The page, count and view arguments are not read; this just runs the exposure check on the
     * list again.
     */
    public void onListScrollChanged(int page, int halfCount, View view) {
        reportExposure(getListView());
    }

    @Override
    public void updateTitle() {
    }

    @Override
    public void updateCommentCount(int count) {

    }

    @Override
    protected void traceReply(CommentEntity commentEntity, boolean success) {

    }

    @Override
    public void onFollowResult(boolean changed, String uid) {
        // The list is always redrawn, but the follow toast appears only when the current fragment
        // is a MainFragmentContainer.
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        AbsFrameworkFragment frag = getCurrentFragment();
        if (frag != null) {
            if (frag instanceof MainFragmentContainer) {
                CommentUtils.showFollowToast(changed);
            }
        }
    }

}
