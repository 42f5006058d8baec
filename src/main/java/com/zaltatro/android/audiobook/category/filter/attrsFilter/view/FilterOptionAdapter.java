/*
 * Binds FilterOption rows into FilterOptionViewHolder instances, giving each holder the same
 * SelectionCallback. The callback's isFilterEnabled decides, at the moment a holder is created,
 * which of two layouts it inflates; holders made earlier keep their layout.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.SelectionCallback;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class FilterOptionAdapter extends AbstractKGRecyclerAdapter<FilterOption> {

    public LayoutInflater inflater;
    private SelectionCallback callback;

    public FilterOptionAdapter(DelegateFragment delegateFragment, SelectionCallback listener) {

        this.inflater = delegateFragment.getLayoutInflater(null);
        this.callback = listener;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view;
        // A null callback picks the second layout, the same as a filter that is not enabled.
        if (callback != null && callback.isFilterEnabled()) {
        view = inflater.inflate(R.layout.a59, null);
        } else {
            view = inflater.inflate(R.layout.a5_, null);
        }
        return new  FilterOptionViewHolder(view, callback);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // FilterOptionViewHolder.refresh casts the item to FilterOption and binds it.
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }
}
