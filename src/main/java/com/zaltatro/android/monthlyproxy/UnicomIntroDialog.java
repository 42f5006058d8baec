/*
 * Builds a two-button intro dialog on BaseDialog2 whose body is an inflated layout with one
 * TextView. The constructor fills that TextView with two string resources joined by a newline. The
 * positive button records statistics, broadcasts the go-to-buy action and dismisses the dialog.
 * The negative button only logs and dismisses. The secondRound flag, fixed at construction, picks
 * the events logged: extra UnicomStatTask codes on a second round, EasyTraceTask events otherwise.
 */
package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class UnicomIntroDialog extends BaseDialog2 {
    private TextView contentView;

    /**
     * Read by both click handlers to choose between second-round statistic codes and first-round
     * trace events.
     */
    private boolean secondRound = false;

    public UnicomIntroDialog(Context context,boolean secondRound) {
        super(context);
        this.secondRound = secondRound;
        setPositiveHint(R.string.unicom_dialog_new_introduce_btn_ok);
        setNegativeHint(R.string.unicom_dialog_new_introduce_btn_cancel);
        setTitle(R.string.unicom_dialog_new_introduce_title);
        // Needs contentView, which only makeBodyView assigns, so the body view must have been
        // built before this line runs.
        setContentText((String)getContext().getResources().getText(R.string.unicom_dialog_new_introduce_content1) +"\n"+
        		(String)getContext().getResources().getText(R.string.unicom_dialog_new_introduce_content2));
    }

    /**
     * Resolves the resource id to a String and forwards it to the String overload, so both
     * overloads end in the same text.
     */
    @Override
    public void setPositiveHint(int resId) {
        setPositiveHint(getContext().getResources().getString(resId));
    }

    @Override
    public void setNegativeHint(int resId) {
        setNegativeHint(getContext().getResources().getString(resId));
    }

    @Override
	protected void onPositiveBtnClick() {
        // Recorded on every positive click, whatever the round; the round-specific record or trace
        // follows.
        StatisticsManager.record(new UnicomStatTask(getContext(), 26));
        if(secondRound){
            StatisticsManager.record(new UnicomStatTask(getContext(), 69));
        }
        // Each click goes to exactly one of two channels: the extra statistic on a second round,
        // or the trace service on a first round.
        if(!secondRound)
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_INTRO_DIALOG_BUY_CLICK));
		// No purchase screen is opened here; the dialog only sends this broadcast action.
		Intent ordInt = new Intent("com.zaltatro.android.action_unicom_go_to_buy");
		BroadcastHelper.sendBroadcast(ordInt);			
		// The final statistic is recorded after dismissing, using the application context rather
		// than the dialog's context.
		this.dismiss();
		//统计
		StatisticsManager.record(new UnicomStatTask(KGCommonApplication.getContext(),
				51));
	}

    @Override
	protected void onNegativeBtnClick() {

        // Unlike the positive button, there is no shared statistic here, only the round-specific
        // record or trace.
        if(secondRound){
            StatisticsManager.record(new UnicomStatTask(getContext(), 70));
        }
        if(!secondRound)
		BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_INTRO_DIALOG_CANCEL_CLICK));
		this.dismiss();
	}

	@Override
	protected View makeBodyView() {
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container; the TextView id comes from a separate R class.
		View view = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.m0, null);
		contentView = (TextView)view.findViewById(com.tencent.talvarix.R.id.text);

		if (DebugLog.enabled) DebugLog.d("proxy_dialog", "UnicomIntroduceOfWifiDialog makeBodyView()");
		return view;
	}

	/**
	 * Throws a NullPointerException if called before makeBodyView has assigned contentView.
	 */
	public void setContentText(CharSequence text) {
		contentView.setText(text);
	}
}
