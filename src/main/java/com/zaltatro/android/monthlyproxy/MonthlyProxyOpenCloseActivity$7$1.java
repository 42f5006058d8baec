/*
 * Runs the verification-code check off the UI thread after the action button is tapped, then sends
 * the outcome back through the host activity's handlers. It posts a progress text chosen by the
 * host's subStatus, stores the code in UnicomFlowHelper, and checks it with queryAuthResult
 * against the stored phone number. On "000000" it logs stat event 91 and sends workHandler the
 * message for the current status; every other result ends with uiHandler message 3894.
 */
package com.zaltatro.android.monthlyproxy;

import com.zaltatro.common.R;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.statistics.StatisticsManager;

class MonthlyProxyOpenCloseActivity$7$1 implements Runnable {
	
	final MonthlyProxyOpenCloseActivity$7 clickListener;
	final String code;
	
	MonthlyProxyOpenCloseActivity$7$1(
		MonthlyProxyOpenCloseActivity$7 listener,
		String checkCode
	)	{
		clickListener = listener;
		code = checkCode;
	}
	
	@Override
	public void run() {
		if ((clickListener.host.subStatus != 1)
				&& (clickListener.host.subStatus != 5)) {
			if (clickListener.host.subStatus == 2) {
				clickListener.host.sendProgressMessage(R.string.progress_text_content_unsub_proxy);
			} else if (clickListener.host.subStatus == 3) {
				clickListener.host.sendProgressMessage(R.string.progress_text_content_try_proxy);
			} else if (clickListener.host.subStatus == 4) {
				clickListener.host.sendProgressMessage(R.string.progress_text_content_cancel_try_proxy);
			} else if (clickListener.host.subStatus == 10) {
				clickListener.host.sendProgressMessage(R.string.progress_text_refresh_try);
			}
		} else {
			clickListener.host.sendProgressMessage(R.string.progress_text_content_sub_proxy);
		}
		
		// This is stored before any work message is sent, because the subscribe, trial and
		// validate requests in workHandler read UnicomFlowHelper.verifyCode rather than taking the
		// code as an argument.
		UnicomFlowHelper.verifyCode = (code);
		// This is a blocking network call, which is why the task runs on BackgroundExecutor. The
		// result is never null, so the equals calls below cannot fail on null.
		String result = clickListener.host.queryAuthResult(code, UnicomFlowHelper.phoneNumber);
		if (result.equals("000000")) {
			UnicomStatTask unicomEvent = new UnicomStatTask(clickListener.host, 91);
			StatisticsManager.onEvent(unicomEvent);
			// These are workHandler ids. Statuses 1 and 5 send 1, the subscribe request. Statuses
			// 2 and 4 send 3, which is a status query that then continues to 1 or 3863. Status 3
			// sends 3863, the trial request, and status 10 sends 8, the validate request.
			if ((clickListener.host.subStatus != 1)&& (clickListener.host.subStatus != 5)) {
				if (clickListener.host.subStatus == 2) {
					clickListener.host.workHandler.sendEmptyMessage(3);
				} else if (clickListener.host.subStatus == 3) {
					clickListener.host.workHandler.sendEmptyMessage(3863);
				} else if (clickListener.host.subStatus == 4) {
					clickListener.host.workHandler.sendEmptyMessage(3);
				} else if (clickListener.host.subStatus == 10) {
					clickListener.host.workHandler.sendEmptyMessage(8);
				}
			} else {
				clickListener.host.workHandler.sendEmptyMessage(1);
			}
		} else if (result.equals("")
				|| result.equals("")) {
			clickListener.host.uiHandler.sendEmptyMessage(6);
			clickListener.host.uiHandler.sendEmptyMessage(3894);
		} else if (result.equals("")) {
			clickListener.host.showToast("");
			clickListener.host.uiHandler.sendEmptyMessage(3894);
		} else {
			clickListener.host.showToast("");
			clickListener.host.uiHandler.sendEmptyMessage(3894);
		}
	}
}
