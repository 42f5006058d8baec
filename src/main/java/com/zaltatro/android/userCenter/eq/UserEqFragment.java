/*
 * Shows one user's sound-effect works as a paged four-column grid, with loading, empty and error
 * states swapped in as separate views. On view creation it reads the user id from arguments,
 * builds the views and asks the presenter for page 1. The presenter calls back through UserEqView,
 * and showResult appends each 30-item page to the list shared with UserEqAdapter. A scroll
 * listener requests the next page when the last visible item is within five positions of the end.
 * EqChangedEvent posts keep item states in step, and onDestroyView resets paging so a recreated
 * view starts again from page 1.
 */
package com.zaltatro.android.userCenter.eq;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.entity.EqItem;
import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.EqChangedEvent;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.AutoMeasureGridLayoutManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-音效作品页面
 */
@FragmentId(value = 610292584)
public class UserEqFragment extends DelegateFragment implements UserEqView {

    /**
     * Read from arguments in readArguments; -1 when the key is absent.
     */
    private long userId;
    private UserEqPresenter presenter;
    /**
     * The last non-empty result. Its total drives paging, and showResult uses it to tell a failed
     * later page from a failed first load.
     */
    private EqResult lastResponse;
    /**
     * The 1-based page of the latest request. loadNextPage increments it, and showResult steps it
     * back when a later page fails while offline.
     */
    private int page = 1;
    /**
     * Items accumulated across pages and also the adapter's backing list; created on the first
     * successful result.
     */
    private List<ViperItem> items;
    private UserEqAdapter adapter;
    private RecyclerView recyclerView;
    private AutoMeasureGridLayoutManager layoutManager;
    private LoadMoreScrollListener scrollListener;

    private View loadingView;
    private View emptyView;
    private View errorView;

    /**
     * One listener shared by all grid cells; each cell's cover view carries its ViperItem as its
     * tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so they cannot stop the click from being handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }
            openComments(v);
        }

        private void openComments(View view) {
            ViperItem item = (ViperItem) view.getTag();
            // Clicks do nothing while MusicFeeUtils.isClickBlocked() is true. The scroll listener skips
            // paging on the same check.
            if (MusicFeeUtils.isClickBlocked()) {
                return;
            }

            // Logs the click with the viewed user's id as a string.
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.CLICK_USER_CENTER_EQ).setSvar2("" + userId));

            // Arguments for the comments list: the item's viper info, its id and name as the
            // comment target, a fixed code string and a source label.
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_viper_info", item.getViperInfo());
            bundle.putString("request_children_id", String.valueOf(item.getId()));
            bundle.putString("request_children_name", item.getName());
            bundle.putString("cmt_code_generator", "137f95631b6c93ca635718c0aaa86845");
            bundle.putString("key_viper_from", "个人中心");
            startFragment(EqCommentsListFragment.class, bundle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and matched by the unregister in onDestroy,
        // so onEvent keeps receiving events even while the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.be9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the user id must be read before the presenter is built, and the views
        // must exist before any show callback runs.
        readArguments();
        initViews(view);
        loadInitialPage();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Arguments must be set on the fragment; -1 is used when the key is missing.
        userId = bundle.getLong("extra_userid", -1);
    }

    private void loadInitialPage() {
        // The presenter is created even when offline, so the retry button has one to call later.
        presenter = new UserEqPresenterImpl(this, userId);
        // Being offline at start shows the error view without sending any request; the retry
        // button checks the network again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showErrorView();
            return;
        }

        presenter.loadPage(page);
    }

    private void initViews(View view) {
        setupTitle();
        loadingView = view.findViewById(R.id.c75);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        // Shows a fixed no-data text in black inside the shared empty view.
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.dhz);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText("暂无数据");
        emptyTextView.setTextColor(Color.BLACK);
        errorView = view.findViewById(R.id.d5u);
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                retryLoad(v);
            }

            // Checks the network again and repeats the request for the current page number.
            private void retryLoad(View view) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showErrorView();
                    return;
                }
                presenter.loadPage(page);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.jlb);
        // Four spans match the adapter's quarter-width cells and the column math in
        // SpacingDecoration.
        layoutManager = new AutoMeasureGridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        // A 12dp gap between cells; SpacingDecoration decides which edges get it.
        recyclerView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getContext(), 12.0F)));
    }

    private void setupTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitle((CharSequence) "音效作品");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Appends the total to the title only when it is positive: a total of 7 shows the title with
     * (7), while 0 leaves the plain title.
     */
    public void setTitleCount(int count) {
        if (count > 0) {
            getTitleDelegate().setTitle((CharSequence) ("音效作品" + "(" + count + ")"));
        }
    }

    /**
     * Ignores consumed or silent events. A type 0 event whose item has type 3 copies that item's
     * state onto matching grid items. Other type 0 events, and any type other than 0 or 1, clear
     * state 3 only when resetStates is set. Type 1 is ignored.
     */
    public void onEvent(EqChangedEvent event) {
        if (event.consumed || event.silent) {
            return;
        }

        if (event.type == 0) {
            EqItem item = (EqItem) event.data;
            if (item.getType() == 3) {
                applyCachedStates(item);
                return;
            }
            if (event.resetStates) {
                resetItemStates();
            }
        } else if (event.type != 1) {
            if (event.resetStates) {
                resetItemStates();
            }
        }
    }

    /**
     * Demotes every item in state 3 to state 2 and leaves other states untouched.
     */
    private void resetItemStates() {
        if (items == null) {
            return;
        }
        for (ViperItem item : items) {
            if (item.getState() == 3) {
                item.setState(2);
            }
        }
    }

    /**
     * Runs updateItemState on each loaded item, using the event's item as the source.
     */
    private void applyCachedStates(EqItem item) {
        if (item == null || items == null) {
            return;
        }
        for (ViperItem viperItem : items) {
            updateItemState(viperItem, item);
        }
    }

    /**
     * Example: a source with id 5 in state 3 turns an item with id 8 from state 3 to 2, while the
     * item with id 5 takes state 3. When the source is not in state 3, only the item with the
     * matching id changes.
     */
    private void updateItemState(EqItem target, EqItem source) {
        if (source.getState() == 3 && target.getEqId() != source.getEqId()) { // 其他状态为 3 的项置为 2
            if (target.getState() == 3) {
                target.setState(2);
            }
            return;
        }
        if (target.getEqId() == source.getEqId()) { // 目标任务置为源任务的状态
            target.setState(source.getState());
        }
    }

    /**
     * Each show method here makes one of the four views visible and hides the other three.
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showResult(EqResult result) {
        // A null result, missing items, an empty list or status 0 all count as a failed page.
        if (result == null || result.getItems() == null || result.getItems().size() == 0 || result.getStatus() == 0) {
            // When data is already on screen, a failed later page steps page back and hides the
            // footer if offline, or only shows a toast if online.
            if (lastResponse != null && lastResponse.getItems() != null && lastResponse.getItems().size() > 0) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    page--;
                    hideFooterLoading();
                } else {
                    showToast("网络繁忙，请稍后重试");
                }
            } else if (result != null && result.getStatus() != 0) {
                showEmptyView();
            } else {
                showToast("网络繁忙，请稍后重试");
                showErrorView();
            }
            return;
        }

        lastResponse = result;
        if (items == null) {
            items = new ArrayList<>();
        }

        // New items go through EqItemStore before they are appended, so whatever it sets on them
        // is in place when they are bound.
        EqItemStore.updateStates(result.getItems());
        items.addAll(result.getItems());
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The adapter is built once, on the first successful page. Later pages only notify a full
        // change, because items is the same list the adapter holds.
        if (adapter == null) {
            adapter = new UserEqAdapter(this, items);
            adapter.setItemClickListener(itemClickListener);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    return type == 1 ? 4 : 1;
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The title shows the server's total, not the number loaded so far.
        setTitleCount(result.getTotal());

    }

    public void showToast(String msg) {
        ToastUtils.show(getApplicationContext(), msg);
    }

    @Override
    public void showFooterLoading() {
        if (adapter != null) {
            adapter.setFooterVisible(true);
        }
    }

    /**
     * Also clears the scroll listener's loading flag so scrolling can request another page;
     * nothing changes before the adapter exists.
     */
    @Override
    public void hideFooterLoading() {
        if (adapter != null) {
            adapter.setFooterVisible(false);
            scrollListener.setLoading(false);
        }
    }

    /**
     * Called by the presenter after the last page; paging stays off until the view is recreated
     * with a new listener.
     */
    @Override
    public void disableLoadMore() {
        scrollListener.setEnabled(false);
    }

    /**
     * Stops once the requested pages cover the total. For example, total 65 at page 2 gives 65 <=
     * 60, which is false, so page 3 is requested; at page 3, 65 <= 90 stops.
     */
    private void loadNextPage() {
        int count = lastResponse.getTotal();
        if (count <= page * 30) {
            return;
        }
        page++;
        presenter.loadPage(page);
    }

    /**
     * Cancels pending loads and drops list state, so the next onViewCreated starts from page 1
     * with a new adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.cancel();
        adapter = null;
        items = null;
        lastResponse = null;
        page = 1;
    }

    /**
     * Checked on each scroll state change. When paging is enabled, nothing is loading and clicks
     * aren't blocked, it requests the next page once the last visible position is within the
     * threshold of the end. With 30 positions, last visible 24 keeps waiting and 25 triggers the
     * request.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        private boolean enabled = true;
        private int threshold = 5;
        private int lastVisibleItem;
        private int totalItemCount;
        private boolean loading;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!enabled) {
                return;
            }
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (loading || totalItemCount > lastVisibleItem + threshold || MusicFeeUtils.isClickBlocked()) {
                return;
            }
            loadNextPage();
            // Blocks further requests until hideFooterLoading clears the flag.
            loading = true;

        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Gives every cell top and right spacing, adds left spacing to the first column and bottom
     * spacing near the end, assuming four columns.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;

            int position = parent.getChildLayoutPosition(view);
            if (isInLastRow(position, state.getItemCount())) {
                outRect.bottom = spacing;
            }

            if (isFirstColumn(position)) {
                outRect.left = spacing;
            }

            outRect.right = spacing;

        }

        boolean isFirstColumn(int position) {
            // Positions 0, 4, 8 and so on form the first column.
            return position % 4 == 0;
        }

        /**
         * count is the adapter's item count, not the number of attached child views.
         */
        boolean isInLastRow(int position, int count) {
            // Example: with 10 items, positions 6 to 9 get bottom spacing.
            return (count - position) <= 4;
        }

    }
}
