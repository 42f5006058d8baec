package com.zaltatro.android.skin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A list that scrolls inside a page that itself reacts to drags (a swipe-back or paged screen):
 * while the list can still scroll in its own direction, it keeps the drag from its parents. The
 * Callback hears when the list takes a drag and when it lets it go.
 */
public class KGSkinInnerRecycleView extends RecyclerView {

    /** Told when the list takes a drag from its parents (true) and gives it back (false). */
    public interface Callback {
        default void onInnerDrag(boolean dragging) {
        }
    }

    private Callback callback;

    public KGSkinInnerRecycleView(Context context) {
        super(context);
    }

    public KGSkinInnerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGSkinInnerRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean canScroll = getLayoutManager() != null
                        && (getLayoutManager().canScrollHorizontally()
                        ? canScrollHorizontally(1) || canScrollHorizontally(-1)
                        : canScrollVertically(1) || canScrollVertically(-1));
                holdDrag(canScroll);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holdDrag(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void holdDrag(boolean hold) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(hold);
        }
        if (callback != null) {
            callback.onInnerDrag(hold);
        }
    }
}
