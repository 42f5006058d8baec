/*
 * Shows trash-can rows in a RecyclerView, choosing a layout from each row's own view type: 297 for
 * an entry with a title and subtitle, 305 for a count header and 304 for an empty placeholder. The
 * list comes from outside through setItems and the click listener through setOnClickListener. The
 * adapter keeps references to both rather than copies, and it calls no notify method itself when
 * either changes.
 */
package com.zaltatro.android.app.player.trashcan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.trashcan.entity.TrashCanItem;
import com.zaltatro.android.app.player.trashcan.view.TrashCanHost;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;

public class TrashCanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the host once at construction and used for every row.
     */
    private LayoutInflater inflater;
    private TrashCanHost host;
    private ArrayList<TrashCanListItem> items;
    private View.OnClickListener clickListener;

    public TrashCanAdapter(TrashCanHost host) {
        this.host = host;
        inflater = host.getLayoutInflater();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type falls through to null, so each TrashCanListItem must report one of
        // these three values.
        switch (viewType) {
            // count header
            case 305:
                return new CountViewHolder(inflater.inflate(R.layout.xf, parent, false));
            // trash can entry
            case 297:
                return new ItemViewHolder(inflater.inflate(R.layout.xi, parent, false));
            // placeholder
            case 304:
                return new PlaceholderViewHolder(inflater.inflate(R.layout.xh, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case 297:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind((TrashCanItem) items.get(position));
                break;
            case 305:
                CountViewHolder countViewholder = (CountViewHolder) holder;
                // The header shows two fewer than the total row count; with 5 rows in the list it
                // displays 3.
                countViewholder.bindCount(items.size() - 2);
                break;
            case 304:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps getItemViewType and onBindViewHolder from
        // running before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * The list is kept by reference, so callers must call the adapter's notify methods themselves
     * after replacing or changing it.
     */
    public void setItems(ArrayList<TrashCanListItem> items) {
        this.items = items;
    }

    public ArrayList<TrashCanListItem> getItems() {
        return this.items;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private TextView subtitleView;

        private TrashCanItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.apj);
            subtitleView = (TextView) itemView.findViewById(R.id.api);
            rootView = itemView.findViewById(R.id.apg);
        }

        /**
         * The item is stored as the root view's tag so a click listener can read it back from the
         * clicked view. The listener field is read at bind time, so rows bound before
         * setOnClickListener keep the old listener until they are bound again.
         */
        public void bind(TrashCanItem item) {
            this.item = item;

            rootView.setTag(this.item);
            rootView.setOnClickListener(clickListener);
            titleView.setText(this.item.getTitle());
            subtitleView.setText(this.item.getSubtitle());
        }
    }

    private class CountViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;

        CountViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.aph);
        }

        public void bindCount(Integer count) {
            countView.setText(String.format(KGCommonApplication.getContext()
                    .getString(com.zaltatro.common.R.string.guess_you_like_trash_can_count), count));
        }
    }

    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}
