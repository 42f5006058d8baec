package com.zaltatro.android.app.miniapp.widget.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter so that a {@link DiscreteScrollView} scrolls through its items round and round:
 * with two items or more it reports a very large count and maps each adapter position back onto the
 * wrapped adapter's items. Positions of the wrapped adapter are "real" positions.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int INFINITE_COUNT = Integer.MAX_VALUE;

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public InfiniteScrollAdapter(RecyclerView.Adapter<T> adapter) {
        this.wrapped = adapter;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private boolean isInfinite() {
        return wrapped.getItemCount() > 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return isInfinite() ? INFINITE_COUNT : wrapped.getItemCount();
    }

    /** The wrapped adapter's position of the item at this adapter position. */
    public int getRealPosition(int adapterPosition) {
        int count = wrapped.getItemCount();
        if (count == 0 || adapterPosition < 0) {
            return adapterPosition;
        }
        return adapterPosition % count;
    }

    public int toRealPosition(int adapterPosition) {
        return getRealPosition(adapterPosition);
    }

    /** The real position of the item the scroll view has in its centre. */
    public int getCurrentPosition() {
        return getRealPosition(currentAdapterPosition());
    }

    public int getRealCurrentPosition() {
        return getCurrentPosition();
    }

    /** The adapter position that shows this real position and lies nearest to the centred item. */
    public int getClosestPosition(int realPosition) {
        int count = wrapped.getItemCount();
        if (!isInfinite()) {
            return realPosition;
        }
        int current = currentAdapterPosition();
        int candidate = current - current % count + realPosition;
        int best = candidate;
        if (candidate - count >= 0 && Math.abs(candidate - count - current) < Math.abs(best - current)) {
            best = candidate - count;
        }
        if ((long) candidate + count < INFINITE_COUNT && Math.abs(candidate + count - current) < Math.abs(best - current)) {
            best = candidate + count;
        }
        return best;
    }

    public int toAdapterPosition(int realPosition) {
        return getClosestPosition(realPosition);
    }

    /** The centred adapter position, or the middle of the range before the view has scrolled. */
    private int currentAdapterPosition() {
        if (recyclerView instanceof DiscreteScrollView) {
            int current = ((DiscreteScrollView) recyclerView).getCurrentItem();
            if (current != RecyclerView.NO_POSITION) {
                return current;
            }
        }
        if (!isInfinite()) {
            return 0;
        }
        int middle = INFINITE_COUNT / 2;
        return middle - middle % wrapped.getItemCount();
    }
}
