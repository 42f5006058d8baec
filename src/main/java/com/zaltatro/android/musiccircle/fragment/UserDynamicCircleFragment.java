/*
 * Shows the current user's circles as a paged list that grows when the user pulls to load more,
 * and switches between loading, list, empty and error views. The first load starts only once the
 * view exists and the fragment is visible to the user. After that, each page that brings back
 * circles is appended and moves the page counter forward. EventBus events, received from
 * onViewCreated until onDestroyView, either remove one circle or clear the list and reload it. The
 * nested adapter draws each circle row and sends follow taps to onFollowClick, which may ask for
 * confirmation and then flips the follow state on screen and through the repository.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.adapter2.ListDataAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.UserDynamicCircleResult;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.IntValueHolder;
import com.zaltatro.android.musiccircle.event.RefreshCircleListEvent;
import com.zaltatro.android.musiccircle.event.TimestampFlagHolder;
import com.zaltatro.android.musiccircle.widget.CreateCircleButton;
import com.zaltatro.android.musiccircle.widget.DynamicCircleFollowView;
import com.zaltatro.android.musiczone.view.DynamicSkinLinearLayout;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Full-screen page without the playing bar; the fields below are shared by the load callbacks, the
 * event handlers and the click listeners, all running on the main thread.
 */
@FragmentId(431983931)
public class UserDynamicCircleFragment extends DelegateFragment {

    private LoadMoreListView listView = null;
    /**
     * Package-private so the anonymous listeners and callbacks can reach it; it stays null until
     * initViews runs, which is why several handlers check it first.
     */
    CircleListAdapter adapter;

    /**
     * True until a first load has been started; loadDataIfVisible uses it up, and the error view's
     * retry sets it back so that retrying goes through the same gate.
     */
    private boolean firstLoad = true;
    private DynamicCircleRepository dataManager = new DynamicCircleRepository();
    private View loadingView = null;
    private View emptyView = null;
    private View errorView = null;
    /**
     * Next page to request: loadData(true) resets it to 1, and it is only raised after a page with
     * at least one circle is appended, so the first load asks for 1, becomes 2 if that page is
     * non-empty, and load-more then asks for 2.
     */
    private int page = 1;
    /**
     * Remembers the injected create button so that showCreateButton adds it no more than once,
     * however many pages report that it may be shown.
     */
    private View createCircleButton = null;
    private CircleExposureHandler scrollTracker = null;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the XML layout params of its root are not
        // applied against the container.
        return inflater.inflate(R.layout.sz, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "我的圈子");
        getTitleDelegate().setBackVisible(true);
        getTitleDelegate().setMenuVisible(false);
        // Needs non-null arguments; the title bar stays visible unless the caller passed
        // key_hide_title_bar as true.
        getTitleDelegate().setTitleBarVisible(!getArguments().getBoolean("key_hide_title_bar"));
        initViews();
        // Runs after initViews because the loading state and the list callbacks need the views
        // found there.
        loadDataIfVisible();

        // The check keeps a recreated view from registering the same instance twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.fvd);
        adapter = new CircleListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any error from click tracking is swallowed so that it can never stop the
                    // click from being handled.
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable t) {
                }
                handleItemClick(parent, view, position, id);
            }

            private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without network the tap does nothing: the detail page is not opened and nothing
                // is reported.
                if (!MusicStoreUtils.checkNetwork(view.getContext())) {
                    return;
                }

                DynamicCircle circle = adapter.getItemAt(position).getCircle();
                // The new-feed flag is cleared locally so that the next redraw hides the bracketed
                // new-feed label for this row.
                circle.setNewFeedExist(false);

                Bundle bundle = new Bundle();
                bundle.putLong("KEY_DEFAULT_TAB_ID", -1L);
                MusicCircleUtils.openCircleDetail(circle, bundle);

                // The redraw is posted for 500 ms later, after the detail page has been opened, so
                // the row picks up the cleared flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 500);

                //统计
                StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.MY_CIRCLE_ITEM_CLICK);
                event.setAbsSvar5(circle.getId() + "");//点击圈子的ID
                StatisticsReporter.report(event);
            }
        });
        // Load-more calls loadData(false), so it asks for whatever page updateCircleList last set.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //上拉加载
                loadData(false);
            }
        });

        loadingView = findViewById(R.id.c6p);
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        errorView = findViewById(R.id.d5t);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }

            private void handleClick(View v) {
                // Retry sets firstLoad back and empties the adapter, so loadDataIfVisible shows
                // loading and asks for page 1 again, provided the fragment is visible.
                firstLoad = true;
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                loadDataIfVisible();
            }
        });

        // The shared empty view is given this page's own tip text, shown whenever showEmptyState
        // is used.
        TextView textView = (TextView) emptyView.findViewById(R.id.dhz);
        textView.setText("暂无圈子内容");
        textView.setVisibility(View.VISIBLE);

        scrollTracker = new CircleExposureHandler(EasyTraceKeys.MY_CIRCLE_EXPOSURE);//曝光统计
        // All scroll callbacks go straight to the exposure tracker so that it can see which rows
        // come on screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollTracker.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility can change before the view is created; loadDataIfVisible checks getView, so
        // an early call does nothing and onViewCreated picks it up later.
        loadDataIfVisible();
    }

    private void loadDataIfVisible() {
        // Called from onViewCreated, setUserVisibleHint and retry; whichever call first finds all
        // three conditions true starts the load, and no other call does.
        if (getUserVisibleHint() && firstLoad && getView() != null) {
            showLoadingState();
            //首次加载数据
            loadData(firstLoad);

            // Cleared as soon as the request starts, not when it succeeds, so later visibility
            // changes never start a second first load; only retry sets it back.
            firstLoad = false;//加入标识，标志已经在第一次进入后加载过数据
        }
    }

    /**
     * 展示列表数据
     */
    private void showListState() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 空数据统一处理
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 展示loading界面
     */
    private void showLoadingState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 错误数据统一处理，交由用户进行重试
     */
    private void showErrorState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void loadData(boolean isFirstTime) {
        if (isFirstTime) {
            page = 1;
        }

        dataManager.fetchUserCircles(page, new DataCallback2<UserDynamicCircleResult, Void>() {
            @Override
            public void onResult(UserDynamicCircleResult result) {
                // A null result stops the footer spinner and clears the loading flag so load-more
                // can fire again; the error view only takes over when no rows are showing, so rows
                // from earlier pages stay visible.
                if (result == null) {
                    listView.setShowLoadingFooter(false);
                    listView.updateFooter(false, true);
                    listView.setLoading(false);
                    if (adapter.getCount() < 1) {
                        showErrorState();
                    }
                } else {
                    // The create button and the empty-view button are set up from each non-null
                    // result before the list is updated.
                    showCreateButton(result.isCreateButtonCanBeShown(), result.getUrl());
                    updateCircleList(result.getCircles());
                }
            }

            @Override
            public void onFailure(Void aVoid) {
                // checkNetwork is called only for its side effect and its result is ignored; with
                // rows already loaded, updateCircleList(null) keeps the list visible, ends the
                // footer and leaves page unchanged.
                MusicStoreUtils.checkNetwork(getContext());
                if (adapter.getCount() < 1) {
                    showErrorState();
                } else {
                    updateCircleList(null);
                }
            }
        });
    }

    private void showCreateButton(boolean canShow, final String url) {
        // Both the server flag and a non-empty url are needed; otherwise neither the create button
        // nor the empty-view button is touched.
        if (!canShow || TextUtils.isEmpty(url)) {
            return;
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.zd);
        // The button is built only if the container exists and none was added before, so a later
        // page never adds a second copy.
        if (ll != null && createCircleButton == null) {
            CreateCircleButton btn = new CreateCircleButton(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            btn.setLayoutParams(params);
            ll.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    handleClick(v);
                }

                private void handleClick(View v) {
                    if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                        return;
                    }

                    // The stored url is opened as a web page from this fragment, then the create
                    // click is reported.
                    CommentUtils.openWebPage(UserDynamicCircleFragment.this, url);
                    //统计
                    StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.MY_CIRCLE_CREATE_CLICK);
                    event.setFt("我的圈子-创建");
                    StatisticsReporter.report(event);
                }
            });
            createCircleButton = btn;
        }

        if (emptyView != null) {
            // The empty view's second button is set up again on every result; setting the same
            // text and a fresh listener again has the same effect as setting them once.
            Button button = (Button) emptyView.findViewById(com.zaltatro.common.R.id.tv_second_tips);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setText("去圈子广场看看");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable t) {
                        }
                        handleClick(v);
                    }

                    private void handleClick(View v) {
                        // Posts the parent fragment's hash code, or 0 when there is no parent, so
                        // that receivers of IntValueHolder can tell which host the request came
                        // from.
                        EventBus.getDefault().post(new IntValueHolder(getParentFragment() == null ? 0 : getParentFragment().hashCode()));
                    }
                });
            }
        }
    }

    private void updateCircleList(List<DynamicCircle> circles) {
        // Null and empty lists take the same branch: with 20 rows loaded and an empty page 2, the
        // list stays visible, the footer is ended and page stays 2; with no rows the empty view is
        // shown.
        if (CollectionUtils.isEmpty(circles)) {
            if (adapter.getCount() > 0) {
                showListState();
            } else {
                showEmptyState();
            }
            listView.updateFooter(false, true);
        } else {
            adapter.appendItems(DynamicCircleItem.fromCircles(circles));
            listView.setLoadingEnable(true);
            listView.setShowLoadingFooter(true);
            adapter.notifyDataSetChanged();
            showListState();
            // Moves forward only after circles were appended, so an empty or failed page is
            // requested again on the next load-more.
            page++;
        }
        // Runs on both branches so the list will accept the next load-more.
        listView.setLoading(false);
    }

    /**
     * 根据事件移除对应的圈子
     */
    public void onEventMainThread(TimestampFlagHolder holder) {
        // Only a holder whose flag is false removes a row, and its timestamp value is used as the
        // circle id; removing the last row switches to the empty view.
        if (adapter != null && !holder.isFlag()) {
            adapter.removeCircleById(holder.getTimestamp());
            adapter.notifyDataSetChanged();
            if (adapter.getCount() < 1) {
                showEmptyState();
            }
        }
    }

    /**
     * 清空并重新加载圈子列表
     */
    public void onEventMainThread(RefreshCircleListEvent event) {
        // A refresh clears the rows, shows loading and asks for page 1 through loadData(true);
        // firstLoad is not touched, so visibility changes still start no extra load.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            showLoadingState();
            loadData(true);
        }
    }

    class CircleListAdapter extends ListDataAdapter<DynamicCircleItem> {

        private CircleListAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every value from getItemViewType to lie between 0 and 2 here, so each
            // item's getPosition must stay in that range.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).getPosition();
        }

        /**
         * 根据圈子id删除一个item
         */
        public void removeCircleById(long id) {
            // items is the list inherited from ListDataAdapter; a null or empty list returns at
            // once.
            if (CollectionUtils.isEmpty(items)) {
                return;
            }

            for (DynamicCircleItem item : items) {
                // Only items whose getPosition is 0 are matched against the id, and only the first
                // match is removed; returning right away means the loop never continues over the
                // list after changing it.
                if (item != null && item.getPosition() == 0) {
                    DynamicCircle circle = item.getCircle();
                    if (circle != null && circle.getId() == id) {
                        items.remove(item);
                        return;
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleViewHolder holder;
            View view;

            // A new row is inflated and its child views are cached in a holder kept in the tag;
            // recycled rows reuse that holder, so the root of this layout must be a
            // DynamicSkinLinearLayout.
            if (convertView == null) {
                holder = new CircleViewHolder();
                view = LayoutInflater.from(UserDynamicCircleFragment.this.getContext()).inflate(R.layout.p4, parent, false);
                holder.coverImage = (ImageView) view.findViewById(R.id.ayf);
                holder.titleText = (TextView) view.findViewById(R.id.fjx);
                holder.lastFeedText = (TextView) view.findViewById(R.id.fjy);
                holder.newFeedText = (TextView) view.findViewById(R.id.flh);
                holder.followView = (DynamicCircleFollowView) view.findViewById(R.id.fjz);
                holder.itemLayout = (DynamicSkinLinearLayout) view;
                view.setTag(holder);
            } else {
                holder = (CircleViewHolder) convertView.getTag();
                view = convertView;
            }

            // Called on every bind, for new and recycled rows alike.
            holder.itemLayout.registerSkinReceiver();
            final DynamicCircle circle = getItemAt(position).getCircle();

            // The cover URL is given a size suffix chosen for the image view, and the placeholder
            // shows until the image loads.
            Glide.with(UserDynamicCircleFragment.this.getContext()).load(MusicCircleHelper.appendImageSizeSuffix(circle.getCover(), holder.coverImage)).placeholder(R.drawable.dwp).into(holder.coverImage);
            holder.titleText.setText(circle.getTitle());
            if (!TextUtils.isEmpty(circle.getLastFeedContent())) {
                holder.lastFeedText.setText(circle.getLastFeedContent());
                holder.lastFeedText.setVisibility(View.VISIBLE);
            } else {
                holder.lastFeedText.setVisibility(View.GONE);
            }
            // The label needs both the flag and non-empty text, and wraps the text in brackets, so
            // "3 new" shows as "[3 new]".
            if (circle.isNewFeedExist() && !TextUtils.isEmpty(circle.getTextForNewFeed())) {
                holder.newFeedText.setVisibility(View.VISIBLE);
                holder.newFeedText.setText("[" + circle.getTextForNewFeed() + "]");
            } else {
                holder.newFeedText.setVisibility(View.GONE);
            }

            if (circle.isFollowingShown()) {
                holder.followView.setVisibility(View.VISIBLE);
                holder.followView.setFollowed(circle.isFollowed());
                // The listener is attached again on every bind so that it captures this row's
                // circle; a recycled view would otherwise act on the circle it showed before.
                holder.followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable t) {
                        }
                        handleClick(v);
                    }

                    private void handleClick(View view) {
                        if (!MusicStoreUtils.checkNetwork(UserDynamicCircleFragment.this.getContext())) {
                            return;
                        }
                        onFollowClick((DynamicCircleFollowView) view, circle);
                    }
                });
            } else {
                holder.followView.setVisibility(View.GONE);
            }

            return view;
        }

    }//end of adapter class

    private class CircleViewHolder {
        private DynamicSkinLinearLayout itemLayout;
        private ImageView coverImage;
        private TextView titleText;
        private TextView newFeedText;
        private TextView lastFeedText;
        private DynamicCircleFollowView followView;
    }

    /**
     * 圈子条目的关注点击事件
     *
     * @param followView 关注view
     * @param circle     被操作的圈子
     */
    public void onFollowClick(final DynamicCircleFollowView followView, final DynamicCircle circle) {
        // Leaving a circle asks for confirmation first, and network is checked again when the user
        // confirms; joining happens at once.
        if (circle.isFollowed()) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.setMessage("确认要离开圈子吗");
            dialog.setPositiveHint("确定");
            dialog.setNegativeHint("取消");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (!MusicStoreUtils.checkNetwork(getContext())) {
                        return;
                    }

                    toggleFollow(followView, circle);
                    showFollowToast(circle);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
            dialog.show();
        } else {
            toggleFollow(followView, circle);
            showFollowToast(circle);
        }
    }

    /**
     * 执行加入或者离开的操作
     */
    private void toggleFollow(DynamicCircleFollowView followView, DynamicCircle circle) {
        // The local flag is flipped first and the new value is then sent to the repository and to
        // the view; nothing here waits for a server result or rolls the flag back.
        circle.setFollowed(!circle.isFollowed());
        dataManager.followCircle(circle, circle.isFollowed());
        followView.setFollowed(circle.isFollowed());
    }

    /**
     * 显示已加入或者离开的toast信息
     */
    private void showFollowToast(DynamicCircle circle) {
        // The toast is chosen from the state after the toggle, so leaving shows the left message
        // and joining shows the joined message.
        if (circle.isFollowed()) {
            ToastUtils.show(getContext(), "加入成功");
        } else {
            ToastUtils.show(getContext(), "已离开圈子");
        }
    }

}
