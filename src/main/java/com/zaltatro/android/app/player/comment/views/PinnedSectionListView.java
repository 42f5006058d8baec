package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zaltatro.android.app.common.comment.widget.CommentListView;

/**
 * A comment list whose section headers stay at its top while their section scrolls under them:
 * the rows whose view type the adapter marks as pinned (PinnedSectionAdapter) are the headers,
 * and the next header pushes the pinned one up as it arrives. A page that wants every touch of
 * the list (the song row that opens the likes) sets an OnTouchCallback.
 */
public class PinnedSectionListView extends CommentListView {

    /** Hears every touch the list gets, before the list handles it. */
    public interface OnTouchCallback {
        void onTouched(MotionEvent event);
    }

    /** An adapter whose section header rows are pinned. */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnTouchCallback onTouchCallback;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchCallback(OnTouchCallback callback) {
        this.onTouchCallback = callback;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedView = null;
        pinnedPosition = -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchCallback != null) {
            onTouchCallback.onTouched(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isPinned(PinnedSectionAdapter adapter, int position) {
        return position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** The header of the section the first visible row belongs to, or -1. */
    private int findSectionHeader(PinnedSectionAdapter adapter, int fromPosition) {
        for (int i = Math.min(fromPosition, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    private void updatePinnedView() {
        ListAdapter listAdapter = getAdapter();
        if (!(listAdapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) listAdapter;
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        int header = findSectionHeader(adapter, first);
        // The header needs no copy while its own row still shows in full at the top.
        View firstChild = getChildAt(0);
        if (header < 0 || (header == first && firstChild != null && firstChild.getTop() >= getListPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (header != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(header, header == pinnedPosition ? pinnedView : null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = header;
        }
        // The next header, when it reaches the pinned one, pushes it up.
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getHeight();
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (isPinned(adapter, position)) {
                int top = getChildAt(i).getTop() - getListPaddingTop();
                if (top < pinnedHeight) {
                    pinnedOffset = top - pinnedHeight;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView != null) {
            int saved = canvas.save();
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
