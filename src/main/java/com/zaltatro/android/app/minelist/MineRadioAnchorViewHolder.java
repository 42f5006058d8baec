/*
 * Binds a radio list row to an anchor status layout and handles its click. The layout is the item
 * view itself and calls back into this holder. Binding only passes the data's type to the layout.
 * A click reports a tracking event and then opens a web page fragment through the host fragment.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minelist.widget.MineRadioAnchorStatusLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;

public class MineRadioAnchorViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements MineRadioAnchorStatusLayout.AnchorStatusClickListener {
    private DelegateFragment fragment;
    private Context context;

    private MineRadioAnchorStatusLayout statusLayout;

    private MineRadioItem item;


    public MineRadioAnchorViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        // The item view must be a MineRadioAnchorStatusLayout; any other view makes this cast
        // throw ClassCastException.
        statusLayout = (MineRadioAnchorStatusLayout) itemView;
        statusLayout.setItemClickListener(this);
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        this.item = item;
        // A null item or null data skips the update, so the layout keeps the title type it last
        // had.
        if (this.item != null && item.data != null) {
            MineRadioData data = (MineRadioData) this.item.data;
            this.statusLayout.setTitleType(data.type);
        }
    }

    @Override
    public void onStatusClick(int status, int action) {
        // Both click arguments are ignored. Every click reports the same event and then opens the
        // same page, in that order.
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
        task.setSvar1("点击跳转");
        task.setFt("申请主播");
        StatisticsReporter.report(task);

        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://activity.example/vo-activity/29b4e190-2792-11ea-8b2a-c3556712becb/index.html");
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
