/*
 * Section title holder that exposes its title TextView for callers to fill. Taps on the header
 * area are reported and then passed to the given listener.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineTitleViewHolder extends KGRecyclerView.ViewHolder {

    public TextView titleText;
    private View headerView;

    public MineTitleViewHolder(View itemView, final View.OnClickListener listener) {
        super(itemView);
        headerView = itemView.findViewById(R.id.i98);
        titleText = (TextView) itemView.findViewById(R.id.i97);
        // The listener receives the header view, not the title; with a null listener, only the
        // collection call runs.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                if (listener != null) listener.onClick(view);
            }
        });
    }
}
