/*
 * Shows a horizontally scrolling row of mini-app entries inside a list item and turns taps on them
 * into mini-app launches. The holder builds a MineMiniAppAdapter once and gives it a horizontal
 * LinearLayoutManager; each later refresh only swaps in a new list and redraws. The adapter puts a
 * spacer header at position 0, so the click handler shifts every tapped position down by one
 * before reading the list. Entries with id "68" open through a network-checked page launch that is
 * also reported to statistics; all other entries open as local apps.
 */
package com.zaltatro.android.app.minelist;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.minelist.widget.HorizontalRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.List;

public class HorizontalPlaylistViewHolder extends KGRecyclerView.ViewHolder {

    private final MineMiniAppAdapter adapter;
    private HorizontalRecyclerView recyclerView;
    private DelegateFragment fragment;

    /**
     * The view must contain a HorizontalRecyclerView with id ic1, because the cast and the adapter
     * and layout-manager setup run before any data is bound.
     */
    public HorizontalPlaylistViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView);
        this.fragment = delegateFragment;
        recyclerView = (HorizontalRecyclerView) itemView.findViewById(R.id.ic1);
        adapter = new MineMiniAppAdapter(fragment);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(fragment.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView av, View v, int position, long id) {
                try {
                    // Data collection is wrapped so that any Throwable it throws is dropped, and
                    // the real click handling below always runs.
                    DataCollector.getInstance().collect(av, v, position, id);
                } catch (Throwable t) {

                }
                handleItemClick(av, v, position, id);
            }

            public void handleItemClick(KGRecyclerView av, View v, int position, long id) {
                // Position 0 is the adapter's spacer header, which has no data item, so taps on it
                // are ignored.
                if (position == 0) {
                    return;
                }
                // Adapter positions are one ahead of list indexes because of the header; for
                // example, a tap at position 3 reads data index 2.
                MineMiniAppManager.MineMiniDataBean item = adapter.getData().get(position - 1);
                if ("68".equals(item.id)) {
                    // Without a network only a toast is shown, but the click report below is sent
                    // in either case.
                    if (NetworkUtils.isNetworkAvailable(
                            HorizontalPlaylistViewHolder.this.fragment.getContext())) {
                        MiniAppLauncher.openAppPage(HorizontalPlaylistViewHolder.this.fragment, item.id, "", false);
                    } else {
                        ToastUtils.show(HorizontalPlaylistViewHolder.this.fragment.getContext(), "网络连接不可用，请检查网络设置");
                    }
                    StatisticsReporter.report(EasyTraceEvent.MINI_APP_CLICK);
                } else {
                    // Every id other than "68" takes the local launch path, with no network check
                    // and no click report.
                    MiniAppLauncher.openLocalApp(fragment, false, item.id, "", 0, "0");
                }
            }
        });
    }

    @Override
    public void refresh(Object data, int position) {
        // The cast is unchecked, so the caller must pass a List of MineMiniDataBean; the position
        // argument is not used by bindData.
        bindData((List<MineMiniAppManager.MineMiniDataBean>) data, position);
    }

    public void bindData(List<MineMiniAppManager.MineMiniDataBean> data, int position) {
        adapter.setData(data);
        // The adapter keeps the list reference it is given, so notifyDataSetChanged is needed to
        // rebind every visible cell, header included, from the new list.
        adapter.notifyDataSetChanged();
    }
}
