package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The listen tab's list: tells when a scroll has brought it back to its top, and when its first
 * layout after an adapter was set is done (with whether it showed any row).
 */
public class KGXRecycleView extends RecyclerView {

    public interface OnTopReachedListener {
        void onTopReached();
    }

    public interface OnFirstLoadListener {
        void onFirstLoad(boolean hasView);
    }

    private OnTopReachedListener onTopReachedListener;
    private OnFirstLoadListener onFirstLoadListener;
    private boolean firstLayoutPending;

    public KGXRecycleView(Context context) {
        this(context, null);
    }

    public KGXRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && !canScrollVertically(-1) && onTopReachedListener != null) {
                    onTopReachedListener.onTopReached();
                }
            }
        });
    }

    public void setOnTopReachedListener(OnTopReachedListener listener) {
        this.onTopReachedListener = listener;
    }

    public void setOnFirstLoadListener(OnFirstLoadListener listener) {
        this.onFirstLoadListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        firstLayoutPending = adapter != null;
    }

    /**
     * Arms the first-load report again: the next layout that shows rows of the current adapter
     * calls the {@link OnFirstLoadListener} once more.
     */
    public void load() {
        firstLayoutPending = true;
    }

    /**
     * How many adapter positions at the top are header rows rather than items. This list adds no
     * header of its own, so 0; positions from the layout manager are item positions.
     */
    public int headerAreaCount() {
        return 0;
    }

    /** The layout manager when it is a linear one, else null. */
    public LinearLayoutManager getLinearLayoutManager() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayoutPending && getAdapter() != null && getAdapter().getItemCount() > 0) {
            firstLayoutPending = false;
            if (onFirstLoadListener != null) {
                onFirstLoadListener.onFirstLoad(getChildCount() > 0);
            }
        }
    }
}
