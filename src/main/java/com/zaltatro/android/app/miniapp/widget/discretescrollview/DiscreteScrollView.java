package com.zaltatro.android.app.miniapp.widget.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.miniapp.widget.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list that always comes to rest with one item in its centre. It tells its listeners
 * when a scroll starts and ends, how far it has got, and which item is centred, and lets a
 * transformer change each item by its distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private SnapHelper snapHelper;
    private boolean slideOnFling;
    private int scrollStartPosition = NO_POSITION;
    private int lastReportedPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setHasFixedSize(true);
        attachSnapHelper();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScrollStateChange(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransform();
                notifyScrolled();
            }
        });
    }

    /** With slide on fling a fling may carry the list past several items; else one at a time. */
    public void setSlideOnFling(boolean slideOnFling) {
        if (this.slideOnFling != slideOnFling) {
            this.slideOnFling = slideOnFling;
            attachSnapHelper();
        }
    }

    private void attachSnapHelper() {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransform();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    public void removeScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.remove(listener);
    }

    /** The adapter position of the item nearest the centre, or NO_POSITION when none is shown. */
    public int getCurrentItem() {
        View centre = findCentreView();
        return centre == null ? NO_POSITION : getChildAdapterPosition(centre);
    }

    public ViewHolder getViewHolder(int adapterPosition) {
        return adapterPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(adapterPosition);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                snapToCentre();
                applyItemTransform();
                notifyCurrentItemIfChanged();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransform();
    }

    private void snapToCentre() {
        LayoutManager layoutManager = getLayoutManager();
        View centre = findCentreView();
        if (layoutManager == null || centre == null) {
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centre);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            scrollBy(distance[0], distance[1]);
        }
    }

    private View findCentreView() {
        int centre = getWidth() / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    /** How far the child's centre is from the list's centre, in item widths. */
    private float positionOf(View child) {
        int width = child.getWidth();
        if (width == 0) {
            return 0f;
        }
        float offset = (child.getLeft() + child.getRight()) / 2f - getWidth() / 2f;
        return Math.max(-1f, Math.min(1f, offset / width));
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, positionOf(child));
        }
    }

    @SuppressWarnings("unchecked")
    private void onScrollStateChange(int newState) {
        if (newState == SCROLL_STATE_IDLE) {
            int current = getCurrentItem();
            ViewHolder holder = getViewHolder(current);
            if (scrollStartPosition != NO_POSITION && holder != null) {
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                    listener.onScrollEnded(holder, current);
                }
            }
            scrollStartPosition = NO_POSITION;
            notifyCurrentItemIfChanged();
        } else if (scrollStartPosition == NO_POSITION) {
            scrollStartPosition = getCurrentItem();
            ViewHolder holder = getViewHolder(scrollStartPosition);
            if (holder != null) {
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                    listener.onScrollStarted(holder, scrollStartPosition);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyScrolled() {
        if (scrollStateListeners.isEmpty() || scrollStartPosition == NO_POSITION) {
            return;
        }
        View startView = getViewHolder(scrollStartPosition) == null ? null : getViewHolder(scrollStartPosition).itemView;
        float offset = startView == null ? 0f : positionOf(startView);
        int newPosition = offset < 0 ? scrollStartPosition + 1 : offset > 0 ? scrollStartPosition - 1 : scrollStartPosition;
        ViewHolder current = getViewHolder(scrollStartPosition);
        ViewHolder next = getViewHolder(newPosition);
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScrolled(-offset, scrollStartPosition, newPosition, current, next);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItemIfChanged() {
        int current = getCurrentItem();
        if (current == NO_POSITION || current == lastReportedPosition) {
            return;
        }
        lastReportedPosition = current;
        ViewHolder holder = getViewHolder(current);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, current);
        }
    }

    /** Told when another item has come to rest in the centre. */
    public interface OnItemChangedListener<T extends ViewHolder> {

        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    /**
     * Told when a scroll starts, goes on and ends. The list calls the -ed methods; a listener may
     * take either form.
     */
    public interface ScrollStateChangeListener<T extends ViewHolder> {

        default void onScrollStart(T currentItemHolder, int adapterPosition) {
        }

        default void onScrollEnd(T currentItemHolder, int adapterPosition) {
        }

        default void onScroll(float scrollPosition, int currentPosition, int newPosition,
                T currentHolder, T newCurrent) {
        }

        default void onScrollStarted(T currentItemHolder, int adapterPosition) {
            onScrollStart(currentItemHolder, adapterPosition);
        }

        default void onScrollEnded(T currentItemHolder, int adapterPosition) {
            onScrollEnd(currentItemHolder, adapterPosition);
        }

        default void onScrolled(float scrollPosition, int currentPosition, int newPosition,
                T currentHolder, T newCurrent) {
            onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newCurrent);
        }
    }
}
