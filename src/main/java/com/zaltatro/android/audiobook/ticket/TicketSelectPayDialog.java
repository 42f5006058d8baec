/*
 * A dialog that lets the user pick how many episodes to buy on a non-cyclic wheel and reports the
 * choice through PayCountListener on confirm. The constructor inflates and sets the body before
 * initViews looks up the wheel and buttons, and only then does bindListeners attach the click
 * handlers. When a scroll ends, updateCurrentAdapterItem turns the wheel index into a count, where
 * index 0 means the full maxCount. Both buttons dismiss the dialog and report a statistics event.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.android.audiobook.ticket.callback.PayCountListener;
import com.zaltatro.android.common.widget.wheel.OnWheelScrollListener;
import com.zaltatro.android.common.widget.wheel.WheelView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class TicketSelectPayDialog extends BaseFragmentDialog {

    private final String tag = "TicketSelectPayDialog";
    private WheelView wheelView; //滚轮
    private Button cancelButton; //取消
    private Button confirmButton; //确认
    /**
     * The constructor always replaces the default of 5 with the album count.
     */
    private int maxCount = 5; //总集数
    /**
     * This is the count reported on confirm. It is kept in step with the wheel only after a scroll
     * finishes.
     */
    private int selectedCount = 0; //当前选择的集数

    private PayCountListener payCountListener; // 选中集数回调
    View bodyView;
    View titleView;

    public TicketSelectPayDialog(Context context, int albumCount, PayCountListener payCountListener) {
        super(context);
        maxCount = albumCount;
        // It starts at the maximum, so confirming without scrolling reports all episodes, which
        // matches index 0 being selected in initViews.
        selectedCount = maxCount;
        this.payCountListener = payCountListener;
        // Without the dialog's own buttons, the only ways out are the cancel and confirm buttons
        // wired in bindListeners.
        setButtonMode(MODE_NONE); // the body brings its own buttons
        bodyView = LayoutInflater.from(context).inflate(R.layout.a79, (ViewGroup) getBodyView(),
                false);
        setBodyView(bodyView);
        initViews(bodyView);
        bindListeners();
    }

    /**
     * Only the end of a scroll updates the selection, so positions passed while scrolling never
     * change selectedCount.
     */
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            updateCurrentAdapterItem(wheel);
        }
    };

    /**
     * 初始化dom节点
     */
    private void initViews(View rootView) {
        wheelView = (WheelView) findViewById(R.id.gs_);
        cancelButton = (Button) findViewById(R.id.gsa);
        confirmButton = (Button) findViewById(R.id.gsb);
        // The adapter gets maxCount, so the wheel holds one entry per possible count.
        TicketCountWheelAdapter wheelVerticalAdatper = new TicketCountWheelAdapter(mContext, maxCount);
        // Index 0 is highlighted first, consistent with selectedCount starting at maxCount.
        wheelVerticalAdatper.setSelectedIndex(0);
        wheelView.setViewAdapter(wheelVerticalAdatper);
        wheelView.setCyclic(false);
        wheelView.addScrollingListener(scrollListener);
    }

    /**
     *  绑定事件
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // 点击采集失败不影响点击处理
                }
                dismiss();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TICKET_SELECT_CANCEL));
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // 点击采集失败不影响点击处理
                }
                // The listener runs before dismiss. With a null listener, confirm only closes the
                // dialog.
                if (payCountListener != null) {
                    payCountListener.onCountChanged(selectedCount);
                }
                dismiss();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TICKET_SELECT_CONFIRM));
            }
        });
    }

    /**
     * 根据滚轮当前位置更新选中的集数
     */
    private void updateCurrentAdapterItem(WheelView wheelView) {
        TicketCountWheelAdapter ticketCountWheelAdapter = (TicketCountWheelAdapter) wheelView.getViewAdapter();
        int currentIndex = wheelView.getCurrentItem();
        // The adapter's selected index is set before the redraw so the highlighted row follows the
        // wheel.
        ticketCountWheelAdapter.setSelectedIndex(currentIndex);
        wheelView.invalidateWheel(false);
        // Indexes count down: with maxCount 5, index 0 gives 5 and index 4 gives 1.
        selectedCount = this.maxCount - currentIndex;
        if (com.zaltatro.common.utils.DebugLog.enabled) {
            DebugLog.debug(tag, "updateCurrentAdapterItem:" + selectedCount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createTitleView() {
        // The title comes from its own layout and is kept in titleView.
        titleView = LayoutInflater.from(getContext()).inflate(R.layout.a7_, getTitleArea(), false);
        return titleView;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
    }
}
