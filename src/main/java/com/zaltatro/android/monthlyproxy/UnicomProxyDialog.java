/*
 * Shows a dialog with a custom layout and a full-width window, offering one buy action and two
 * close actions. The constructor sets the layout, sizes the window and registers the dialog as
 * click listener on three views. onClick reports the click to DataCollector, then onViewClicked
 * routes by view id to onBuyClick or onCloseClick. Buying records statistics, broadcasts the
 * go-to-buy action with a "from" extra and dismisses. The secondRound flag chooses between
 * second-round UnicomStatTask codes and first-round EasyTraceTask events.
 */
package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * @Description： 运营商包月代理对话框， 自定义View
 */
public class UnicomProxyDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept so the click handlers can build their first statistics with it; the closing buy
     * statistic uses the application context instead.
     */
    private Context context;
    private boolean secondRound = false;

    public UnicomProxyDialog(Context context, boolean secondRound) {
        super(context, R.style.ew);
        this.secondRound = secondRound;
        this.context = context;

        // The content view must be set before the listeners are attached, because findViewById
        // searches this layout and returns null before it exists.
        setContentView(R.layout.aqj);
        applyWindowSize(this.context);
        findViewById(R.id.be2).setOnClickListener(this);
        findViewById(R.id.be3).setOnClickListener(this);
        findViewById(R.id.be6).setOnClickListener(this);
    }

    /**
     * Horizontal decor padding plus a MATCH_PARENT width gives a full-width window inset by the cj
     * dimension on each side, with height following the content.
     */
    private void applyWindowSize(Context context) {
        Window dialogWindow = this.getWindow();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.cj);
        dialogWindow.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The attributes object is edited and then written back with setAttributes, so the window
        // picks up the new size.
        dialogWindow.setAttributes(lp);
    }

    private void onBuyClick() {

        StatisticsManager.record(new UnicomStatTask(context, 26));
        if(secondRound){
            StatisticsManager.record(new UnicomStatTask(context, 71));
        }
        if(!secondRound)
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_PROXY_DIALOG_BUY_CLICK));
        Intent intent = new Intent("com.zaltatro.android.action_unicom_go_to_buy");
        // Carries the extra from=from_dialog, which the intro dialog's broadcast of the same
        // action does not add.
        intent.putExtra("from", "from_dialog");
        BroadcastHelper.sendBroadcast(intent);

        // The closing statistic is recorded after dismiss, with the application context.
        this.dismiss();
        // 统计
        StatisticsManager.record(new UnicomStatTask(KGCommonApplication.getContext(), 53));
    }

    private void onCloseClick() {
        // Closing records no shared statistic, only the round-specific record or trace.
        if(secondRound){
            StatisticsManager.record(new UnicomStatTask(context, 72));
        }
        if(!secondRound)
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_PROXY_DIALOG_CLOSE_CLICK));
        this.dismiss();
    }

    /**
     * be2 and be3 both lead to onCloseClick and be6 to onBuyClick, and any other id is ignored by
     * the switch; the trailing dismiss runs for every id.
     */
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.be2:
                this.onCloseClick();
                break;
            case R.id.be3:
                this.onCloseClick();
                break;
            case R.id.be6:
                this.onBuyClick();
                break;
            default:
                break;
        }
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from the data collector is swallowed, so a collection failure never stops
        // the click from being handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {

        }
        this.onViewClicked(v);
    }
}
