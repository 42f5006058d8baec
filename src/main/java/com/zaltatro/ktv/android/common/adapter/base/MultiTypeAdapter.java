package com.zaltatro.ktv.android.common.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler adapter for a list of several row kinds: each view type is registered with the
 * delegate that inflates and binds it. A subclass says which type each row has; without that, the
 * first delegate that takes the item decides.
 */
public class MultiTypeAdapter<T> extends BaseRecyclerAdapter<ViewHolder> {

    protected Context context;
    protected List<T> items = new ArrayList<>();
    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public MultiTypeAdapter(Context context) {
        this.context = context;
    }

    /** Registers the delegate that shows the rows of this view type. */
    @SuppressWarnings("unchecked")
    public void showIncomeTag(int viewType, ItemViewDelegate delegate) {
        delegates.put(viewType, (ItemViewDelegate<T>) delegate);
    }

    /** The same for a row kind written as a {@link ViewDelegate}. */
    public void showIncomeTag(int viewType, final ViewDelegate delegate) {
        showIncomeTag(viewType, new ItemViewDelegate<T>() {
            @Override
            public int getItemLayoutId() {
                return delegate.getLayoutId();
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean isForViewType(T item, int position) {
                return delegate.isForViewType(item, position);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void convert(ViewHolder holder, T item, int position) {
                delegate.bind(holder, item, position);
            }
        });
    }

    public T getItemAt(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void clearList() {
        if (items != null) {
            items.clear();
        }
    }

    public void append(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItemAt(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalStateException("No delegate for the row at " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(view);
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemViewDelegate<T> delegate = delegates.get(getItemViewType(position));
        if (delegate != null) {
            delegate.convert(holder, getItemAt(position), position);
        }
    }
}
