/*
 * Holds the row with a single button that opens the radio discovery page. The button's listener is
 * set once in the constructor, so rebinding never changes it. A click first passes through click
 * tracking, then navigates, then reports a tracking event.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;

import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineRadioDiscoverViewHolder extends KGBookRecRecyclerView.BookRecViewHolder {
    private DelegateFragment fragment;
    private View discoverButton;

    public MineRadioDiscoverViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        discoverButton = itemView.findViewById(R.id.lam);
        discoverButton.setOnClickListener(new View.OnClickListener() {
            // Navigation happens before the report, and no arguments are passed to the new
            // fragment.
            public void onViewClick(View v) {
                MineRadioDiscoverViewHolder.this.fragment
                        .startFragment(DiscoveryRadioMainFragment.class, null);

                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                task.setSvar1("点击跳转");
                task.setFt("发现更多精彩按钮");
                StatisticsReporter.report(task);
            }

            @Override
            public void onClick(View v) {
                // Any throwable from click tracking is swallowed, so a tracking failure never
                // stops the navigation below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onViewClick(v);
            }
        });
    }
}
