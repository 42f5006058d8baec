/*
 * Binds the title row of a radio section and routes its clicks. The title layout is the item view.
 * It receives the bound data and reports clicks on its child views by view id, which this holder
 * maps to the program manager or to a web page, each followed by a tracking report. A separate
 * listener can be installed for clicks on the whole layout.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minelist.widget.MineRadioListTitleLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.nav.MyProgramMgrFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineRadioTitleViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements MineRadioListTitleLayout.OnItemClickListener {

    private DelegateFragment fragment;
    private Context context;

    private OnTitleClickListener clickListener;
    private MineRadioListTitleLayout titleLayout;

    private MineRadioItem item;

    private Menu menu;

    public MineRadioTitleViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        // The item view must be a MineRadioListTitleLayout, or this cast throws
        // ClassCastException.
        titleLayout = (MineRadioListTitleLayout) itemView;
        titleLayout.setItemClickListener(this);
        menu = DisplayUtil.createMenu(context);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        clickListener = listener;
        if (titleLayout != null) {
            // The listener reads the holder's item when the click happens, not when it is set, so
            // it forwards the data of the latest bind. A bind must happen before the first click.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                public void onViewClick(View v) {
                    listener.onTitleClick((MineRadioData) MineRadioTitleViewHolder.this.item.data);
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Tracking errors are swallowed so the title click still reaches the
                        // listener.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onViewClick(v);
                }
            });
        }
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        this.item = item;
        // A null item or null data leaves the layout's earlier data in place.
        if (this.item != null && item.data != null) {
            MineRadioData data = (MineRadioData) this.item.data;
            this.titleLayout.setData(data);
        }
    }

    @Override
    public void onItemClick(int id, MineRadioData data) {
        // Each handled id performs its action first and reports the click afterwards; unknown ids
        // are ignored.
        switch (id) {
            case R.id.icm:
                openProgramManager(data);

                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                task.setSvar1("点击跳转");
                task.setFt("管理电台");
                StatisticsReporter.report(task);
                break;
            case R.id.icl:
                openCollectPage(data);

                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                easyTraceTask.setSvar1("点击跳转");
                easyTraceTask.setFt("创建电台");
                StatisticsReporter.report(easyTraceTask);
                break;
            default:
                break;
        }
    }


    private void openCollectPage(MineRadioData data) {

        // A logged-in user goes to the web page; otherwise the login page opens instead and the
        // web page is not shown.
        if (UserPrefs.hasValidUser()) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", "https://topic.example/topic/5e58c38261812379d78b4585.html");
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {        // 未登录跳转登录页面
            NavigationUtils.startLoginFragment(context, "收藏");
        }


    }

    private void openProgramManager(MineRadioData data) {
        if (data == null) {
            return;
        }

        // Only type 20 with a passing network check opens the program manager; for example, type
        // 30 does nothing here.
        if (data.type == 20 && DisplayUtils.checkNetwork(context)) {
            fragment.startFragment(MyProgramMgrFragment.class, null);
        }
    }

    /**
     * Callback that setOnTitleClickListener uses to pass on the bound data when the whole title
     * layout is clicked.
     */
    public interface OnTitleClickListener {
        void onTitleClick(MineRadioData data);
    }
}
