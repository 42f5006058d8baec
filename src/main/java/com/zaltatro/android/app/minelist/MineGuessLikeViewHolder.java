/*
 * Holder for a recommendation section whose heading is fixed to a radio-station title. A tap on
 * the item container reports the click and hands the container view to the given listener.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class MineGuessLikeViewHolder extends KGBookRecRecyclerView.BookRecViewHolder {

    private RelativeLayout headerLayout;
    private TextView titleView;
    private View moreArea;
    private LinearLayout container;

    public MineGuessLikeViewHolder(View itemView, final View.OnClickListener listener) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.i99);
        moreArea = itemView.findViewById(R.id.i98);
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.i96);
        // The title is taken as the header layout's first child, so the layout must keep a
        // TextView at index 0 or the cast throws.
        titleView = (TextView) headerLayout.getChildAt(0);
        titleView.setText("你可能感兴趣的电台");
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                // With a null listener, clicks are still collected but otherwise ignored.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }
}
