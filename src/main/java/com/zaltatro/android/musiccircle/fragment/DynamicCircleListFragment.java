/*
 * Shows a pull-to-refresh, load-more list of circles for one tab. In mode 1 a tapped row is posted
 * on the EventBus as the chosen circle; in any other mode a tap opens the circle, and its row lets
 * the user join or leave it. onCreate reads the mode and tab from the arguments and onViewCreated
 * wires the views. Loading starts only once the fragment is visible, has a view and still needs
 * its first load. First and paged loads go through loadData and showCircles, which append rows;
 * pull-down goes through refreshData, which resets the tab's paging and replaces the rows.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.widget.LoadMoreListView2;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.adapter2.ListDataAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleListResult;
import com.zaltatro.android.musiccircle.bean.DynamicCircleTab;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.LevelHolder;
import com.zaltatro.android.musiccircle.event.ResultHolder;
import com.zaltatro.android.musiccircle.event.TimestampFlagHolder;
import com.zaltatro.android.musiccircle.widget.DynamicCircleFollowView;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

@FragmentId(id = 341273951)
public class DynamicCircleListFragment extends DelegateFragment {
    private LoadMoreListView2 pullToRefreshList = null;
    private LoadMoreListView listView = null;
    private CircleListAdapter adapter = null;
    /**
     * Stays 2 unless the arguments give "key_mode". The value 1 makes row taps select instead of
     * open, and makes every fetch pass 2 instead of 1 as its third argument.
     */
    private int mode = 2;
    /**
     * Starts true and is set true again only by the retry view. loadDataIfVisible clears it once a
     * load starts, so later visibility changes don't reload.
     */
    private boolean needLoad = true;
    /**
     * Besides the type id used to match server tabs, the tab carries paging state and may already
     * hold circles, which loadData shows without fetching. When it is null, loadData returns at
     * once, so the empty view stays.
     */
    private DynamicCircleTab currentTab = null;
    private DynamicCircleRepository dataManager = new DynamicCircleRepository();
    /**
     * Created at most once per view and released in onDestroyView, so a recreated view registers a
     * fresh observer.
     */
    private SkinController skinObserver = null;
    /**
     * The show methods make one of the loading, empty and retry views or the list visible and hide
     * the rest.
     */
    private View loadingView = null;
    private View emptyView = null;
    private View retryView = null;
    /**
     * Stays null when the fragment had no arguments; both scroll callbacks check for that.
     */
    private CircleExposureHandler scrollTraceHelper = null;

    /**
     * The exposure key depends on the mode (select list for mode 1, browse list otherwise), and
     * both take the "tag_name" argument as svar3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("key_mode", 2);
            currentTab = (DynamicCircleTab) args.getSerializable("KEY_CURRENT_TAB");
            if (mode != 1) {
                scrollTraceHelper = new CircleExposureHandler(EasyTraceKeys.BROWSE_CIRCLE_LIST_EXPOSE)
                        .setAbsSvar3Value(getArguments().getString("tag_name"));
            } else {
                scrollTraceHelper = new CircleExposureHandler(EasyTraceKeys.SELECT_CIRCLE_LIST_EXPOSE)
                        .setAbsSvar3Value(getArguments().getString("tag_name"));
            }
        }
    }

    /**
     * Inflated without a parent, so layout parameters on the layout's root element are not
     * applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s5, null);
    }

    /**
     * initViews must come first, because every later step and the show methods use the view fields
     * it fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // With no tab, the empty view is shown, and the load below returns early inside loadData,
        // so it stays.
        if (currentTab == null) {
            showEmptyView();
        }
        // setUserVisibleHint may have run before the view existed and skipped its load; this call
        // makes up for it.
        loadDataIfVisible();
        // The check keeps a second onViewCreated from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (skinObserver == null) {
            skinObserver = new SkinController(null) {
                @Override
                public void refreshSkin() {
                    // Posting to the main looper keeps the header update on the UI thread,
                    // whichever thread calls refreshSkin.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            XCommonLoadingLayout layout = (XCommonLoadingLayout) pullToRefreshList.getHeaderLayout()
                                    .findViewById(R.id.fbx);
                            if (layout != null) {
                                layout.updateSkin();
                            }
                        }
                    });
                }
            };
            skinObserver.registerReceiver();
        }
    }

    /**
     * Unregistering here stops events and skin changes from reaching views that no longer exist;
     * both are registered again in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (skinObserver != null) {
            skinObserver.unregisterReceiver();
            skinObserver = null;
        }
    }

    /**
     * Acts only when the event's level equals the parent fragment's hashCode, so only lists under
     * that parent respond. If the list has rows, it jumps back to the first row. If no refresh is
     * already running, it also sets the header to full pull scale and calls onRefreshing.
     */
    public void onEventMainThread(LevelHolder levelHolder) {
        if ((getParentFragment() != null) && (levelHolder.getLevel() == getParentFragment().hashCode())) {
            if ((adapter != null) && (adapter.getCount() > 0)) {
                if ((pullToRefreshList != null) && (!pullToRefreshList.isRefreshing())
                        && (pullToRefreshList.getHeaderLayout() != null)) {
                    XCommonLoadingLayout layout = (XCommonLoadingLayout) pullToRefreshList.getHeaderLayout()
                            .findViewById(R.id.fbx);
                    if (layout != null) {
                        layout.setPullScale(1.0F);
                    }
                    pullToRefreshList.onRefreshing();
                }
                listView.requestFocusFromTouch();
                listView.setSelection(0);
            }
        }
    }

    /**
     * Redraws only when updateFollowState reports that a row matching the event's timestamp was
     * changed.
     */
    public void onEventMainThread(TimestampFlagHolder event) {
        if (this.adapter != null) {
            boolean result = adapter.updateFollowState(event.getTimestamp(), event.isFlag());
            if (result) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pull-from-start mode allows only pull-down; the pull-up callback below is left empty to
     * match.
     */
    private void initViews() {
        pullToRefreshList = (LoadMoreListView2) findViewById(R.id.fvd);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = (LoadMoreListView) pullToRefreshList.getRefreshableView();
        adapter = new CircleListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, position, id);
                } catch (Throwable e) {
                }
                // Selection mode posts a ResultHolder with code 1 and the tapped item, then
                // reports the click with the circle id as svar5.
                if (mode == 1) {
                    // 选择模式：回传选中的圈子
                    EventBus.getDefault().post(new ResultHolder(1, adapter.getItemAt(position)));
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.SELECT_CIRCLE_CLICK)
                            .setAbsSvar3(getArguments().getString("tag_name"))
                            .setAbsSvar5("" + adapter.getItemAt(position).getCircle().getId()));
                } else {
                    // Without network the tap is ignored and no click is reported.
                    if (!MusicStoreUtils.isNetworkAvailable(view.getContext())) {
                        return;
                    }
                    MusicCircleUtils.openCircleDetail(adapter.getItemAt(position).getCircle(), null);
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.BROWSE_CIRCLE_CLICK)
                            .setAbsSvar3(getArguments().getString("tag_name"))
                            .setAbsSvar5("" + adapter.getItemAt(position).getCircle().getId()));
                }
            }
        });
        // Passing false skips the loading view and the tab's cached circles, so the next page is
        // fetched and appended below the current rows.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        // The header view may be missing, so it is set up only when found; the same null check
        // recurs wherever the header is touched.
        XCommonLoadingLayout layout = (XCommonLoadingLayout)
                pullToRefreshList.getHeaderLayout().findViewById(R.id.fbx);
        if (layout != null) {
            layout.setViewType(2);
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
            layout.setViewSize(1);
            layout.setPullScale(1.0F);
        }
        loadingView = findViewById(R.id.c6p);
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        retryView = findViewById(R.id.d5t);
        ((TextView) emptyView.findViewById(R.id.dhz)).setText("暂无相关动态");
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Resetting needLoad and emptying the adapter makes loadDataIfVisible run a full
                // load with the loading view, as on first display.
                needLoad = true;
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                loadDataIfVisible();
            }
        });
        // Only pull-down is handled and it always calls refreshData; with no tab set, that call
        // has no tab to reset.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<LoadMoreListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<LoadMoreListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<LoadMoreListView> refreshView) {

            }
        });
        // Both scroll callbacks only forward to the exposure helper, which decides which rows
        // count as seen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollTraceHelper != null) {
                    scrollTraceHelper.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (scrollTraceHelper != null) {
                    scrollTraceHelper.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Can be called before the view exists; loadDataIfVisible checks getView, and onViewCreated
     * repeats the call once the view is ready.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadDataIfVisible();
    }

    /**
     * All three conditions must hold. Example: visible, needLoad true and a view present gives
     * loadData(true), then needLoad becomes false, so toggling visibility later does nothing until
     * retry sets it again.
     */
    private void loadDataIfVisible() {
        if ((getUserVisibleHint()) && (needLoad) && (getView() != null)) {
            loadData(needLoad);
            needLoad = false;
        }
    }

    private void showListView() {
        pullToRefreshList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Replaces the empty-view text that initViews set, so the message differs from the one set at
     * start.
     */
    private void showEmptyView() {
        pullToRefreshList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.dhz)).setText("未找到相关圈子");
        ((TextView) emptyView.findViewById(R.id.dhz)).setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        pullToRefreshList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRetryView() {
        pullToRefreshList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Resets the tab's paging and fetches with 1 as the second argument. On status 1 it looks for
     * the first named tab whose type id equals the current tab's. Example: current type 3, tabs
     * [null, type 5, type 3 with 10 circles] skips the null and the 5, and the adapter then holds
     * just those 10. If that tab has no circles, or no tab matches, the old rows stay and
     * revealPage is called. Any non-null result ends the refresh; a null result goes to
     * onLoadFailed and shows retry if the list is empty.
     */
    private void refreshData() {
        currentTab.resetPage();
        dataManager.fetchCircleList(getArguments().getLong("activity_id"), 1,
                mode == 1 ? 2 : 1,
                currentTab, new DataCallback2<DynamicCircleListResult, Void>() {
                    @Override
                    public void handleResult(DynamicCircleListResult result) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                boolean found = false;
                                for (DynamicCircleTab tab : result.getTabs()) {
                                    if (tab != null && !TextUtils.isEmpty(tab.getName())) {
                                        if (tab.getTypeId() == currentTab.getTypeId()) {
                                            if (!CollectionUtils.isEmpty(tab.getCircles())) {
                                                found = true;
                                                adapter.clear();
                                                adapter.appendItems(DynamicCircleItem.fromCircles(tab.getCircles()));
                                                adapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }

                                if (!found) {
                                    currentTab.revealPage();
                                }
                                pullToRefreshList.onRefreshComplete();
                            } else {
                                currentTab.revealPage();
                                pullToRefreshList.onRefreshComplete();
                            }
                        } else {
                            onLoadFailed();
                            if ((adapter == null) || (adapter.getCount() < 1)) {
                                showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Void errorData) {
                        onLoadFailed();
                    }
                });
    }

    /**
     * With showloading, the loading view is shown first, and circles already held by the tab are
     * shown without a fetch and without advancing the page. Otherwise it fetches with 2 as the
     * second argument. A matching named tab has its circles appended and the tab paged forward,
     * even when that list is empty. No match, or a status other than 1, goes to showCircles(null),
     * which treats it as the end of the data.
     */
    private void loadData(boolean showloading) {
        if (currentTab == null) {
            return;
        }
        if (showloading) {
            showLoadingView();
            if ((currentTab.getCircles() != null) && (currentTab.getCircles().size() > 0)) {
                showCircles(currentTab.getCircles());
                return;
            }
        }
        dataManager.fetchCircleList(getArguments().getLong("activity_id"), 2,
                mode == 1 ? 2 : 1,
                currentTab, new DataCallback2<DynamicCircleListResult, Void>() {
                    @Override
                    public void handleResult(DynamicCircleListResult result) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                boolean found = false;
                                for (DynamicCircleTab tab : result.getTabs()) {
                                    if (tab != null && !TextUtils.isEmpty(tab.getName())) {
                                        if (tab.getTypeId() == currentTab.getTypeId()) {
                                            found = true;
                                            showCircles(tab.getCircles());
                                            currentTab.pageNext();
                                            break;
                                        }
                                    }
                                }
                                if (!found) {
                                    showCircles(null);
                                }
                            } else {
                                showCircles(null);
                            }
                        } else {
                            onLoadFailed();
                            if ((adapter == null) || (adapter.getCount() < 1)) {
                                showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Void errorData) {
                        onLoadFailed();
                    }
                });
    }

    /**
     * A failure during pull-down only ends the refresh. Otherwise it is taken as a failed
     * load-more, so further load-more is stopped with setNoMore and the loading flag is cleared.
     * The toast appears only while the network is available.
     */
    private void onLoadFailed() {
        if ((pullToRefreshList != null) && (pullToRefreshList.isRefreshing())) {
            pullToRefreshList.onRefreshComplete();
        } else if (listView != null) {
            listView.setNoMore(true);
            listView.setLoading(false);
        }
        if (MusicStoreUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showFailToast(getContext(), "请求失败，请稍后重试");
        }
    }

    /**
     * Empty or null input means no more data. With existing rows the list stays and the footer is
     * updated; with none the empty view shows and load-more is turned off. New circles are
     * appended, never replacing rows, and load-more and its footer are turned back on. The loading
     * flag is always cleared at the end so the next load-more can fire.
     */
    private void showCircles(List<DynamicCircle> circles) {
        if (CollectionUtils.isEmpty(circles)) {
            if (adapter.getCount() > 0) {
                showListView();
                listView.updateFooter(false, true);
            } else {
                showEmptyView();
                listView.setLoadingEnable(false);
            }
        } else {
            adapter.appendItems(DynamicCircleItem.fromCircles(circles));
            listView.setLoadingEnable(true);
            listView.setShowLoadingFooter(true);
            adapter.notifyDataSetChanged();
            showListView();
        }
        listView.setLoading(false);
    }

    /**
     * Leaving needs a confirmation dialog, and the positive button checks the network again.
     * Joining toggles at once.
     */
    public void onFollowClick(final DynamicCircleFollowView view, final DynamicCircle circle) {
        if (circle.isFollowed()) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.setMessage("确认要离开圈子吗？");
            dialog.setPositiveHint("确定");
            dialog.setNegativeHint("取消");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }

                @Override
                public void onPositiveClick() {
                    if (!MusicStoreUtils.isNetworkAvailable(DynamicCircleListFragment.this.getContext())) {
                        return;
                    }
                    toggleFollow(view, circle);
                    showFollowToast(circle);
                }

                @Override
                public void onNegativeClick() {
                }
            });
            dialog.show();
        } else {
            toggleFollow(view, circle);
            showFollowToast(circle);
        }
    }

    /**
     * The model flag is flipped first, so the repository call and the button both get the new
     * state.
     */
    private void toggleFollow(DynamicCircleFollowView view, DynamicCircle circle) {
        circle.setFollowed(!circle.isFollowed());
        dataManager.followCircle(circle, circle.isFollowed());
        view.setFollowed(circle.isFollowed());
    }

    /**
     * Called after the toggle, so it reads the new state: followed gives the join toast, otherwise
     * the leave toast.
     */
    private void showFollowToast(DynamicCircle circle) {
        if (circle.isFollowed()) {
            ToastUtils.showToast(getContext(), "加入成功");
        } else {
            ToastUtils.showToast(getContext(), "已离开圈子");
        }
    }

    /**
     * Holds one row's views. noSelectView and noSelectInner are set only for type-1 rows;
     * activityView and activityTitle stay null until a circle with an activity is bound.
     */
    private class CircleViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView subTitleText;
        private DynamicCircleFollowView followView;
        private View activityView;
        private View noSelectView;
        private TextView activityTitle;
        private ViewStub extraStub;
        private View noSelectInner;
    }

    /**
     * Each item's getPosition value is its row type: 1 is the single no-circle choice row, and any
     * other value is a regular circle row.
     */
    private class CircleListAdapter extends ListDataAdapter<DynamicCircleItem> {
        /**
         * ListView needs each type to fall within 0 to getViewTypeCount() - 1, so getPosition
         * values must be 0, 1 or 2.
         */
        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).getPosition();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Checks only rows whose getPosition is 0, and stops at the first circle whose id equals
         * the given timestamp. It returns true on a match even when the stored flag already had
         * that value.
         */
        public boolean updateFollowState(long timestamp, boolean followed) {
            boolean updated = false;
            if (!CollectionUtils.isEmpty(items)) {
                for (DynamicCircleItem item : items) {
                    if ((item != null) && (item.getPosition() == 0)) {
                        DynamicCircle circle = item.getCircle();
                        if ((circle != null) && (circle.getId() == timestamp)) {
                            circle.setFollowed(followed);
                            updated = true;
                            break;
                        }
                    }
                }
            }
            return updated;
        }

        /**
         * ListView recycles views within one type, so the type-1 setup done at inflation stays
         * with type-1 views and is not repeated when a view is reused.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CircleViewHolder holder = null;
            int type = getItemViewType(position);
            if (view == null) {
                holder = new CircleViewHolder();
                view = LayoutInflater.from(DynamicCircleListFragment.this.getContext())
                        .inflate(R.layout.os, viewGroup, false);
                holder.coverImage = (ImageView) view.findViewById(R.id.ayf);
                holder.titleText = (TextView) view.findViewById(R.id.fjx);
                holder.subTitleText = (TextView) view.findViewById(R.id.fjy);
                holder.followView = (DynamicCircleFollowView) view.findViewById(R.id.fjz);
                holder.extraStub = (ViewStub) view.findViewById(R.id.fk2);
                // The no-choice row hides the cover and subtitle and uses a fixed title. Its stub
                // gets a rounded (8dp) background in the primary text color at 0.1 alpha, with a
                // white 2dp-rounded inner view.
                if (type == 1) {
                    ViewStub stub = (ViewStub) view.findViewById(R.id.fjw);
                    holder.noSelectView = stub.inflate();
                    holder.noSelectInner = holder.noSelectView.findViewById(R.id.e8t);
                    holder.coverImage.setVisibility(View.GONE);
                    holder.subTitleText.setVisibility(View.GONE);
                    holder.titleText.setText("不选择任何圈子");

                    GradientDrawable grad = new GradientDrawable();
                    grad.setColor(CommentSkinColors.applyAlpha(
                            SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.1));
                    grad.setCornerRadius(DisplayUtils.dip2px(8.0F));
                    holder.noSelectView.setBackground(grad);

                    GradientDrawable grad2 = new GradientDrawable();
                    grad2.setColor(0xffffffff);
                    grad2.setCornerRadius(DisplayUtils.dip2px(2.0F));
                    holder.noSelectInner.setBackground(grad2);

                }
                view.setTag(holder);
            } else {
                holder = (CircleViewHolder) view.getTag();
            }
            // Type-1 rows bind no circle data; only the follow button is hidden.
            if (type == 1) {
                holder.followView.setVisibility(View.GONE);
            } else {
                final DynamicCircle circle = getItemAt(position).getCircle();
                // The cover URL gets a size suffix based on the target ImageView, and the
                // placeholder shows until loading finishes.
                com.bumptech.glide.Glide.with(DynamicCircleListFragment.this.getContext())
                        .load(MusicCircleHelper.appendImageSizeSuffix(circle.getCover(), holder.coverImage))
                        .placeholder(R.drawable.dwp)
                        .into(holder.coverImage);
                holder.titleText.setText(circle.getTitle());
                MusicCircleHelper.setOptionalText(circle.getSubTitle(), holder.subTitleText);
                if (circle.isFollowingShown()) {
                    holder.followView.setVisibility(View.VISIBLE);
                    holder.followView.setFollowed(circle.isFollowed());
                    // A new listener is set on every bind so a recycled row acts on the circle it
                    // currently shows, not on an older one.
                    holder.followView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (!MusicStoreUtils.isNetworkAvailable(DynamicCircleListFragment.this.getContext())) {
                                return;
                            }
                            onFollowClick((DynamicCircleFollowView) v, circle);
                        }
                    });
                } else {
                    holder.followView.setVisibility(View.GONE);
                }
                // The activity stub is inflated once per holder and reused. The entity is kept in
                // the view's tag so the click handler opens the activity currently bound.
                if (circle.getDynamicActivity() != null) {
                    if (holder.activityView == null) {
                        holder.activityView = holder.extraStub.inflate();
                        holder.activityTitle = (TextView) holder.activityView.findViewById(R.id.md9);
                    }
                    holder.activityTitle.setText(circle.getDynamicActivity().getTitle());
                    holder.activityView.setVisibility(View.VISIBLE);
                    holder.activityView.setTag(circle.getDynamicActivity());
                    holder.activityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (!MusicStoreUtils.isNetworkAvailable(DynamicCircleListFragment.this.getContext())) {
                                return;
                            }
                            if ((v.getTag() != null)
                                    && ((v.getTag() instanceof DynamicActivityEntity))) {
                                MusicCircleHelper.openActivityFragment((DynamicActivityEntity) v.getTag(), null);
                            }
                        }
                    });
                    // The subtitle was just set by setOptionalText, so hiding it here lets the
                    // activity line take its place for this row only.
                    if (holder.subTitleText.getVisibility() == View.VISIBLE) {
                        holder.subTitleText.setVisibility(View.GONE);
                    }
                } else {
                    // A recycled row may still show an earlier circle's activity, so the view is
                    // hidden when this circle has none.
                    if (holder.activityView != null) {
                        holder.activityView.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }
}
