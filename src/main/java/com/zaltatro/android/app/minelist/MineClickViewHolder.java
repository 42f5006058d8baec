/*
 * Row holder for a list entry whose clickable child passes taps either to a
 * MineListAdapter.ItemClickListener, after reporting the click, or straight to a plain
 * OnClickListener. It binds no item data.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineClickViewHolder extends KGRecyclerView.ViewHolder<Object> {
    /**
     * The wrapper reports the click and ignores any collector failure. It then passes the clicked
     * child view, not the row, to the listener if there is one.
     */
    public MineClickViewHolder(View itemView, final MineListAdapter.ItemClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.i9s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                if (listener != null) listener.onItemClick(view);
            }
        });
    }

    /**
     * This overload skips click collection, and a null listener leaves the child with no click
     * handler.
     */
    public MineClickViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.i9s).setOnClickListener(listener);
    }

    @Override
    public void refresh(Object item, int pos) {

    }

}
