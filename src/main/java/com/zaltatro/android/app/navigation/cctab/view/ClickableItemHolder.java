/*
 * Binds a list row that has a title text and two tappable regions, a main click area and a
 * separate action area. Both regions first report the tap to DataCollector and then hand the
 * tapped view to the single listener given to the constructor. That listener can tell the regions
 * apart by the view it receives.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ClickableItemHolder extends KGRecyclerView.ViewHolder {

    private View actionArea;
    private final View clickArea;

    /**
     * Left public so the adapter can set the row title directly, since the holder itself never
     * writes to it.
     */
    public TextView titleText;

    public ClickableItemHolder(View itemView, final View.OnClickListener clickListener) {
        super(itemView);

        actionArea = itemView.findViewById(R.id.i98);
        clickArea = itemView.findViewById(R.id.i9i);
        titleText = (TextView) itemView.findViewById(R.id.i97);

        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed, so a failing collector cannot stop the click from
                // reaching the listener.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                // A null listener is allowed: the tap is still tracked, but nothing else happens.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        actionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                // Same dispatch as the click area; only the view passed to the listener differs.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
