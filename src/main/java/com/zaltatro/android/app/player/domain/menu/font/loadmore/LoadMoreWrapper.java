package com.zaltatro.android.app.player.domain.menu.font.loadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps a list adapter and adds one footer row after its items. While more pages exist the footer
 * shows the loading view, and binding it (the user scrolled to the end) asks the
 * {@link OnLoadMoreListener} for the next page, once until the caller answers with
 * {@link #setHasMore} or {@link #setLoadFailed}. A failed load shows the failed view, and a tap on
 * it asks again; when nothing is left the footer shows the no-more view. Views not given as layouts
 * are plain text rows.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_NO_MORE = 3;

    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    /** Where the footer stands when the listener is asked; the listener may answer through it. */
    public static class LoadMoreState {
        final LoadMoreWrapper wrapper;
        final int status;

        LoadMoreState(LoadMoreWrapper wrapper, int status) {
            this.wrapper = wrapper;
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /** Whether the load was asked for by a tap on the failed view. */
        public boolean isRetry() {
            return status == STATUS_FAILED;
        }

        public void setHasMore(boolean hasMore) {
            wrapper.setHasMore(hasMore);
        }

        public void setLoadFailed(boolean failed) {
            wrapper.setLoadFailed(failed);
        }

        @Override
        public String toString() {
            return "LoadMoreState{status=" + status + "}";
        }
    }

    public static class LoadMoreType extends LoadMoreState {
        LoadMoreType(LoadMoreWrapper wrapper, int status) {
            super(wrapper, status);
        }
    }

    public static class LoadMoreCallback extends LoadMoreType {
        LoadMoreCallback(LoadMoreWrapper wrapper, int status) {
            super(wrapper, status);
        }
    }

    /**
     * Asked for the next page. A listener overrides the one form it knows; each form hands on to
     * the next.
     */
    public interface OnLoadMoreListener {
        default void onLoadMore(LoadMoreCallback callback) {
            onLoadMore((LoadMoreType) callback);
        }

        default void onLoadMore(LoadMoreType type) {
            onLoadMore((LoadMoreState) type);
        }

        default void onLoadMore(LoadMoreState state) {
        }
    }

    private final RecyclerView.Adapter inner;
    private OnLoadMoreListener listener;
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    private boolean failed;
    private boolean loading;
    private int loadingLayout;
    private int failedLayout;
    private int noMoreLayout;
    private boolean fullWidth = true;

    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.inner = adapter;
        inner.registerAdapterDataObserver(innerObserver);
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(adapter);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadMoreWrapper setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
        return this;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public LoadMoreWrapper setLoadingLayout(int layoutRes) {
        this.loadingLayout = layoutRes;
        return this;
    }

    public LoadMoreWrapper setFailedLayout(int layoutRes) {
        this.failedLayout = layoutRes;
        return this;
    }

    public LoadMoreWrapper setNoMoreLayout(int layoutRes) {
        this.noMoreLayout = layoutRes;
        return this;
    }

    /** Whether the footer spans a grid's whole row (it does unless told otherwise). */
    public LoadMoreWrapper setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    /** Sets this wrapper as the list's adapter; in a grid the footer spans the whole row. */
    public LoadMoreWrapper into(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (fullWidth && manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position) : 1;
                }
            });
        }
        recyclerView.setAdapter(this);
        return this;
    }

    /** More pages exist (true) or the list is complete (false); ends a running load. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.failed = false;
        this.loading = false;
        notifyFooterChanged();
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** The last load failed (true): the footer offers a retry. Ends a running load. */
    public void setLoadFailed(boolean failed) {
        this.failed = failed;
        this.loading = false;
        notifyFooterChanged();
    }

    public boolean isLoadFailed() {
        return failed;
    }

    public int getStatus() {
        if (failed) {
            return STATUS_FAILED;
        }
        return hasMore ? STATUS_LOADING : STATUS_NO_MORE;
    }

    private void notifyFooterChanged() {
        if (loadMoreEnabled) {
            notifyItemChanged(inner.getItemCount());
        }
    }

    private boolean isFooter(int position) {
        return loadMoreEnabled && position == inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (isFooter(position)) {
            return RecyclerView.NO_ID;
        }
        return inner.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footer);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        inner.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            inner.onViewRecycled(holder);
        }
    }

    private void bindFooter(FooterHolder holder) {
        final int status = getStatus();
        holder.show(status);
        if (status == STATUS_FAILED) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failed = false;
                    requestMore(STATUS_FAILED);
                    notifyFooterChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
        if (status == STATUS_LOADING && !loading) {
            // Asked after the bind, so the listener may change the list at once.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (getStatus() == STATUS_LOADING && !loading) {
                        requestMore(STATUS_LOADING);
                    }
                }
            });
        }
    }

    private void requestMore(int status) {
        if (listener == null || loading) {
            return;
        }
        loading = true;
        listener.onLoadMore(new LoadMoreCallback(this, status));
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;
        private View loadingView;
        private View failedView;
        private View noMoreView;

        FooterHolder(FrameLayout itemView) {
            super(itemView);
            container = itemView;
        }

        void show(int status) {
            if (status == STATUS_LOADING && loadingView == null) {
                loadingView = make(loadingLayout, "加载中…");
            } else if (status == STATUS_FAILED && failedView == null) {
                failedView = make(failedLayout, "加载失败，点击重试");
            } else if (status == STATUS_NO_MORE && noMoreView == null) {
                noMoreView = make(noMoreLayout, "没有更多了");
            }
            setVisible(loadingView, status == STATUS_LOADING);
            setVisible(failedView, status == STATUS_FAILED);
            setVisible(noMoreView, status == STATUS_NO_MORE);
        }

        private View make(int layoutRes, String text) {
            View view;
            if (layoutRes != 0) {
                view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
            } else {
                TextView textView = new TextView(container.getContext());
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                int pad = (int) (12 * container.getResources().getDisplayMetrics().density);
                textView.setPadding(pad, pad, pad, pad);
                view = textView;
                view.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            container.addView(view);
            return view;
        }

        private void setVisible(View view, boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
