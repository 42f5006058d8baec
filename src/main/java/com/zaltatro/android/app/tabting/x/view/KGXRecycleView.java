package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The listen tab's list (a KGRecyclerView, with its header and footer areas): tells when a scroll
 * has brought it back to its top, and when its first layout after an adapter was set is done (with
 * whether it showed any row).
 */
public class KGXRecycleView extends KGRecyclerView {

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
    public void setAdapter(RecyclerView.Adapter adapter) {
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
