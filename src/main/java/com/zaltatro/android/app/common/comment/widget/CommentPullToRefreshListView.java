package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;

/**
 * The pull-to-refresh frame around a comment page's {@link CommentListView}. The page may take
 * the touches from the list while something of its own (the input panel ...) needs them.
 */
public class CommentPullToRefreshListView extends PullToRefreshAdapterViewBase<CommentListView> {

    /** Asked on each touch whether the page takes it from the list. */
    public interface OnLayoutTouchListener {
        boolean onLayoutTouch(MotionEvent event);
    }

    private OnLayoutTouchListener layoutTouchListener;
    private boolean touchTaken;

    public CommentPullToRefreshListView(Context context) {
        super(context);
    }

    public CommentPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CommentListView createRefreshableView(Context context, AttributeSet attrs) {
        CommentListView listView = new CommentListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setOnLayoutTouchListener(OnLayoutTouchListener listener) {
        this.layoutTouchListener = listener;
    }

    /** Shows the row at the given position of the list. */
    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        touchTaken = layoutTouchListener != null && layoutTouchListener.onLayoutTouch(event);
        if (touchTaken) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchTaken) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchTaken = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
