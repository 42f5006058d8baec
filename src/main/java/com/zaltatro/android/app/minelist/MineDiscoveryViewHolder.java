/*
 * Holder for an entry that opens the discovery playlist screen. A tap on the entry view reports
 * the click, asks the hosting fragment to start DiscoverySpecialFragment with no arguments, and
 * then logs a mine-tab statistics event.
 */
package com.zaltatro.android.app.minelist;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.navigation.minetab.MineTabStatistics;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineDiscoveryViewHolder extends KGRecyclerView.ViewHolder {
    private View entryView;
    private DelegateFragment fragment;

    /**
     * The click handler calls fragment without a null check, so callers must pass a fragment. The
     * entry view with this id must exist in the item layout.
     */
    public MineDiscoveryViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        entryView = itemView.findViewById(R.id.kis);
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                Bundle data = null;
                MineDiscoveryViewHolder.this.fragment.startFragment(DiscoverySpecialFragment.class, data);
                MineTabStatistics.reportEventWithValue("AI推荐歌单", "发现更多好音乐");
            }
        });
    }
}
