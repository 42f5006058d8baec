/*
 * Binds a radio list row drawn by a status layout and turns its clicks into actions chosen by the
 * row data's type. The layout is the item view itself. It receives the data on bind and calls back
 * with that data on click, so the action depends on the data the layout passes, not on a field of
 * this holder.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minelist.widget.MineRadioItemStatusLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineRadioItemViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements MineRadioItemStatusLayout.ItemStatusClickListener {
    private DelegateFragment fragment;
    private Context context;

    private MineRadioItemStatusLayout statusLayout;
    private MineRadioItem item;

    private Menu menu;

    public MineRadioItemViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        // The item view must be a MineRadioItemStatusLayout, or this cast throws
        // ClassCastException.
        statusLayout = (MineRadioItemStatusLayout) itemView;
        statusLayout.setItemClickListener(this);
        menu = DisplayUtil.createMenu(context);
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        this.item = item;
        // A null item or null data skips setData, so the layout keeps its earlier data.
        if (this.item != null && item.data != null) {
            MineRadioData data = (MineRadioData) this.item.data;
            this.statusLayout.setData(data);
        }
    }

    @Override
    public void onStatusClick(int status, MineRadioData data) {
        // The status code is not used; only the data decides the action.
        handleItemClick(data);
    }


    private void handleItemClick(MineRadioData data) {
        // Null data does nothing, and so does any type other than 70, 30 or 50.
        if (data == null) {
            return;
        }

        // Type 70 sends two tracking events, a click event and a live entrance event with a zero
        // count, before opening the main page.
        if (data.type == 70) {
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            task.setSvar1("点击鱼声-无关注开播-随便看看");
            StatisticsReporter.report(task);

            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.LIVE_ENTRANCE);
            easyTraceTask.setSvar1("进入鱼声").setSvar2("无关注开播").setIvar1("0");
            StatisticsReporter.report(easyTraceTask);

            KuqunCommonNavUtil.openMainPage("/我的/电台tab");
        } else if (data.type == 30) {
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            task.setSvar1("点击跳转");
            task.setFt("创建电台");
            StatisticsReporter.report(task);

            Bundle bundle = new Bundle();
            bundle.putString("web_url", "https://topic.example/topic/5e58c38261812379d78b4585.html");
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else if (data.type == 50) {
            NavigationUtils.startFlutterRoute(fragment, "其他");
        }
    }


}
