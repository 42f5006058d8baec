/*
 * Overlays a pinned copy of one adapter item at the top of the RecyclerView that is its first
 * child, while that list scrolls. After inflation it adds a SkinMainFramLyout as the sticky
 * container. On each scroll event, when the adapter is a loaded SpecialListItem, it creates the
 * pinned view once from the adapter. It then decides whether to show it from the first visible
 * position and the real item's top. It reports both through ScrollCallback. Scroll offset, range,
 * extent and scroll calls are forwarded to the RecyclerView, so outside code can treat this layout
 * as the scrolling view.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.discovery.special.SpecialListItem;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;

import java.lang.reflect.Method;

public class StickyFrameLayout extends FrameLayout {

    /**
     * The sticky container's current top margin, and also the line the real item's top is compared
     * against.
     */
    private int stickOffset = 0;
    private int firstItemOffset; //第一个item的偏移量
    private SkinMainFramLyout stickyLayout;
    private RecyclerView recyclerView;
    /**
     * The pinned item view, created on the first loaded scroll and then reused; nothing here binds
     * it again.
     */
    private View stickView;
    private ScrollCallback scrollCallback;

    /**
     * Both methods fire on every handled scroll event, not only when the value changes.
     */
    public interface ScrollCallback {

        void onPositionChanged(int position);

        void onStickyVisibilityChanged(boolean isVisible);
    }

    public StickyFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollCallback(ScrollCallback listener) {
        this.scrollCallback = listener;
    }

    //第一个item的偏移量
    public void setFirstItemOffset(int firstItemOffset) {
        this.firstItemOffset = firstItemOffset;
    }

    public View getStickView() {
        return stickView;
    }

    public SkinMainFramLyout getStickyLayout() {
        return stickyLayout;
    }

    @Override
    protected void onFinishInflate() {
        // Child 0 already exists here. The sticky container is added after it, so it draws above
        // the list.
        super.onFinishInflate();
        initRecyclerView();
        createStickyLayout();
    }

    public void setStickyPadding(int left, int top, int right, int bottom) {
        if (stickyLayout != null) {
            stickyLayout.setPadding(left, top, right, bottom);
        }
    }

    /***
     * 设置粘性布局背景色
     */
    public void setStickLayoutBackground(int color){
        if (stickyLayout != null) {
            stickyLayout.setBackgroundColor(color);
        }
    }

    private void initRecyclerView() {
        // The first child must be a RecyclerView, or this cast throws.
        recyclerView = (RecyclerView) getChildAt(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateStickyView();
            }
        });
    }

    //更新粘性布局
    private void updateStickyView() {
        //检查可见性变化
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Without an adapter, a layout manager or any items, nothing is updated.
        if (adapter == null || lm == null || adapter.getItemCount() <= 0) {
            return;
        }

        // Adapters of any other type get no sticky handling or callbacks.
        if (adapter instanceof SpecialListItem) {
            SpecialListItem specialListItem = (SpecialListItem) adapter;

            if (!specialListItem.isLoaded()) {
                return;
            }

            int pageIndex = specialListItem.getPageIndex();
            if (stickView == null) {
                stickyLayout.setTag(R.id.sticky_view_position, pageIndex);
                // getPageSize is passed as the view type, and the new holder is bound at
                // pageIndex. This gives a separate copy, not the view the list itself shows.
                RecyclerView.ViewHolder vh = adapter.createViewHolder(stickyLayout, specialListItem.getPageSize());
                adapter.onBindViewHolder(vh, pageIndex);
                stickView = vh.itemView;
                stickyLayout.addView(stickView);
            }

            // A container that has content but no height yet is asked to lay out again.
            if (stickyLayout.getChildCount() > 0 && stickyLayout.getHeight() == 0) {
                stickyLayout.requestLayout();
            }

            int firstPosition = findFirstVisiblePosition(recyclerView);
            if (scrollCallback != null) {
                scrollCallback.onPositionChanged(firstPosition);
            }

            // Null when the pinned item is not currently laid out by the list.
            View view = lm.findViewByPosition(pageIndex);

            applyStickOffset(stickOffset);

            // Shown when the pinned item has scrolled above the first visible one, or is first
            // visible with its top at or below firstItemOffset, or its top has reached
            // stickOffset. For example, with stickOffset 0 and the item's top at -5 px, the
            // container is shown.
            int stickyVisibility = View.GONE;
            //sticky view是否可见
            if (firstPosition > pageIndex || (firstPosition == pageIndex && view.getTop() >= firstItemOffset) || (view != null && stickOffset >= view.getTop())) {
                stickyVisibility = View.VISIBLE;
            }

            setStickyVisibility(stickyVisibility);
            if (scrollCallback != null) {
                scrollCallback.onStickyVisibilityChanged(stickyVisibility == View.VISIBLE);
            }

        }
    }

    /**
     * set sticky view visibility
     */
    public void setStickyVisibility(int visibility) {
        // Acts only on a real change, so onShown and onHidden fire once per transition.
        if (stickyLayout != null && visibility != stickyLayout.getVisibility()) {
            stickyLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // An unsized container with content is measured with UNSPECIFIED specs (0) before
                // it is shown.
                if (stickyLayout.getChildCount() > 0 && stickyLayout.getHeight() <= 0) {
                    stickyLayout.measure(0, 0);
                }
                stickyLayout.onShown();
            } else {
                stickyLayout.onHidden();
            }

        }
    }

    private int findFirstVisiblePosition(RecyclerView recyclerView) {
        // -1 when there is no layout manager or its type is not one of the three handled.
        int position = -1;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return position;
        }

        // GridLayoutManager extends LinearLayoutManager, so this branch yields the same call as
        // the next one.
        if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
            // For staggered grids, the smallest first-visible position across all spans is used.
            int[] firstIndexs = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(firstIndexs);
            position = getMinValue(firstIndexs);
        }

        return position;
    }

    /**
     * Needs a non-empty array; a staggered grid has at least one span.
     */
    private int getMinValue(int[] array) {
        int minValue = array[0];
        for (int i = 1, len = array.length; i < len; i++) {
            if (array[i] < minValue) {
                minValue = array[i];
            }
        }
        return minValue;
    }

    private void createStickyLayout() {
        stickyLayout = new SkinMainFramLyout(getContext());
        // Full width and the height of its content, placed at the top of the frame.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stickyLayout.setLayoutParams(params);
        addView(stickyLayout, params);
    }

    public void setStickOffset(int offset) {
        applyStickOffset(offset);
    }

    private void applyStickOffset(int offset) {
        // Equal offsets and a missing container are ignored; otherwise the top margin pushes the
        // container down by offset px.
        if (stickOffset != offset && stickyLayout != null) {
            stickOffset = offset;
            LayoutParams params = (LayoutParams) stickyLayout.getLayoutParams();
            params.topMargin = offset;
            stickyLayout.setLayoutParams(params);
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (recyclerView != null) {
            try {
                // The method is protected on View, so reflection is used to call the
                // RecyclerView's override. On any failure it falls back to this layout's own
                // value.
                Method method = View.class.getDeclaredMethod("computeVerticalScrollOffset");
                method.setAccessible(true);
                return (int) method.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (recyclerView != null) {
            try {
                // The same reflective forwarding, applied to the scroll range.
                Method method = View.class.getDeclaredMethod("computeVerticalScrollRange");
                method.setAccessible(true);
                return (int) method.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if (recyclerView != null) {
            try {
                // The same reflective forwarding, applied to the scroll extent.
                Method method = View.class.getDeclaredMethod("computeVerticalScrollExtent");
                method.setAccessible(true);
                return (int) method.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.computeVerticalScrollExtent();
    }

    @Override
    public void scrollBy(int x, int y) {
        // The scroll goes to the list when there is one; the frame itself does not move.
        if (recyclerView != null) {
            recyclerView.scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (recyclerView != null) {
            // Passed to the list unchanged, so the RecyclerView's own scrollTo handling applies.
            recyclerView.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }
}
