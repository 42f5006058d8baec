/*
 * Holder for the radio entry row. In mode 1 it shows an enter label and zeroes the row's bottom
 * margin. A tap on its enter button reports two statistics events and then opens a page through
 * KuqunCommonNavUtil with a path string.
 */
package com.zaltatro.android.app.minelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineRadioViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {

    private TextView label;
    private View enterButton;
    /**
     * Defaults to 1 but is always overwritten by the constructor's type. Only the value 1 has
     * behaviour here; any other value leaves the label, margin and click untouched.
     */
    private int mode = 1;
    private DelegateFragment fragment;

    public MineRadioViewHolder(View itemView, int type, DelegateFragment fragment) {
        super(itemView);
        this.mode = type;
        this.fragment = fragment;
        label = (TextView) itemView.findViewById(R.id.ic5);
        enterButton = itemView.findViewById(R.id.ic4);
        enterButton.setOnClickListener(this);
    }

    @Override
    public void onBind(Object o, int pos) {
        // Unchecked cast: any item bound here must be a MineRadioItem, or a ClassCastException is
        // thrown.
        bindRadioItem((MineRadioItem) o, pos);
    }

    public void bindRadioItem(MineRadioItem radioItem, int pos) {
        // The base binding runs before the mode-specific label and margin changes.
        super.onBind(radioItem, pos);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (mode == 1) {
            label.setText("进入鱼声");
            if (layoutParams != null) {
                layoutParams.bottomMargin = DisplayUtils.dipToPx(0.0F);
            }
        }
        // Setting the params again, even when they are unchanged, makes the view request a new
        // layout, so the changed margin takes effect.
        if (layoutParams != null) itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {
        }
        handleEnterClick(view);
    }

    public void handleEnterClick(final View v) {
        // Both the view id and mode 1 must match; any other combination does nothing.
        if (v.getId() == R.id.ic4 && mode == 1) {
            //一级页统计
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_ENTER_CLICK);
            easyTraceTask.setSvar1("进入鱼声");
            StatisticsReporter.report(easyTraceTask);
            //二级页统计
            EasyTraceTask easyTraceTask2 = new EasyTraceTask(EasyTraceEvent.RADIO_TAB_ENTER_CLICK);
            easyTraceTask2.setSvar1("进入鱼声");
            // The followed-count fields are added only when the host is a MineRadioTabFragment.
            // For example, 3 followed gives svar2 "有关注开播" and ivar1 "3", while 0 selects the other
            // label.
            if (fragment != null && fragment instanceof MineRadioTabFragment) {
                int followedCount = ((MineRadioTabFragment) fragment).getFollowedCount();
                easyTraceTask2.setSvar2(followedCount > 0 ? "有关注开播" : "无关注开播");
                easyTraceTask2.setIvar1(String.valueOf(followedCount));
            }
            StatisticsReporter.report(easyTraceTask2);
            KuqunCommonNavUtil.openMainPage("/我的/电台tab");
        }
    }
}
