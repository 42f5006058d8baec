/*
 * Shows filter choices as labels, one for each item of the base adapter, and every item must be a
 * FilterItem. compact picks one of two item layouts when holders are created. Each bound label
 * shows the item's name and selected state. A click is first passed to data collection and then
 * reported to the listener with the item and its position. selectById and selectPosition only
 * change the items' selected flags; a label shows the new state when it is next bound.
 */
package com.zaltatro.android.audiobook.category.filter.panel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.Iterator;

public class FilterAdapter extends BookRecAdapter {
    private FilterChangeListener listener;
    private LayoutInflater inflater;
    private boolean compact;
    private DelegateFragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    public FilterAdapter(DelegateFragment fragment, FilterChangeListener listener, boolean compact) {
        super(fragment.getContext());
        this.compact = false;
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater(null);
        this.listener = listener;
        this.compact = compact;
    }

    public void selectById(int tagId) {
        FilterItem item;
        // Selects every item whose tag id matches and clears all others, so duplicate ids leave
        // several items selected.
        for (Iterator<FilterItem> iterator = getItems().iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.getTagId() == tagId) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

    }

    public void selectPosition(int pos) {
        int count = getItemCount();
        // An out-of-range position, such as 5 when there are 5 items, changes nothing; otherwise
        // exactly that item is selected.
        if (pos < 0 || pos >= count)
            return;
        for (int i = 0; i < count; i++) {
            if (i == pos) {
                ((FilterItem) getItem(i)).setSelected(true);
            } else {
                ((FilterItem) getItem(i)).setSelected(false);
            }
        }
    }

    public KGBookRecRecyclerView.BookRecViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // compact is fixed at construction, so every holder this adapter creates uses the same
        // layout.
        if (compact)
            return new FilterViewHolder(inflater.inflate(R.layout.a5f, parent, false));
        else
            return new FilterViewHolder(inflater.inflate(R.layout.a5e, parent, false));
    }

    public void bindItem(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        // A null holder is skipped.
        if (holder != null)
            holder.bind(getItem(position), position);
    }

    public class FilterViewHolder extends KGBookRecRecyclerView.BookRecViewHolder {


        public TextView label;

        @Override
        public void bind(Object obj, int position) {
            bindFilter((FilterItem) obj, position);
        }

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.dzj);
        }

        public void bindFilter(final FilterItem item, final int position) {
            // The base class binds first, and only then is the label filled in.
            super.bind(item, position);
            label.setText(item.getName());
            label.setTag(item);
            // Each bind sets a fresh listener, so a recycled label reports the item and position
            // it was last bound to.
            label.setOnClickListener(new View.OnClickListener() {

                public void onItemClick(View view) {
                    if (listener != null)
                        listener.onFilterChanged(item, position);
                }

                @Override
                public void onClick(View view) {
                    // Any Throwable from click tracking is swallowed, so the filter change still
                    // reaches the listener.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable t) {
                    }
                    onItemClick(view);
                }
            });
            label.setSelected(item.isSelected());
        }
    }

}
