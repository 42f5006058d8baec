/*
 * Shows a horizontally scrolling row of similar programs with a "more" link, and tracks which
 * programs are exposed on screen. The constructor wires up the list, its SingerProgramAdapter, and
 * a RecycleViewExposeDelegate whose collector is built from the fragment's source path.
 * bindSimilarData then feeds the item's programs to the adapter. unregisterAdapter lets the owner
 * dispose of the delegate's delayed static exposure work for that adapter.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.audiobook.BillCardItem;
import com.zaltatro.android.audiobook.detail.SimilarProgramFragment;
import com.zaltatro.android.audiobook.mainv2.expose.DetailSimilarExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RecSimilarViewHolder extends KGRecyclerView.ViewHolder {


    private HScrollFixRecyclerView recyclerView;
    public View moreView;
    private View contentLayout;
    private DelegateFragment fragment;
    private SingerProgramAdapter adapter;
    private RecycleViewExposeDelegate presenter;
    public RecSimilarViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView);
        fragment = delegateFragment;
        this.contentLayout = itemView.findViewById(R.id.content_layout);
        recyclerView = (HScrollFixRecyclerView) itemView.findViewById(com.zaltatro.android.remix.R.id.gn4);
        moreView = itemView.findViewById(com.zaltatro.android.remix.R.id.d4g);
        adapter = new SingerProgramAdapter(fragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setDisallowIntercept(true);
        presenter = new RecycleViewExposeDelegate();
        presenter.setSkipScroll(true);
        presenter.attachCollector(new DetailSimilarExposeCollector(fragment.getSourcePath()), recyclerView);
    }

    public void unregisterAdapter() {
        if( presenter != null ){
            presenter.disposeStaticExposeDelay(adapter);
        }
    }

    @Override
    public void refresh(Object item, int index) {
        bindSimilarData((BillCardItem) item, index);
    }

    public void bindSimilarData(BillCardItem item, int index) {
        super.refresh(item, index);
        BillInfo.BillsResult info = item.getData();
        // When the item has no data, nothing is rebound, so the list, background and click handler
        // stay as an earlier bind left them.
        if (info != null) {
            adapter.setPrograms(info.programs);
            adapter.notifyDataSetChanged();
            // Resets the horizontal position so a reused holder does not open partway along a
            // previous list.
            recyclerView.scrollToPosition(0);
            // In night mode the list is painted opaque white (0xffffffff); otherwise the value 0
            // makes it fully transparent.
            recyclerView.setBackgroundColor(SkinUtils.isNightMode() ? 0xffffffff : 0);
            // This cast needs contentLayout to be laid out directly in a RecyclerView. The bottom
            // margin is fixed at 3 dp rather than taken from the item.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtil.dp2px(KGCommonApplication.getContext(), 3);
            contentLayout.setLayoutParams(layoutParams);

            // The listener is replaced on each bind. A click is logged, with logging errors
            // ignored, and then reported as a similar-program "more" click. The similar page opens
            // only when the fragment is a SimilarProgramFragment.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    onMoreClick(v);
                }
                public void onMoreClick(View view) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SIMILAR_PROGRAM_MORE_CLICK));
                    if(fragment instanceof SimilarProgramFragment) {
                        ((SimilarProgramFragment) fragment).openSimilarPage();
                    }
                }
            });
        }
    }
}
