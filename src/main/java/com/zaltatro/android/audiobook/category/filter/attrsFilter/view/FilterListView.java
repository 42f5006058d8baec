/*
 * Wraps a RecyclerView of filter options and sits between its adapter and an outer
 * SelectionCallback. The constructor stores the options and builds the adapter with this object as
 * its callback, but the options reach the adapter only through updateItems or setData. A tap on a
 * row flows from its view holder through that callback to onItemSelected here, which passes it on
 * and rebinds every row, so each row asks isCurrentSelection again. Selection and enabled
 * questions are answered by the outer listener, or with false when it is null.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.SelectionCallback;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class FilterListView implements SelectionCallback {

    private DelegateFragment fragment;
    private View view;
    private KGRecyclerView recyclerView;
    private FilterOptionAdapter adapter;
    private List<FilterOption> items;
    private SelectionCallback listener;

    /**
     * The view must be a KGRecyclerView because it is cast below, and fragment is assigned before
     * initRecyclerView because that method reads its activity.
     */
    public FilterListView(View view, DelegateFragment fragment, List<FilterOption> items, SelectionCallback listener) {

        this.items = items;
        this.fragment = fragment;
        this.view = view;
        this.listener = listener;

        recyclerView = (KGRecyclerView) view;
        initRecyclerView();
    }

    public void setVisible(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isViewVisible() {
        return PlayerUtils.isViewVisible(view);
    }

    protected void initRecyclerView() {

        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(fragment.getActivity(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FilterOptionAdapter(fragment, this);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // pos is 0 for the first item and -1 for a view with no adapter position, so
                // neither gets an offset; only later items get the right offset of
                // DisplayUtils.dp2px(10.0F).
                int pos = parent.getChildAdapterPosition(view);
                if (pos > 0) {
                    outRect.right = DisplayUtils.dp2px(10.0F);
                }

            }
        });
    }

    /**
     * Unlike setData, this does nothing unless CollectionUtils.isNotEmpty accepts the stored list,
     * leaving the adapter's earlier data in place.
     */
    public void updateItems() {
        if (CollectionUtils.isNotEmpty(items)) {
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the stored list and always notifies, with no emptiness check.
     */
    public void setData(List<FilterOption> items) {
        this.items = items;
        adapter.setData(this.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when the list holds exactly four options; a null list gives false.
     */
    public boolean hasFullSelection() {
        if (items == null) {
            return false;
        }

        return items.size() == 4;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards first, then rebinds all rows so both the old and the new choice redraw from
     * isCurrentSelection.
     */
    @Override
    public void onItemSelected(FilterOption item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
        refreshAdapter();
    }

    @Override
    public boolean isCurrentSelection(FilterOption item) {
        if (listener != null) {
            return listener.isCurrentSelection(item);
        }
        return false;
    }

    @Override
    public boolean isFilterEnabled() {
        if (listener != null) {
            return listener.isFilterEnabled();
        }
        return false;
    }
}
