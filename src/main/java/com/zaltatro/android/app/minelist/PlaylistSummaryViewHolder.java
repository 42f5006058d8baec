package com.zaltatro.android.app.minelist;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/** Shows a PlaylistSummaryData row: its title and, when there are any, the count beside it. */
public class PlaylistSummaryViewHolder extends KGRecyclerView.ViewHolder<PlaylistSummaryData> {
    private final TextView titleView;

    /** itemView is the row's text itself. */
    public PlaylistSummaryViewHolder(TextView itemView) {
        super(itemView);
        this.titleView = itemView;
    }

    public void bind(PlaylistSummaryData data, int position) {
        if (data == null) {
            titleView.setVisibility(View.GONE);
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(data.count > 0 ? data.title + " (" + data.count + ")" : data.title);
    }
}
