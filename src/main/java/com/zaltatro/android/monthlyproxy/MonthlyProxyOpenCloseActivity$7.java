/*
 * Handles taps on the action button. It logs stat event 21 and a trace, copies the typed phone
 * number into the host, and then checks online state, network and input before making any request.
 * The code is handed to MonthlyProxyOpenCloseActivity$7$1 on BackgroundExecutor only when the
 * typed number equals UnicomFlowHelper.phoneNumber and a code was entered. Each failed check ends
 * with a toast or the offline tip.
 */
package com.zaltatro.android.monthlyproxy;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class MonthlyProxyOpenCloseActivity$7 implements View.OnClickListener {
	final MonthlyProxyOpenCloseActivity host;
	
	MonthlyProxyOpenCloseActivity$7(
		MonthlyProxyOpenCloseActivity activity) {
		host = activity;
	}
	
	public void onVerifyClick(View v) {
		UnicomStatTask unicomEvent = new UnicomStatTask(host, 21);
		StatisticsManager.onEvent(unicomEvent);
		EasyTraceTask easyTraceTask = new EasyTraceTask(host.getApplicationContext(), EasyTraceEvent.CONFIRM_VERIFY_CLICK);
		BackgroundServiceUtil.trace(easyTraceTask);
		host.phoneNumber = this.host.phoneInput.getText().toString().trim();
		if (!EnvManager.isOnline()) {
			DisplayUtils.showOfflineTip(host.getActivity());
			return;
		}
		if (!DisplayUtils.isNetworkAvailable(host.context)) {
			host.showToast("");
			return;
		} else if (UnicomFlowHelper.phoneNumber == null) {
			host.showToast("");
			return;
		} else {
			if ((!TextUtils.isEmpty(this.host.phoneNumber)) && (DisplayUtils.isPhoneNumber(this.host.phoneNumber))) {
				// For example, if a code was sent to one number and the input was then edited to
				// another, the tap ends here with a toast and no check is made.
				if (UnicomFlowHelper.phoneNumber.equals(this.host.phoneNumber)) {
					String code = this.host.codeInput.getText().toString().trim();
					if (!TextUtils.isEmpty(code)) {
						this.host.hideKeyboard(v);
						BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
						Runnable runnable = new MonthlyProxyOpenCloseActivity$7$1(this, code);
						backgroundExecutor.execute(runnable);
					} else {
						host.showToast("");
					}
				} else {
					host.showToast("");
				}
			} else {
				host.showToast("请输入正确的手机号。");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Collector errors are swallowed so that the click still reaches onVerifyClick.
		try {
			DataCollector.getInstance().onViewClick(v);
		} catch(Throwable e) {}		
		onVerifyClick(v);
	}
}
